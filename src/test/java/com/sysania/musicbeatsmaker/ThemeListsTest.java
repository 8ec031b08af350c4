/*
 * Runs the app's photo and slideshow theme lists under Robolectric against a local content server.
 * setUp builds a content folder in a temp directory from ffmpeg tones, small images and slideshow
 * .txt settings, serves it through Host, and resets the static state the activities share, so the
 * tests do not depend on their order. Each test opens a screen and waits on the main looper until
 * the loading dialog closes and the grid is laid out. It then taps cards and checks the toasts,
 * download icons, copies in .umbit/data, static fields, started screens and the messages printed
 * for Unity.
 */
package com.sysania.musicbeatsmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hiren.beet.Louvre;
import com.sysania.musicbeatsmaker.activity.PQYT_SelectActivity;
import com.sysania.musicbeatsmaker.imageselect.PQYT_HomeTab;
import com.sysania.musicbeatsmaker.imageselect.QTO_util;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Jobs 1-6 and 14: launcher, theme chooser, photo and slideshow theme lists against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListsTest {

    /**
     * root is the served content folder; data is the folder the lists download into.
     */
    File root, data;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("themes").toFile();
        // Each pattern gets Song, Image and Overlays in place of %s, so "Lovi/Love/%s/rose_2"
        // yields Lovi/Love/Song/rose_2.mp3 and the matching .jpg and .png; two themes fall under
        // Love and one under Wish.
        for (String t : new String[]{"Lovi/Love/%s/rose_2", "Lovi/Love/%s/kiss", "Lovi/Wish/%s/star"}) {
            Host.tone(new File(root, String.format(t, "Song") + ".mp3"), 1);
            image(new File(root, String.format(t, "Image") + ".jpg"), Bitmap.CompressFormat.JPEG);
            image(new File(root, String.format(t, "Overlays") + ".png"), Bitmap.CompressFormat.PNG);
        }
        // The tests read these back: cake_3's line ends up as width 720, height 1280, aspect 9 by
        // 16 and 2 photos, and heart's as 640 by 480 and 3 photos with no aspect.
        slide("Birthday/cake_3", "720/1280/9/16,0,2");
        slide("Love/heart", "640/480,1,3");
        Host.serve(root);
        // The adapters mkdir only .umbit/data and nothing in the app makes .umbit (without it the download
        // fails: FileNotFoundException), so the host is taken to have made it, as Unity's data folder.
        data = new File(Environment.getExternalStorageDirectory(), ".umbit/data");
        data.getParentFile().mkdirs();
        // The lists keep their state in static fields that outlive each test, so these are reset
        // to known values that no settings line contains.
        PQYT_util.dwvideo.clear();
        PQYT_util.audiopath = PQYT_util.imgpath = null;
        PQYT_Theme_List.nam = PQYT_Slide_Theme_List_3.nam = "";
        QTO_util.width = QTO_util.height = QTO_util.ascpectratiox = QTO_util.ascpectratioy = 0;
        Louvre.totalphoto = 1;
    }

    /**
     * Set only by dropMidway. The socket then sits on the server's port, and tearDown closes it
     * instead of stopping the server, which is already stopped.
     */
    ServerSocket dropping;

    @After
    public void tearDown() throws Exception {
        // Closing the socket makes accept in the dropping thread throw, and that thread ends once
        // it sees the socket is closed.
        if (dropping != null) dropping.close();
        else Host.server.stop();
    }

    /**
     * The order matters: index i here lines up with index i of the theme tables in the tests that
     * loop over all four lists.
     */
    static final List<Class<? extends Activity>> LISTS = Arrays.asList(PQYT_Theme_List.class, PQYT_Theme_List_2.class,
            PQYT_Slide_Theme_List_3.class, PQYT_Slide_Theme_List_4.class);

    void image(File f, Bitmap.CompressFormat format) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
    }

    void slide(String name, String settings) throws Exception {
        File base = new File(root, "Slideshow/" + name);
        Host.tone(new File(base + ".mp3"), 1);
        image(new File(base + ".jpg"), Bitmap.CompressFormat.JPEG);
        Files.write(new File(base + ".txt").toPath(), (settings + "\n").getBytes());
    }

    static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    /** Waits for the list's load to end and returns the card titles shown. */
    static List<String> titles(Activity a) throws Exception {
        // First the loading dialog must be gone, then the grid must have no pending layout, so
        // that its children are the cards of the loaded list.
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Host.idleUntil(() -> !grid(a).isLayoutRequested());
        return Host.texts(grid(a));
    }

    static View card(Activity a, String title) {
        // Only laid-out children are searched, so a card that is off screen or missing gives null.
        RecyclerView rv = grid(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(title)) return rv.getChildAt(i);
        }
        return null;
    }

    static ImageView download(Activity a, String title) {
        return card(a, title).findViewById(R.id.download);
    }

    static boolean shows(Activity a, String title, int drawable) {
        // True when the card exists and its download icon is visible and made from the given
        // drawable: download_unpress before a download and use after it.
        return card(a, title) != null && download(a, title).getVisibility() == View.VISIBLE
                && shadowOf(download(a, title).getDrawable()).getCreatedFromResId() == drawable;
    }

    /** Taps download on the card and waits until it shows "use". */
    void download(Activity a, String title, String... files) throws Exception {
        // Clearing the toasts stops a "File downloaded" left from an earlier download from ending
        // the wait below at once.
        ShadowToast.reset();
        download(a, title).performClick();
        // Waits for both the toast and the use icon, so saved runs only once the card has switched
        // to use.
        Host.idleUntil(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast()) && shows(a, title, R.drawable.use));
        saved(files);
    }

    /** Each content file has its copy in the download folder. */
    void saved(String... files) throws Exception {
        for (String f : files) {
            // Compares bytes; the copy is named by the last path part only, so
            // Lovi/Love/Song/rose_2.mp3 is expected at data/rose_2.mp3.
            assertArrayEquals(f, Files.readAllBytes(new File(root, f).toPath()),
                    Files.readAllBytes(new File(data, new File(f).getName()).toPath()));
        }
    }

    /** Stops the content server and answers on its port with the first bytes of a file, then drops the connection. */
    void dropMidway() throws Exception {
        Host.server.stop();
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        // Address reuse lets the port the stopped server just freed be bound again at once, and
        // keeping the port keeps PQYT_util.server pointing here.
        socket.bind(new InetSocketAddress("127.0.0.1", URI.create(PQYT_util.server).getPort()));
        dropping = socket;
        new Thread(() -> {
            while (true) {
                try (Socket s = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!request.readLine().isEmpty()) ;
                    // Promises 20000 bytes but sends 5000 zeros and waits. It then sets linger 0,
                    // so the close at the end of the try resets the connection instead of ending
                    // it normally, and the app sees the download break partway through.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\n\r\n".getBytes());
                    s.getOutputStream().write(new byte[5000]);
                    s.getOutputStream().flush();
                    Thread.sleep(200);
                    s.setSoLinger(true, 0);
                } catch (Exception e) {
                    // An error on one connection only moves on to the next accept; the thread
                    // stops once the socket is closed.
                    if (socket.isClosed()) return;
                }
            }
        }).start();
    }

    /** Taps "use" on a downloaded photo theme; returns what reached Unity. */
    String use(Activity a, String title) {
        // Unity's messages are printed to stdout, so capturing stdout during the tap shows what
        // was sent.
        return Host.sentToUnity(() -> download(a, title).performClick());
    }

    static String next(Activity a) {
        // Unlike Host.next, this only reads the next started intent and opens nothing; reading it
        // also takes it off the queue, so the next call sees the intent after it.
        Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void launcherShowsUnityPlayer() {
        Activity a = Host.open(OnLaunchActivity.class);
        assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void photoListShowsOneCardPerTheme_emptyWhenServerDown() throws Exception {
        assertEquals(Arrays.asList("kiss", "rose_2", "star"), titles(Host.open(PQYT_Theme_List.class)));

        // With the server down, both full lists load with no cards and stay open instead of
        // finishing.
        Host.server.stop();
        for (Class<? extends Activity> list : Arrays.asList(PQYT_Theme_List.class, PQYT_Slide_Theme_List_3.class)) {
            Activity a = Host.open(list);
            assertEquals(list.getSimpleName(), 0, titles(a).size());
            assertFalse(a.isFinishing());
        }
        Host.serve(root);
    }

    @Test
    public void downloadedPhotoThemeGoesToUnity() throws Exception {
        Activity a = Host.open(PQYT_Theme_List.class);
        titles(a);
        assertEquals(R.drawable.download_unpress, shadowOf(download(a, "rose_2").getDrawable()).getCreatedFromResId());
        download(a, "rose_2", "Lovi/Love/Song/rose_2.mp3", "Lovi/Love/Image/rose_2.jpg");

        // The same icon now means use. Tapping it sets the paths to the copies in data and part 2,
        // sends both messages to Unity and finishes the list.
        String sent = use(a, "rose_2");
        String img = new File(data, "rose_2.jpg").getAbsolutePath(), mp3 = new File(data, "rose_2.mp3").getAbsolutePath();
        assertEquals(img, PQYT_util.imgpath);
        assertEquals(mp3, PQYT_util.audiopath);
        assertEquals(2, PQYT_util.partpos);
        assertTrue(sent, sent.contains("UnitySendMessage UIManager.AddPhotoimage(" + img + "#lovi2#" + img + ")"));
        assertTrue(sent, sent.contains("UnitySendMessage UIManager.SetMusicUrl(" + mp3 + ")"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void photoThemeWithAudioButNoImageIsDownloadedAgain() throws Exception {
        // Only the audio is placed in data beforehand; the tap still downloads both files, and the
        // list warns "Data not find:Download again" without closing.
        data.mkdir();
        Files.copy(new File(root, "Lovi/Love/Song/kiss.mp3").toPath(), new File(data, "kiss.mp3").toPath());
        Activity a = Host.open(PQYT_Theme_List.class);
        titles(a);
        download(a, "kiss", "Lovi/Love/Song/kiss.mp3", "Lovi/Love/Image/kiss.jpg");
        assertTrue(ShadowToast.showedToast("Data not find:Download again"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void categoryListsItsThemesOnly_andDownloadsAndUsesThem() throws Exception {
        Activity list = Host.open(PQYT_Theme_List.class);
        // The Wish button records the category in nam and opens the category list, which then
        // shows only Wish's theme.
        list.findViewById(R.id.particle_btn).performClick();
        assertEquals("Wish", PQYT_Theme_List.nam);
        Activity wish = Host.next(list);
        assertTrue(wish instanceof PQYT_Theme_List_2);
        assertEquals(Arrays.asList("star"), titles(wish));

        download(wish, "star", "Lovi/Wish/Song/star.mp3", "Lovi/Wish/Image/star.jpg");
        String img = new File(data, "star.jpg").getAbsolutePath();
        String sent = use(wish, "star");
        // Same message form as in the full list, but with lovi1 for star where rose_2 had lovi2.
        assertTrue(sent, sent.contains("UnitySendMessage UIManager.AddPhotoimage(" + img + "#lovi1#" + img + ")"));
        assertTrue(sent, sent.contains("UnitySendMessage UIManager.SetMusicUrl(" + new File(data, "star.mp3").getAbsolutePath() + ")"));
        assertTrue(wish.isFinishing());
    }

    @Test
    public void backGoesFromCategoryToListToChooser_whichOpensBothLists() throws Exception {
        PQYT_Theme_List.nam = "Love";
        Activity category = Host.open(PQYT_Theme_List_2.class);
        // Back steps up one screen at a time: category list, then the full photo list, then the
        // chooser.
        category.findViewById(R.id.imageViewBack).performClick();
        Activity list = Host.next(category);
        assertTrue(list instanceof PQYT_Theme_List);
        list.onBackPressed();
        Activity chooser = Host.next(list);
        assertTrue(chooser instanceof PQYT_SelectActivity);

        chooser.findViewById(R.id.btn_photo_themes).performClick();
        // next(chooser) only takes this intent off the queue, so Host.next below opens the
        // slideshow list started by the second button.
        assertEquals(PQYT_Theme_List.class.getName(), next(chooser));
        chooser.findViewById(R.id.btn_slide_themes).performClick();
        Activity slides = Host.next(chooser);
        assertEquals(PQYT_Slide_Theme_List_3.class, slides.getClass());
        slides.onBackPressed();
        assertEquals(PQYT_SelectActivity.class.getName(), next(slides));
    }

    @Test
    public void slideshowThemeDownloadsAndTapReadsItsSettings() throws Exception {
        Activity slides = Host.open(PQYT_Slide_Theme_List_3.class);
        assertEquals(Arrays.asList("cake_3", "heart"), titles(slides));
        // Slideshow themes download only their audio.
        download(slides, "cake_3", "Slideshow/Birthday/cake_3.mp3");
        // Tapping the thumbnail of a downloaded theme fills the settings from its .txt and starts
        // the photo picker; the values reset in setUp show they were written.
        card(slides, "cake_3").findViewById(R.id.thumbnail).performClick();
        Host.idleUntil(slides::isFinishing);
        assertEquals(PQYT_HomeTab.class.getName(), next(slides));
        assertEquals(Arrays.asList(720, 1280, 9, 16, 2),
                Arrays.asList(QTO_util.width, QTO_util.height, QTO_util.ascpectratiox, QTO_util.ascpectratioy, Louvre.totalphoto));
        // crop and dat are on for cake_3's settings with aspect fields, while heart's settings
        // below leave them off.
        assertTrue(QTO_util.crop && QTO_util.dat);
        assertEquals("cake_3#cake_3", QTO_util.bundleurl + "#" + QTO_util.bundleprefeb);
    }

    @Test
    public void slideshowCategoryListsItsThemes_withSettingsWithoutAspect() throws Exception {
        Activity slides = Host.open(PQYT_Slide_Theme_List_3.class);
        // This button opens the Love category of the slideshow list.
        slides.findViewById(R.id.lyrical_btn).performClick();
        Activity love = Host.next(slides);
        assertTrue(love instanceof PQYT_Slide_Theme_List_4);
        assertEquals(Arrays.asList("heart"), titles(love));

        download(love, "heart", "Slideshow/Love/heart.mp3");
        // A second tap on the icon, which now shows use, acts like the thumbnail tap.
        download(love, "heart").performClick();
        Host.idleUntil(love::isFinishing);
        assertEquals(PQYT_HomeTab.class.getName(), next(love));
        assertEquals(Arrays.asList(640, 480, 3), Arrays.asList(QTO_util.width, QTO_util.height, Louvre.totalphoto));
        assertFalse(QTO_util.crop || QTO_util.dat);

        Activity again = Host.open(PQYT_Slide_Theme_List_4.class);
        again.onBackPressed();
        assertEquals(PQYT_Slide_Theme_List_3.class.getName(), next(again));
    }

    @Test
    public void overlappingDownloadsEachEndWithTheirOwnFiles() throws Exception {
        // per list, the two themes tapped: title, then the files it saves
        String[][][] themes = {{{"kiss", "Lovi/Love/Song/kiss.mp3", "Lovi/Love/Image/kiss.jpg"}, {"rose_2", "Lovi/Love/Song/rose_2.mp3", "Lovi/Love/Image/rose_2.jpg"}},
                {{"rose_2", "Lovi/Love/Song/rose_2.mp3", "Lovi/Love/Image/rose_2.jpg"}, {"star", "Lovi/Wish/Song/star.mp3", "Lovi/Wish/Image/star.jpg"}},
                {{"cake_3", "Slideshow/Birthday/cake_3.mp3"}, {"heart", "Slideshow/Love/heart.mp3"}},
                {{"heart", "Slideshow/Love/heart.mp3"}, {"cake_3", "Slideshow/Birthday/cake_3.mp3"}}};
        // Each list gets an empty data folder and an empty dwvideo. It starts the first theme's
        // download without waiting and the second's with waiting, then checks that the first also
        // ended with its own files rather than the second's.
        for (int i = 0; i < LISTS.size(); i++) {
            for (File f : data.listFiles() == null ? new File[0] : data.listFiles()) f.delete();
            PQYT_util.dwvideo.clear();
            String[] first = themes[i][0], second = themes[i][1];
            Activity a = Host.open(LISTS.get(i));
            titles(a);
            // download(a, title) only finds the icon, so clicking it directly leaves this download
            // running while the next one starts.
            download(a, first[0]).performClick();
            download(a, second[0], Arrays.copyOfRange(second, 1, second.length));
            Host.idleUntil(() -> shows(a, first[0], R.drawable.use));
            saved(Arrays.copyOfRange(first, 1, first.length));
        }
    }

    @Test
    public void droppedDownloadLeavesNoFile_andTheCardCanBeTappedAgain() throws Exception {
        // Love makes both category lists show Love's themes, while the full lists show all themes.
        PQYT_Theme_List.nam = PQYT_Slide_Theme_List_3.nam = "Love";
        String[] themes = {"star", "kiss", "cake_3", "heart"};
        Activity[] lists = new Activity[LISTS.size()];
        // All four lists load from the real server before it is swapped for the dropping one.
        for (int i = 0; i < lists.length; i++) titles(lists[i] = Host.open(LISTS.get(i)));
        dropMidway();
        for (int i = 0; i < lists.length; i++) {
            Activity a = lists[i];
            String title = themes[i];
            ShadowToast.reset();
            download(a, title).performClick();
            Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // Each list reports "Download error", keeps no partial audio file and turns the icon
            // back to download_unpress, so the card can be tapped again.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Download error"));
            assertFalse(title, new File(data, title + ".mp3").exists());
            Host.idleUntil(() -> shows(a, title, R.drawable.download_unpress));
        }
    }

    @Test
    public void slideshowThemeWhoseSettingsCannotBeReadOpensNoPicker() throws Exception {
        PQYT_Slide_Theme_List_3.nam = "Love";
        Activity[] lists = {Host.open(LISTS.get(2)), Host.open(LISTS.get(3))};
        for (Activity a : lists) titles(a);
        download(lists[0], "heart", "Slideshow/Love/heart.mp3");
        // After the download, the served settings are cut to 640/480 with no trailing fields.
        Files.write(new File(root, "Slideshow/Love/heart.txt").toPath(), "640/480\n".getBytes());
        // With the server up the settings cannot be parsed, and with it down they cannot be
        // fetched; either way each list shows "Download error", stays open and starts no screen.
        for (boolean serverDown : new boolean[]{false, true}) {
            if (serverDown) Host.server.stop();
            for (Activity a : lists) {
                ShadowToast.reset();
                card(a, "heart").findViewById(R.id.thumbnail).performClick();
                Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error"));
                assertFalse(a.isFinishing());
                assertEquals(null, next(a));
            }
        }
        Host.serve(root);
    }
}
