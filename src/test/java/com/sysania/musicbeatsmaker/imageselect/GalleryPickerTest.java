/*
 * Drives the image picker under Robolectric with three JPEGs registered in the MediaStore: albums
 * are opened by a real tap, images are picked in the album screen, picks are removed from either
 * selected strip, and the pick counter, per-image badges and folder badges are compared after each
 * step. photos() resets the picker's static state, loaded and album wait for scans and layout, and
 * back hands the album screen's result to the picker, since the test drives both screens itself.
 */
package com.sysania.musicbeatsmaker.imageselect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hiren.beet.Louvre;
import com.sysania.musicbeatsmaker.Host;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.activity.PQYT_CropActivity;
import com.sysania.musicbeatsmaker.activity.PQYT_ImageCropActivity;
import com.sysania.musicbeatsmaker.gallery.ImageFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPickerTest {
    File[] photos;

    @Before
    public void setUp() throws Exception {
        photos = photos();
    }

    /** Camera/a.jpg (red, newest), Camera/b.jpg (green), Saved/c.jpg (blue) in the MediaStore; picker state reset. */
    public static File[] photos() throws Exception {
        // Sets the pick limit to 3 and clears the static lists and flags the picker reads, so
        // picks and flags from an earlier run do not leak in.
        Louvre.totalphoto = 3;
        PQYT_Util.from_ss_magic = PQYT_Util.slideedit = PQYT_Util.txtedit = false;
        PQYT_Utils.myUri.clear();
        PQYT_Utils.mHashBucketmusicbit = new HashMap<>();
        QTO_util.finalimglist.clear();
        File root = Environment.getExternalStorageDirectory();
        File[] f = {new File(root, "Camera/a.jpg"), new File(root, "Camera/b.jpg"), new File(root, "Saved/c.jpg")};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < f.length; i++) {
            f[i].getParentFile().mkdirs();
            // Widths 160, 200 and 240 by 120 give each file its own size and colour.
            Bitmap bitmap = Bitmap.createBitmap(160 + 40 * i, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(f[i])) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Each file is a minute older than the one before, making a the newest.
            f[i].setLastModified(1_700_000_000_000L - i * 60_000L);
        }
        Host.registerMediaStore();
        return f;
    }

    /** Waits until the picker's album scan has ended and every album row is laid out. */
    public static PQYT_HomeTab loaded(PQYT_HomeTab home) throws Exception {
        RecyclerView albums = home.findViewById(R.id.rcvalbum);
        // relpbar is a static progress bar hidden when the scan ends; the wait also needs every
        // album to have an attached row, so rows can be found by position.
        Host.idleUntil(() -> PQYT_HomeTab.relpbar.getVisibility() == View.GONE && albums.getAdapter().getItemCount() > 0
                && albums.getChildCount() == albums.getAdapter().getItemCount());
        return home;
    }

    /** Taps the album row as a finger would (the grid's touch listener) and opens the album screen. */
    public static ImageFile album(PQYT_HomeTab home, int position) throws Exception {
        RecyclerView albums = home.findViewById(R.id.rcvalbum);
        Host.idleUntil(() -> !albums.isLayoutRequested());
        View row = albums.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at the row's centre make a tap for the grid's touch
        // listener, which performClick on the row would not reach.
        albums.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        albums.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        ImageFile album = Host.next(home);
        RecyclerView grid = album.findViewById(R.id.rcvimg);
        Host.idleUntil(() -> grid.getChildCount() > 0 && grid.getChildCount() == grid.getAdapter().getItemCount());
        return album;
    }

    /** Clicks the view with the id in the row at the position. */
    public static void click(Activity a, int list, int position, int id) throws Exception {
        RecyclerView rv = a.findViewById(list);
        // The holder exists only after the position is laid out, and a pending layout could still
        // move it.
        Host.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null && !rv.isLayoutRequested());
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    public static void pick(ImageFile album, int... positions) throws Exception {
        // Positions may repeat; each tap adds one more pick of that image.
        for (int p : positions) click(album, R.id.rcvimg, p, R.id.ivImgSelection);
    }

    /** The album's back, its result handed to the picker as Android would. */
    public static void back(PQYT_HomeTab home, ImageFile album) {
        album.findViewById(R.id.btn_back).performClick();
        // The result is not passed between the two screens by itself here, so it is handed to the
        // picker with the album's own intent and result code.
        shadowOf(home).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    public static String count(Activity a) {
        // Reads the pick counter, shown as picks/limit with both zero-padded to two digits, such
        // as 02/03.
        return ((TextView) a.findViewById(R.id.tvcount)).getText().toString();
    }

    public static List<String> texts(Activity a, int list) throws Exception {
        Host.idleUntil(() -> !a.findViewById(list).isLayoutRequested());
        return Host.texts(a.findViewById(list));
    }

    @Test
    public void albumsListPicksCountToTheLimitAndRemovalsKeepFolderAndBadgeInStep() throws Exception {
        PQYT_HomeTab home = loaded(Host.open(PQYT_HomeTab.class));
        // Each album row shows its name and image count; Camera comes first, holding a and b.
        assertEquals(Arrays.asList("Camera", "2", "Saved", "1"), texts(home, R.id.rcvalbum));
        assertEquals("00/03", count(home));

        ImageFile album = album(home, 0);
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.rcvimg)).getAdapter().getItemCount());
        // Picks a, b and a again: three picks reach the limit, and each image's badge counts its
        // picks, 2 for a and 1 for b.
        pick(album, 0, 1, 0);
        assertEquals("03/03", count(album));
        assertEquals(Arrays.asList("2", "1"), texts(album, R.id.rcvimg));
        assertEquals(3, ((RecyclerView) album.findViewById(R.id.rcvselected)).getAdapter().getItemCount());
        // A fourth pick is refused with a toast and leaves the count as it was.
        pick(album, 1);
        assertEquals("You can select only 3 images", ShadowToast.getTextOfLatestToast());
        assertEquals("03/03", count(album));

        // the strip holds a, b, a: closing the first a takes one pick of a, no more
        click(album, R.id.rcvselected, 0, R.id.ivclose);
        assertEquals("02/03", count(album));
        assertEquals(Arrays.asList("1", "1"), texts(album, R.id.rcvimg));

        back(home, album);
        assertEquals("02/03", count(home));
        // A leading 2, the picks taken from Camera, now shows with the album rows; removing one
        // from the picker's own strip lowers it to 1.
        assertEquals(Arrays.asList("2", "Camera", "2", "Saved", "1"), texts(home, R.id.rcvalbum));
        click(home, R.id.rcvselected, 0, R.id.ivclose);
        assertEquals("01/03", count(home));
        assertEquals(Arrays.asList("1", "Camera", "2", "Saved", "1"), texts(home, R.id.rcvalbum));

        home.findViewById(R.id.btnNext).performClick();
        // With one pick against a limit of 3, Next refuses and shows a toast.
        assertEquals("Select At Least 3 Images ...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerAndAlbumPadTheLimitOnlyBelowTen() throws Exception {
        Louvre.totalphoto = 12;
        PQYT_HomeTab home = loaded(Host.open(PQYT_HomeTab.class));
        assertEquals("00/12", count(home));
        // With a limit of 12 no padding is added, while a limit of 3 shows as 03.
        assertEquals("00/12", count(album(home, 1)));
    }

    @Test
    public void doneWithTheThemeCountOpensTheSlideshowOrThePhotoCropper() throws Exception {
        // Each pass opens a fresh picker and expects exactly three picks, so the first pass's
        // picks must not carry into the second.
        for (boolean slideshow : new boolean[]{true, false}) {
            PQYT_Util.from_ss_magic = slideshow;
            PQYT_HomeTab home = loaded(Host.open(PQYT_HomeTab.class));
            ImageFile album = album(home, 1);
            // Saved is album 1, holding only c, picked twice; Camera's b makes the third pick.
            pick(album, 0, 0);
            back(home, album);
            album = album(home, 0);
            pick(album, 1);
            back(home, album);
            home.findViewById(R.id.btnNext).performClick();

            Intent next = shadowOf(home.getApplication()).getNextStartedActivity();
            // from_ss_magic decides which screen Next starts: PQYT_CropActivity when true,
            // PQYT_ImageCropActivity otherwise.
            assertEquals((slideshow ? PQYT_CropActivity.class : PQYT_ImageCropActivity.class).getName(), next.getComponent().getClassName());
            List<String> picked = new ArrayList<>(PQYT_Utils.myUri);
            Collections.sort(picked);
            // Camera/b.jpg sorts before Saved/c.jpg, and c appears once per pick.
            assertEquals(Arrays.asList(photos[1].getPath(), photos[2].getPath(), photos[2].getPath()), picked);
        }
    }

    @Test
    public void removingTheLastPickInTheAlbumEmptiesThePickersStrip() throws Exception {
        PQYT_HomeTab home = loaded(Host.open(PQYT_HomeTab.class));
        ImageFile album = album(home, 0);
        pick(album, 0);
        back(home, album);
        album = album(home, 0);
        // Closing the only pick from the album screen, then going back, must also clear the
        // picker's own strip.
        click(album, R.id.rcvselected, 0, R.id.ivclose);
        back(home, album);
        assertEquals("00/03", count(home));
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rcvselected)).getAdapter().getItemCount());
    }
}
