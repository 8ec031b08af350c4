/*
 * Tests the creations list and the video player screen under Robolectric with short MP4s made by
 * ffmpeg in the app's output folder. setUp empties that folder and clears the static video path,
 * which the player reads when its intent carries no path; the tests then open the list or call
 * PlayVideo from the launcher activity, wait for dialogs to close, and check playback, sharing
 * through FileProvider URIs, deletion and the wake lock.
 */
package com.sysania.musicbeatsmaker.postcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysania.musicbeatsmaker.Host;
import com.sysania.musicbeatsmaker.OnLaunchActivity;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.activity.BaseActivity;
import com.sysania.musicbeatsmaker.activity.PQYT_VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoCreationsTest {
    private static final String AUTHORITY = "com.sysania.musicbeatsmaker";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // One external storage, as on a device: the app's folder constants were fixed when
        // BaseActivity first loaded, while Robolectric gives each test a new storage folder.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(BaseActivity.BASE_STORAGE_PATH));
        // The folder is emptied so each test lists only the videos it makes; finalvideopath is
        // cleared so no earlier path is played.
        File dir = new File(BaseActivity.MVM_FOLDER_PATH);
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        Host.registerMediaStore();
        PQYT_util.finalvideopath = null;
    }

    /** A short rendered video in the app's folder, made by ffmpeg. */
    private static File video(String name) throws Exception {
        File f = new File(BaseActivity.MVM_FOLDER_PATH, name);
        // One second of ffmpeg's test pattern at 64×64 with yuv420p pixels.
        Host.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x64",
                "-pix_fmt", "yuv420p", f.getPath());
        return f;
    }

    private static RecyclerView loaded(Activity creations) throws Exception {
        RecyclerView rv = creations.findViewById(R.id.rv_videos);
        // The list counts as loaded once its adapter is set and the loading dialog, which must
        // have been shown, is hidden.
        Host.idleUntil(() -> rv.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        return rv;
    }

    /** Opens the screen Unity's PlayVideo call starts and waits until its checks are done. */
    private static PQYT_VideoPlayActivity play(File video) throws Exception {
        OnLaunchActivity unity = Host.open(OnLaunchActivity.class);
        // PlayVideo is static and is handed the launcher activity as its context; the player it
        // starts is taken from that activity.
        PQYT_VideoPlayActivity.PlayVideo(unity, video.getPath());
        return ready(Host.next(unity));
    }

    private static PQYT_VideoPlayActivity ready(PQYT_VideoPlayActivity player) throws Exception {
        // Waits until no dialog the screen showed is still visible, so checks run after they are
        // dismissed.
        Host.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return player;
    }

    private static String videoPath(Activity player) {
        // The path the player handed to its VideoView, as the VideoView shadow records it.
        return shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath();
    }

    /** The Uri is the FileProvider's and reads back the video's bytes. */
    private void assertServes(File video, Uri uri) throws Exception {
        // The authority equals the package name, and reading the Uri through the content resolver
        // must yield the file's exact bytes, so it refers to that very file.
        assertEquals(AUTHORITY, uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), in.readAllBytes()));
        }
    }

    private Intent started() {
        // Takes the next started activity off the application's queue, so each call sees a newer
        // one, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void creationsListsTheSavedVideosAndTheTappedOnePlaysAndIsDeleted() throws Exception {
        File a = video("a.mp4");
        File b = new File(BaseActivity.MVM_FOLDER_PATH, "b.mp4");
        Files.copy(a.toPath(), b.toPath());
        // A copy outside the app's folder, which the list must not show.
        File elsewhere = new File(BaseActivity.BASE_STORAGE_PATH, "DCIM/other.mp4");
        elsewhere.getParentFile().mkdirs();
        Files.copy(a.toPath(), elsewhere.toPath(), StandardCopyOption.REPLACE_EXISTING);

        CreationsActivity creations = Host.open(CreationsActivity.class);
        RecyclerView rv = loaded(creations);
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), Host.texts(rv));

        // Position 1 holds a.mp4; tapping its thumbnail finishes the list and opens the player on
        // that file through finalvideopath.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_thumbnail).performClick();
        assertTrue(creations.isFinishing());
        PQYT_VideoPlayActivity player = ready(Host.next(creations));
        assertEquals(a.getPath(), PQYT_util.finalvideopath);
        assertEquals(a.getPath(), videoPath(player));

        // activityId 1: deleting returns to Creations, which no longer lists the file
        click(player, R.id.btn_delete);
        assertFalse(a.exists());
        assertEquals("Video Deleted", ShadowToast.getTextOfLatestToast());
        // After the delete the player starts the list again, which now holds only b.mp4.
        assertEquals(Collections.singletonList("b.mp4"), Host.texts(loaded(Host.next(player))));
    }

    @Test
    public void playVideoPlaysTheGivenFilePausesSharesAndDeletesBackToUnity() throws Exception {
        File a = video("a.mp4");
        PQYT_VideoPlayActivity player = play(a);
        assertEquals(a.getPath(), videoPath(player));

        VideoView vv = player.findViewById(R.id.video_view);
        View btn = player.findViewById(R.id.btn_play_pause);
        // Playback starts on open; each press of the button toggles it and swaps the icon between
        // the play and pause drawables.
        assertTrue(vv.isPlaying());
        btn.performClick();
        assertFalse(vv.isPlaying());
        assertEquals(R.drawable.play, shadowOf(btn.getBackground()).getCreatedFromResId());
        btn.performClick();
        assertTrue(vv.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(btn.getBackground()).getCreatedFromResId());

        click(player, R.id.share);
        Intent chooser = started();
        // Sharing goes through a chooser wrapping a send intent whose data and stream extra both
        // carry the FileProvider Uri of the video.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertServes(a, send.getData());
        assertServes(a, send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(player, R.id.whatsapp);
        assertEquals("Seems like you don't have WhatsApp installed on your device", ShadowToast.getTextOfLatestToast());
        click(player, R.id.insta);
        assertEquals("Seems like you don't have Instagram installed on your device", ShadowToast.getTextOfLatestToast());
        // With neither app installed, both buttons only toast; null also shows the chooser was the
        // last activity started.
        assertNull(started());

        click(player, R.id.btn_delete);
        assertFalse(a.exists());
        assertEquals("Video Deleted", ShadowToast.getTextOfLatestToast());
        // Deleting from a player opened by PlayVideo returns to the launcher activity and finishes
        // the player.
        assertEquals(OnLaunchActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void installedWhatsAppAndInstagramReceiveTheVideoAndBackGoesToUnity() throws Exception {
        for (String pkg : new String[]{"com.whatsapp", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Installing the two packages in the shadow package manager makes the player send to
            // them instead of showing the toasts.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        File a = video("a.mp4");
        PQYT_VideoPlayActivity player = play(a);

        click(player, R.id.whatsapp);
        Intent whatsapp = started();
        // The send is addressed to that app's package and carries the video as its stream.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertServes(a, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));

        click(player, R.id.insta);
        Intent insta = started();
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals("video/mp4", insta.getType());
        assertServes(a, insta.getData());
        assertServes(a, insta.getParcelableExtra(Intent.EXTRA_STREAM));

        // back from Unity's call (activityId -1), with no interstitial loaded, goes to the launcher
        click(player, R.id.back);
        assertEquals(OnLaunchActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theScreenIsKeptOnOnlyWhileThePlayerIsInFrontAndASecondBackDoesNotCrash() throws Exception {
        PQYT_util.finalvideopath = video("a.mp4").getPath();
        // An empty intent, so the player takes its video from finalvideopath set just above.
        ActivityController<PQYT_VideoPlayActivity> player = Robolectric.buildActivity(PQYT_VideoPlayActivity.class, new Intent()).setup();
        ready(player.get());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock is held while the player is in front, released by pause and stop, and held
        // again after restart and resume.
        assertTrue(lock.isHeld());
        player.pause().stop(); // home
        assertFalse(lock.isHeld());
        player.restart().resume();
        assertTrue(lock.isHeld());

        click(player.get(), R.id.back);
        // A second back on a screen already leaving must not throw, and the lock stays released.
        click(player.get(), R.id.back);
        assertFalse(lock.isHeld());
    }
}
