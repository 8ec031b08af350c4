/*
 * Robolectric tests that drive the crop screens as a user would. The slideshow tests go from the
 * gallery picker to the crop screen, which saves each pick as a JPEG at the theme size and sends
 * the files to Unity as a line printed to System.out; cancelling or reopening the picker keeps the
 * picks. Another test picks a photo from the editor and checks the crop it writes and then shows,
 * and the last makes the crops' folder unwritable. Each test's output is caught in a buffer from
 * setUp to tearDown so the Unity lines can be searched, and static fields on QTO_util, PQYT_Util
 * and Louvre set the theme before a screen opens.
 */
package com.sysania.musicbeatsmaker.activity;

import static com.sysania.musicbeatsmaker.imageselect.GalleryPickerTest.album;
import static com.sysania.musicbeatsmaker.imageselect.GalleryPickerTest.back;
import static com.sysania.musicbeatsmaker.imageselect.GalleryPickerTest.count;
import static com.sysania.musicbeatsmaker.imageselect.GalleryPickerTest.loaded;
import static com.sysania.musicbeatsmaker.imageselect.GalleryPickerTest.pick;
import static com.sysania.musicbeatsmaker.imageselect.GalleryPickerTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.hiren.beet.Louvre;
import com.sysania.musicbeatsmaker.Host;
import com.sysania.musicbeatsmaker.OnLaunchActivity;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.gallery.ImageFile;
import com.sysania.musicbeatsmaker.imageselect.GalleryPickerTest;
import com.sysania.musicbeatsmaker.imageselect.PQYT_HomeTab;
import com.sysania.musicbeatsmaker.imageselect.PQYT_Util;
import com.sysania.musicbeatsmaker.imageselect.QTO_util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropScreensTest {
    /**
     * The real standard output, put back after each test.
     */
    private final PrintStream stdout = System.out;
    /**
     * Collects everything printed during a test, including the lines meant for Unity.
     */
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private File[] photos;

    @Before
    public void setUp() throws Exception {
        // Test photos from the gallery tests: a crop of the first is expected to be red at its
        // centre and a crop of the second green.
        photos = GalleryPickerTest.photos();
        System.setOut(new PrintStream(unity, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /** The picked photo and its crop: the crop's size and the colour at its centre. */
    private static void assertImage(File file, int w, int h, int color) {
        // Reading only the bounds gives the saved size without decoding the pixels; both sides are
        // compared as one "w x h" string so a failure shows both.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(w + "x" + h, bounds.outWidth + "x" + bounds.outHeight);
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        // The mask keeps alpha and the two highest bits of each channel, so small JPEG colour
        // shifts still compare equal; hex strings make a failure readable.
        assertEquals(Integer.toHexString(color), Integer.toHexString(b.getPixel(w / 2, h / 2) & 0xffc0c0c0));
    }

    private static ImageCropView shown(Activity crop) throws Exception {
        ImageCropView view = crop.findViewById(R.id.image);
        // Idles the looper through Host until the view has a crop and Save is enabled, because
        // before that Save has nothing to write.
        Host.idleUntil(() -> view.getCroppedImage() != null && crop.findViewById(R.id.save).isEnabled());
        return view;
    }

    /** The slideshow picker, for a 90 x 160 theme of as many photos as are picked from the first album. */
    private static PQYT_HomeTab picked(int... positions) throws Exception {
        // The theme takes as many photos as positions are picked, and the theme size is 90 x 160.
        Louvre.totalphoto = positions.length;
        PQYT_Util.from_ss_magic = true;
        QTO_util.width = 90;
        QTO_util.height = 160;
        // Opens the picker, waits for it to load, opens the first album, picks the given positions
        // and goes back to the album list.
        PQYT_HomeTab home = loaded(Host.open(PQYT_HomeTab.class));
        ImageFile album = album(home, 0);
        pick(album, positions);
        back(home, album);
        return home;
    }

    @Test
    public void slideshowCropSavesEachPickAtTheThemeSizeForUnityAndCancelOrCallKeepThePicks() throws Exception {
        // The 9:16 aspect matches the 90 x 160 theme; the bundle values lead the message sent to
        // Unity.
        QTO_util.ascpectratiox = 9;
        QTO_util.ascpectratioy = 16;
        QTO_util.bundleurl = "bundleurl";
        QTO_util.bundleprefeb = "bundleprefeb";
        PQYT_HomeTab home = picked(0, 1);
        home.findViewById(R.id.btnNext).performClick();

        Activity crop = Host.next(home);
        // Cancelling returns to a fresh picker that still holds both picks and the same album
        // list.
        crop.findViewById(R.id.cancel).performClick();
        home = loaded(Host.next(crop));
        assertEquals("02/02", count(home));
        assertEquals(Arrays.asList("2", "Camera", "2", "Saved", "1"), texts(home, R.id.rcvalbum));
        home.findViewById(R.id.btnNext).performClick();

        crop = Host.next(home);
        ImageCropView view = shown(crop);
        TextView title = crop.findViewById(R.id.title);
        assertEquals("Crop Image (1/2)", title.getText().toString());
        // Rotate turns the crop view by 90 degrees.
        crop.findViewById(R.id.rotate).performClick();
        assertEquals(90f, view.getRotation(), 0f);
        // Each save writes the next numbered JPEG, img000 then img001, at the theme size and moves
        // the title on to the next pick.
        crop.findViewById(R.id.save).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music Beats Maker/img_temp");
        assertImage(new File(dir, "img000.jpg"), 90, 160, Color.RED & 0xffc0c0c0);
        assertEquals("Crop Image (2/2)", title.getText().toString());
        // The second photo loads anew, so the test waits again before saving.
        shown(crop);
        crop.findViewById(R.id.save).performClick();
        assertImage(new File(dir, "img001.jpg"), 90, 160, Color.GREEN & 0xffc0c0c0);
        // After the last save, one message lists every crop after the bundle values, each joined
        // by '#', and the crop screen finishes.
        assertTrue(unity.toString().contains("UIManager.AddSlideshowPhotoImage(bundleurl#bundleprefeb$"
                + new File(dir, "img000.jpg") + "#" + new File(dir, "img001.jpg") + ")\n"));
        assertTrue(crop.isFinishing());

        // Unity opens the picker again over the same picks; its back hands the picked files over
        Activity player = Host.open(OnLaunchActivity.class);
        PQYT_HomeTab.Call(player);
        home = loaded(Host.next(player));
        assertEquals("02/02", count(home));
        assertEquals(Arrays.asList("img_temp", "2", "2", "Camera", "2", "Saved", "1"), texts(home, R.id.rcvalbum));
        // Back sends the paths of the picked photos, not of their crops.
        home.findViewById(R.id.btn_back).performClick();
        assertTrue(unity.toString().contains("UIManager.AddSlideshowPhotoImage(bundleurl#bundleprefeb$"
                + photos[0] + "#" + photos[1] + ")\n"));
    }

    @Test
    @Config(shadows = Host.DeviceVisualizer.class)
    public void photoCropWritesTheCropThatTheEditorThenShows() throws Exception {
        // The editor opens on the third photo, with an audio path that does not exist, and the
        // test waits for its dialog to close.
        PQYT_util.imgpath = photos[2].getPath();
        PQYT_util.audiopath = new File(photos[2].getParent(), "missing.mp3").getPath();
        Activity editor = Host.open(PQYT_MainActivity.class);
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        editor.findViewById(R.id.btn_select_photo).performClick();
        // Select Photo starts a gallery activity; its intent is kept so a result can be sent back
        // to it.
        Intent gallery = shadowOf(editor.getApplication()).getNextStartedActivity();
        Uri picked; // as a gallery returns it: the photo's MediaStore content Uri
        // Looks up the first photo's MediaStore id to build the content Uri a gallery would
        // return.
        try (Cursor c = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{photos[0].getAbsolutePath()}, null)) {
            assertTrue(c.moveToFirst());
            picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        Activity crop = Host.next(editor);
        shown(crop);
        crop.findViewById(R.id.save).performClick();
        // Save writes the crop to BaseActivity.CROPPED_IMAGE_PATH, points PQYT_util.imgpath at it
        // and returns RESULT_OK.
        File cropped = new File(BaseActivity.CROPPED_IMAGE_PATH);
        assertEquals(cropped.getPath(), PQYT_util.imgpath);
        assertImage(cropped, 120, 120, Color.RED & 0xffc0c0c0);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // Handing the crop's result back to the editor makes it show the 120 x 120 crop.
        shadowOf(editor).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        assertEquals("120x120", shown.getWidth() + "x" + shown.getHeight());
        // The test waits for the dialog the editor shows after the new photo to close before
        // ending.
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCropThatCannotBeWrittenIsNeitherSentNorCountedAndStaysOnScreen() throws Exception {
        PQYT_HomeTab home = picked(0);
        home.findViewById(R.id.btnNext).performClick();
        Activity crop = Host.next(home);
        shown(crop);
        // a file stands where the crops' folder should be
        File dir = new File(Environment.getExternalStorageDirectory(), "Music Beats Maker/img_temp");
        // Deleting the folder and creating a plain file in its place means the crop cannot be
        // written; both steps must succeed for the test to mean anything.
        assertTrue(dir.delete() && dir.createNewFile());

        crop.findViewById(R.id.save).performClick();
        // A failed save sends nothing to Unity, adds nothing to finalimglist, shows a toast and
        // leaves the crop screen open.
        assertFalse(unity.toString(), unity.toString().contains("AddSlideshowPhotoImage"));
        assertTrue(QTO_util.finalimglist.isEmpty());
        assertEquals("Cropping failed !!", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
    }
}
