/*
 * Drives the audio picker under Robolectric against real audio files that ffmpeg writes into the
 * Music folder: it lists the mp3 files, plays and pauses rows, returns a short file as it is, cuts
 * a long one to the 30-second window chosen on a range bar, and hands the result back to the
 * editor. setUp resets the static app state the screens read and rewrites the files before every
 * test, and the helpers wait for the loading dialog to close and for rows to be laid out before
 * any click.
 */
package com.sysania.musicbeatsmaker.audioselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysania.musicbeatsmaker.Host;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.activity.BaseActivity;
import com.sysania.musicbeatsmaker.activity.PQYT_MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.sysania.musicbeatsmaker.activity.EditorTest.field;
import static com.sysania.musicbeatsmaker.activity.EditorTest.playerOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceVisualizer.class)
public class AudioPickTest {

    private File shortMp3, longMp3;

    @Before
    public void setUp() throws Exception {
        // The theme image and audio live in the cache, outside Music, so they never appear in the
        // picker's list.
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(cache, "photo.png");
        try (FileWriter w = new FileWriter(photo)) {
            w.write("photo");
        }
        // These statics are set here before each test so the screens start from the same state.
        PQYT_util.imgpath = photo.getAbsolutePath();
        PQYT_util.audiopath = Host.tone(new File(cache, "theme.mp3"), 2).getAbsolutePath();
        PQYT_util.partpos = 0;
        PQYT_MainActivity.onpus = false;
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        shortMp3 = Host.tone(new File(music, "short.mp3"), 10);
        // 45 s whose loudness rises with time, so each second of it can be told apart
        longMp3 = new File(music, "long.mp3");
        Host.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "aevalsrc=sin(2*PI*440*t)*t/45:s=44100:d=45", longMp3.getAbsolutePath());
        try (FileWriter w = new FileWriter(new File(music, "notes.txt"))) {
            w.write("not audio");
        }
        Host.mediaInfo();
        // frames run only as the clock moves, so idling does not run the clock (and the playback) ahead
        ShadowChoreographer.setPaused(true);
    }

    /** Mean loudness in dB of one second of the file from the given second. */
    private static double loudness(File f, int from) throws Exception {
        // Decodes one second from the given offset through the volumedetect filter, discarding the
        // audio and keeping only the report; the assert fails the test if the report has no
        // mean_volume line.
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(Host.run("ffmpeg", "-hide_banner", "-ss", "" + from, "-t", "1",
                "-i", f.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    private static AudioSelectionActivity loaded(AudioSelectionActivity picker) throws Exception {
        // Calls isShowing on the latest dialog, so it expects the picker to have shown its loading
        // dialog; the list is taken as loaded once that dialog is hidden.
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return picker;
    }

    private static View find(AudioSelectionActivity picker, String name) {
        RecyclerView rv = picker.findViewById(R.id.rv_audio);
        // Looks only at rows attached to the RecyclerView now, returning null when the named row
        // has not been laid out.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.tv_audio_file_name)).getText().toString())) return v;
        }
        return null;
    }

    /** The row showing the file name, once laid out. */
    private static View row(AudioSelectionActivity picker, String name) throws Exception {
        Host.idleUntil(() -> find(picker, name) != null);
        return find(picker, name);
    }

    private static int icon(View row) {
        // The drawable resource the play/pause button's background was created from, read through
        // its Robolectric shadow so icon changes can be compared with R.drawable ids.
        return shadowOf(row.findViewById(R.id.btn_play_pause).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listShowsTheMp3FilesAndPlayPauseSwapsTheIcon() throws Exception {
        AudioSelectionActivity picker = loaded(Host.open(AudioSelectionActivity.class));
        RecyclerView rv = picker.findViewById(R.id.rv_audio);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) names.add(Host.texts(rv.getChildAt(i)).get(0));
        // Sorted because the test does not rely on row order; only the two mp3 names are expected,
        // so notes.txt and the cached theme must be absent.
        names.sort(null);
        assertEquals(Arrays.asList("long.mp3", "short.mp3"), names);

        View row = row(picker, "short.mp3");
        assertEquals(R.drawable.ic_small_play, icon(row));
        row.findViewById(R.id.btn_play_pause).performClick();
        Host.idleUntil(() -> icon(find(picker, "short.mp3")) == R.drawable.ic_small_pause);
        row(picker, "short.mp3").findViewById(R.id.btn_play_pause).performClick();
        Host.idleUntil(() -> icon(find(picker, "short.mp3")) == R.drawable.ic_small_play);
    }

    @Test
    public void shortAudioIsReturnedAndPlayedThenTheDefaultButtonGoesBackToTheTheme() throws Exception {
        PQYT_MainActivity editor = Host.open(PQYT_MainActivity.class);
        playerOf(editor);
        editor.findViewById(R.id.btn_select_music).performClick();
        // The editor opens the picker for a result; building the picker from that same intent lets
        // the result be fed back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        AudioSelectionActivity picker = loaded(Robolectric.buildActivity(AudioSelectionActivity.class, started.intent).setup().get());
        row(picker, "short.mp3").performClick();
        // For the short file the range-bar panel stays hidden, in contrast to the long file in the
        // cut test.
        assertEquals(View.GONE, picker.findViewById(R.id.btmbg).getVisibility());
        picker.findViewById(R.id.done).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(shortMp3.getAbsolutePath(), result.getStringExtra("selectedAudioPath"));

        // Hands the picker's result to the editor as Android would, after which the editor's
        // player must be set to the picked file and its label to the file name.
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), result);
        assertEquals(DataSource.toDataSource(shortMp3.getAbsolutePath()), shadowOf(playerOf(editor)).getDataSource());
        TextView label = editor.findViewById(R.id.tv_selected_audio);
        assertEquals("short.mp3", label.getText().toString());

        // The default button restores the label to Defult and the player to the theme audio from
        // setUp.
        editor.findViewById(R.id.btn_select_defult).performClick();
        assertEquals("Defult", label.getText().toString());
        assertEquals(DataSource.toDataSource(PQYT_util.audiopath), shadowOf(playerOf(editor)).getDataSource());
    }

    @Test
    public void longAudioIsCutToThe30SecondsChosenOnTheRangeBar() throws Exception {
        new File(BaseActivity.TEMP_FOLDER_PATH).mkdirs(); // the editor makes it before it opens the picker
        AudioSelectionActivity picker = loaded(Host.open(AudioSelectionActivity.class));
        row(picker, "long.mp3").performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btmbg).getVisibility());

        // drag the bar's left thumb to about 30 % of the bar
        View bar = picker.findViewById(R.id.seek_bar);
        Host.idleUntil(() -> bar.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // The thumb starts at x = 0 and moves to 30 % of the width, all three events sharing one
        // timestamp; on a 45-second file 30 % is 13.5 s, and the check below allows 10 to 15 s for
        // where the bar maps the touch.
        float y = bar.getHeight() / 2f, to = bar.getWidth() * 0.3f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
        String shown = ((TextView) picker.findViewById(R.id.starttext)).getText().toString();
        Matcher m = Pattern.compile("00:00:(\\d\\d)").matcher(shown);
        assertTrue(shown, m.matches());
        int second = Integer.parseInt(m.group(1));
        assertTrue(shown, second >= 10 && second <= 15);
        // The window is fixed at 30 s, so a start of 13 must show an end of 00:00:43; a start of
        // at most 15 keeps the end within the 45-second file.
        assertEquals(String.format("00:00:%02d", second + 30), ((TextView) picker.findViewById(R.id.endtext)).getText().toString());

        picker.findViewById(R.id.done).performClick();
        // Cutting completes after the click, so the test idles until the picker finishes before
        // reading its result.
        Host.idleUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        File cut = new File(shadowOf(picker).getResultIntent().getStringExtra("selectedAudioPath"));
        assertEquals(new File(BaseActivity.TEMP_FOLDER_PATH, "audio.mp3"), cut);
        // ffprobe prints only the container duration, as a plain number.
        double seconds = Double.parseDouble(Host.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", cut.getAbsolutePath()).trim());
        assertEquals(30, seconds, 0.5);
        // its first second sounds like the chosen second of the source, not like its neighbours
        double first = loudness(cut, 0);
        // The source's loudness grows with time, so each second has its own mean level; the cut's
        // first second must be closer to the chosen second than to either neighbour, which places
        // the cut start at the shown time.
        double off = Math.abs(first - loudness(longMp3, second));
        assertTrue(off < Math.abs(first - loudness(longMp3, second - 1)));
        assertTrue(off < Math.abs(first - loudness(longMp3, second + 1)));
    }

    @Test
    public void withNoMp3TheEditorOpens() throws Exception {
        // With both mp3 files gone only notes.txt is left, which the picker must not count as
        // audio.
        shortMp3.delete();
        longMp3.delete();
        AudioSelectionActivity picker = loaded(Host.open(AudioSelectionActivity.class));
        assertEquals("No Audio Files found", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        assertEquals(PQYT_MainActivity.class.getName(), shadowOf(picker.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherRowPlayedOrSelectedReleasesThePlayerBeforeIt() throws Exception {
        AudioSelectionActivity picker = loaded(Host.open(AudioSelectionActivity.class));
        row(picker, "short.mp3").findViewById(R.id.btn_play_pause).performClick();
        // Reads the picker's mediaPlayer field directly, so the first row's player can be checked
        // after the next one replaces it.
        MediaPlayer played = (MediaPlayer) field(picker, "mediaPlayer");
        row(picker, "long.mp3").findViewById(R.id.btn_play_pause).performClick();
        // END is the shadow's state after release, so playing another row must release the
        // previous player, and selecting a row must do the same below.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());

        row(picker, "short.mp3").performClick();
        MediaPlayer selected = (MediaPlayer) field(picker, "mediaPlayer");
        row(picker, "long.mp3").performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(selected).getState());
    }
}
