/*
 * Robolectric tests of the PQYT_MainActivity editor, run with the DeviceVisualizer shadow and
 * native graphics. setUp writes a red 64 x 48 photo and uses ffmpeg to make a four-second 440 Hz
 * tone. It then sets the static paths and resets the editor's static state, so each test opens the
 * editor on the same inputs. The tests check beat-driven scaling and tinting, the colour, frame,
 * text and particle tabs, and rendering: the error when audio is missing, the overlay image sent
 * to Unity and a render whose overlay cannot be saved. Choreographer frames are paused so the
 * looper can idle without running the clock ahead.
 */
package com.sysania.musicbeatsmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sysania.musicbeatsmaker.Host;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceVisualizer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private File photo;

    @Before
    public void setUp() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        photo = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PQYT_util.imgpath = photo.getAbsolutePath();
        // loud enough that the tone's onset is a strong beat
        File theme = new File(dir, "theme.mp3");
        // Runs an external ffmpeg, which must be on the test machine's path; volume=7 amplifies
        // the sine so its onset reads as a strong beat.
        Host.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=4",
                "-af", "volume=7", theme.getAbsolutePath());
        PQYT_util.audiopath = theme.getAbsolutePath();
        // The particle part 5 becomes the "particle_5" assets folder and the "#5" at the end of
        // the Unity message.
        PQYT_util.partpos = 5;
        PQYT_util.overlayimgpath = null;
        PQYT_MainActivity.colorFilter = 0;
        PQYT_MainActivity.spectralFlux = null;
        PQYT_MainActivity.onpus = false;
        Host.mediaInfo();
        // frames run as the test's clock moves, so the editor's endless particle animation does not run the clock
        // (and the playback) to its end whenever the looper idles
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Reads a private field by name; getDeclaredField searches only the object's own class, not
     * its superclasses.
     */
    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits until the editor plays: playMusic prepares a player; Robolectric, as a device, then calls its prepared listener. */
    public static MediaPlayer playerOf(PQYT_MainActivity editor) throws Exception {
        // A reflection failure is rethrown unchecked, so the wait stops instead of looping.
        Host.idleUntil(() -> {
            try {
                MediaPlayer player = (MediaPlayer) field(editor, "mPlayer");
                return player != null && player.isPlaying();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return (MediaPlayer) field(editor, "mPlayer");
    }

    private static void tap(RecyclerView rv, int position) throws Exception {
        // findViewHolderForAdapterPosition is null until that row is laid out, so the test idles
        // until it exists before clicking it.
        Host.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void openingConvertsAnalysesAndPlaysAndBeatsScaleAndTintThePhoto() throws Exception {
        PQYT_MainActivity editor = Host.open(PQYT_MainActivity.class);
        playerOf(editor);
        assertFalse(PQYT_MainActivity.spectralFlux.isEmpty());

        // black beat chosen: the onset (window 0) is a strong beat, the steady tone after it is not
        tap(editor.findViewById(R.id.rv_color_effect), 1);
        ShadowVisualizer visualizer = shadowOf((Visualizer) field(editor, "mVisualizer"));
        // Giving the shadow a source lets triggerDataCapture deliver captures to the editor's
        // listener; the source overrides nothing.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
        });
        // The first capture lands on the strong onset: the photo scales to 1.1 with a
        // half-transparent black SRC_ATOP tint. The second lands on the steady tone, so scale
        // returns to 1 and the tint is cleared.
        visualizer.triggerDataCapture();
        Host.idleUntil(() -> PQYT_MainActivity.ivImage.getScaleX() == 1.1f);
        assertEquals(new PorterDuffColorFilter(Color.argb(128, 0, 0, 0), PorterDuff.Mode.SRC_ATOP), PQYT_MainActivity.ivImage.getColorFilter());
        visualizer.triggerDataCapture();
        Host.idleUntil(() -> PQYT_MainActivity.ivImage.getScaleX() == 1f);
        assertNull(PQYT_MainActivity.ivImage.getColorFilter());
    }

    @Test
    public void tabsChangeThePreviewAndTheParticleViewPlaysTheChosenFolder() throws Exception {
        PQYT_MainActivity editor = Host.open(PQYT_MainActivity.class);
        editor.findViewById(R.id.btn_color_effects).performClick();
        // Colour position 2 tints half-transparent white and position 0 clears the tint.
        tap(editor.findViewById(R.id.rv_color_effect), 2);
        assertEquals(new PorterDuffColorFilter(Color.argb(128, 255, 255, 255), PorterDuff.Mode.SRC_ATOP), PQYT_MainActivity.ivImage.getColorFilter());
        tap(editor.findViewById(R.id.rv_color_effect), 0);
        assertNull(PQYT_MainActivity.ivImage.getColorFilter());

        editor.findViewById(R.id.btn_frames).performClick();
        RecyclerView frames = editor.findViewById(R.id.rv_frame);
        // Frame 3 shows the frame view and builds filterBitmap at the photo view's laid-out size;
        // frame 0 hides it again.
        tap(frames, 3);
        assertEquals(View.VISIBLE, PQYT_MainActivity.ivFrame.getVisibility());
        Bitmap frame = PQYT_MainActivity.filterBitmap;
        assertEquals(PQYT_MainActivity.ivImage.getLayoutParams().width, frame.getWidth());
        assertEquals(PQYT_MainActivity.ivImage.getLayoutParams().height, frame.getHeight());
        tap(frames, 0);
        assertEquals(View.GONE, PQYT_MainActivity.ivFrame.getVisibility());

        editor.findViewById(R.id.btn_text).performClick();
        ((EditText) editor.findViewById(R.id.et_show_text)).setText("Beat");
        editor.findViewById(R.id.btn_ok).performClick();
        assertEquals("Beat", PQYT_MainActivity.textView.getText().toString());
        assertEquals(View.VISIBLE, PQYT_MainActivity.textView.getVisibility());
        // the font spinner's selection sets the asset font: the text measures as in that font
        Paint font = new Paint(PQYT_MainActivity.textView.getPaint());
        font.setTypeface(Typeface.createFromAsset(editor.getAssets(), "fonts/birch_std.otf"));
        Paint plain = new Paint(font);
        plain.setTypeface(Typeface.DEFAULT);
        float width = PQYT_MainActivity.textView.getPaint().measureText("Beat");
        assertEquals(font.measureText("Beat"), width, 0.01f);
        // The default font must measure more than a pixel different from the asset font, or the
        // check above would prove nothing.
        assertTrue(Math.abs(plain.measureText("Beat") - width) > 1f);

        // The particle animation loads from the folder chosen by partpos, and its image must be
        // one of that folder's asset files.
        Host.idleUntil(() -> PQYT_MainActivity.lottieAnimationView.getComposition() != null);
        assertEquals("particle_5/images", PQYT_MainActivity.lottieAnimationView.getImageAssetsFolder());
        String image = PQYT_MainActivity.lottieAnimationView.getComposition().getImages().values().iterator().next().getFileName();
        assertTrue(Arrays.asList(editor.getAssets().list("particle_5/images")).contains(image));
    }

    @Test
    public void renderWithoutAudioAsksForIt() throws Exception {
        PQYT_util.audiopath = null;
        PQYT_MainActivity editor = Host.open(PQYT_MainActivity.class);
        // the failed conversion closes its dialog and leaves the editor usable, with no playback
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        editor.findViewById(R.id.btn_render).performClick();
        // With no audio, Render only shows a toast; the editor stays open and no player was ever
        // made.
        assertEquals("Please choose audio", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertNull(field(editor, "mPlayer"));
    }

    @Test
    public void renderSavesTheOverlayAndSendsItToUnity() throws Exception {
        // a device has the public Pictures folder; the editor makes its own folder inside it
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        PQYT_MainActivity editor = Host.open(PQYT_MainActivity.class);
        playerOf(editor);
        tap(editor.findViewById(R.id.rv_frame), 1);
        // Width of the effects layer before render; the saved overlay is expected to have the same
        // width.
        int width = PQYT_MainActivity.flEffects.getWidth();
        // Host.sentToUnity returns the messages sent to Unity while the click runs.
        String sent = Host.sentToUnity(() -> editor.findViewById(R.id.btn_render).performClick());
        assertNotNull(PQYT_util.overlayimgpath);
        Bitmap overlay = BitmapFactory.decodeFile(PQYT_util.overlayimgpath);
        assertEquals(width, overlay.getWidth());
        // the frame's border is drawn, the photo under it is left out
        assertEquals(Color.rgb(219, 39, 119), overlay.getPixel(PQYT_MainActivity.ivFrame.getLeft() + 1, 1));
        assertEquals(0, overlay.getPixel(width / 2, overlay.getHeight() / 2));
        // The message joins the photo, overlay and audio paths and partpos with '#'; after sending
        // it the editor finishes.
        assertTrue(sent, sent.contains("UnitySendMessage UIManager.startrecoring("
                + photo.getAbsolutePath() + "#" + PQYT_util.overlayimgpath + "#" + PQYT_util.audiopath + "#5)"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void renderThatCannotSaveTheOverlayKeepsTheEditorAndRenderLetsTheScreenOff() throws Exception {
        PQYT_MainActivity editor = Host.open(PQYT_MainActivity.class);
        playerOf(editor);
        View render = editor.findViewById(R.id.btn_render);
        // a file stands where the overlay's folder should be
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File folder = new File(pictures, "Magic PhotoShoot");
        pictures.mkdirs();
        assertTrue(folder.createNewFile());
        String sent = Host.sentToUnity(render::performClick);
        assertFalse(sent, sent.contains("startrecoring"));
        assertFalse(editor.isFinishing());
        // After a failed render the photo is visible again, the particle view is back in
        // flEffects, a toast shows and nothing is sent.
        assertEquals(View.VISIBLE, PQYT_MainActivity.ivImage.getVisibility());
        assertEquals(PQYT_MainActivity.flEffects, PQYT_MainActivity.lottieAnimationView.getParent());
        assertEquals("Rendering failed !!", ShadowToast.getTextOfLatestToast());

        // With the blocking file gone, the same button renders and sends, and the wake lock it
        // took is released.
        assertTrue(folder.delete());
        sent = Host.sentToUnity(render::performClick);
        assertTrue(sent, sent.contains("startrecoring"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Back leaves the editor at the end of the test.
        editor.findViewById(R.id.iv_back).performClick();
    }
}
