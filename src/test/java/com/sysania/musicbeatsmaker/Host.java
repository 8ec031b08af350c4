package com.sysania.musicbeatsmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysania.musicbeatsmaker.stub.ContentServer;
import com.sysania.musicbeatsmaker.stub.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, shared by the tests and the start example: the device
 * services Robolectric lacks, the content server, and Unity's way of opening screens.
 */
public class Host {

    /** A device's Visualizer answers its capture limits; Robolectric's does not. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    public static ContentServer server;

    /** Serves the content folder on 127.0.0.1 and points the theme lists at it. */
    public static void serve(File root) throws Exception {
        server = new ContentServer(root, 0);
        PQYT_util.server = server.start();
    }

    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Gives Robolectric's MediaPlayer each file's real duration, read by ffprobe, as a device knows it. */
    public static void mediaInfo() throws Exception {
        Field path = DataSource.class.getDeclaredField("dataSource");
        path.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", (String) path.get(ds));
                return new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(out.trim()) * 1000), 0);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        });
    }

    /** Makes a tone of the given length with ffmpeg. */
    public static File tone(File f, int seconds) throws Exception {
        f.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, f.getAbsolutePath());
        return f;
    }

    /** Runs a program (ffmpeg, ffprobe) and returns its output; a failure throws. */
    public static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) sb.append(l).append('\n');
        }
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + ": " + sb);
        return sb.toString();
    }

    /** What reached the Unity stand-in, which prints each message, while the action ran. */
    public static String sentToUnity(Runnable action) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true));
        try {
            action.run();
        } finally {
            System.setOut(stdout);
        }
        return sent.toString();
    }

    /** Runs the main looper (and so AsyncTask results and layout) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent()).setup().get();
    }

    /** Opens the screen that the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen started");
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the visible TextViews (and Buttons) under the view, in drawing order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
