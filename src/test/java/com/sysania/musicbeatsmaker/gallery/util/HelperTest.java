/*
 * Checks that Helper groups MediaStore images into one bucket per folder and lists the images of
 * one bucket, using a stub provider and empty files in two folders.
 */
package com.sysania.musicbeatsmaker.gallery.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.sysania.musicbeatsmaker.stub.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void groupsMediaStoreImagesIntoOneBucketPerFolder() throws Exception {
        // Registers the stub MediaStore provider under the media authority so the Helper's queries
        // have something to answer.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File a = new File(Environment.getExternalStorageDirectory(), "Camera");
        File b = new File(Environment.getExternalStorageDirectory(), "Pictures/Saved");
        for (File f : new File[]{new File(a, "1.jpg"), new File(a, "2.png"), new File(b, "3.jpg")}) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        Context context = RuntimeEnvironment.getApplication();
        // A TreeMap orders the buckets by name whatever order the callback reports them in; the
        // nested Pictures/Saved folder is named by its last segment only.
        Map<String, Bucket> buckets = new TreeMap<>();
        Helper.getImageBuckets(context, bucket -> buckets.put(bucket.getName(), bucket));

        assertEquals(Arrays.asList("Camera", "Saved"), new ArrayList<>(buckets.keySet()));
        Bucket camera = buckets.get("Camera");
        assertEquals(2, camera.getCount());
        assertEquals(a.getAbsolutePath(), camera.getFolderpath());
        // The bucket's path is one of its images, so its parent is the folder.
        assertEquals(a.getAbsolutePath(), new File(camera.getPath()).getParent());

        List<String> paths = new ArrayList<>();
        Helper.getImagesByBucket(context, camera.getId(), paths::add);
        // Sorted since the callback order is not fixed; the .png counts as an image alongside the
        // .jpg.
        Collections.sort(paths);
        assertEquals(Arrays.asList(new File(a, "1.jpg").getPath(), new File(a, "2.png").getPath()), paths);
    }
}
