/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, that check crop
 * geometry. The first test loads a photo file into an ImageCropView, sets a frame aspect and
 * checks the crop's size as its three-value position info is changed and restored. The second
 * checks the centred rectangle that PQYT_ScalingUtilities.scaleCenterCrop picks for a target
 * aspect, and the pixels of the scaled copy that convertSameSize makes from it.
 */
package com.sysania.musicbeatsmaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropGeometryTest {

    @Test
    public void cropViewCutsTheFrameAspectAndRestoresZoomAndPosition() throws Exception {
        // A real activity gives the view a context to load the file with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // An 800 x 600 blank PNG in the cache folder, so the view can be given a file path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageCropView view = new ImageCropView(activity);
        // The view is laid out before an image is set; with no image yet the crop is null.
        view.layout(0, 0, 480, 640);
        assertNull(view.getCroppedImage());
        view.setImageFilePath(activity, file.getAbsolutePath());
        view.setAspectRatio(16, 9);
        // the 16:9 frame is narrower than the 4:3 image, so it takes the image's whole width
        assertSize(800, 450, view.getCroppedImage());

        float[] kept = view.getPositionInfo();
        // Doubling only the first of the three values halves each side of the crop, 800 x 450 to
        // 400 x 225, so it acts as the zoom.
        view.applyPositionInfo(new float[]{kept[0] * 2, kept[1], kept[2]});
        assertSize(400, 225, view.getCroppedImage());
        // Applying the kept values again must give back the same values, within 1e-4, and the
        // full-width crop.
        view.applyPositionInfo(kept);
        assertArrayEquals(kept, view.getPositionInfo(), 1e-4f);
        assertSize(800, 450, view.getCroppedImage());
    }

    @Test
    public void scalingUtilitiesCutTheCentredRectOfTheTargetAspect() {
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The default Paint fills black, so the left half is black and the right half stays blue.
        new Canvas(bitmap).drawRect(0, 0, 200, 100, new Paint());
        // An 800:100 target is 8:1, wider than the 4:1 bitmap, so the crop keeps the full 400
        // width and 400 / 8 = 50 height, centred at (100 - 50) / 2 = 25.
        assertEquals(new Rect(0, 25, 400, 75), PQYT_ScalingUtilities.scaleCenterCrop(bitmap, 800, 100));
        // A 2:1 target is narrower than 4:1, so the crop keeps the full 100 height and 200 width,
        // centred at (400 - 200) / 2 = 100.
        Rect rect = PQYT_ScalingUtilities.scaleCenterCrop(bitmap, 200, 100);
        assertEquals(new Rect(100, 0, 300, 100), rect);

        // The 200 x 100 crop scales by a fifth to 40 x 20: x 5 maps back to about 100 + 25 = 125,
        // inside the black half, and x 34 to about 270, inside the blue half.
        Bitmap out = PQYT_ScalingUtilities.convertSameSize(bitmap, rect, 40, 20, 1.0f, 0f);
        assertSize(40, 20, out);
        assertEquals(Color.BLACK, out.getPixel(5, 10));
        assertEquals(Color.BLUE, out.getPixel(34, 10));
    }

    /**
     * Sizes are checked to within one pixel, since scaling can round either way.
     */
    private static void assertSize(int w, int h, Bitmap b) {
        assertEquals(w, b.getWidth(), 1);
        assertEquals(h, b.getHeight(), 1);
    }
}
