package com.sysania.musicbeatsmaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The start: plays Unity's part. Serves the content folder (-Dcontent=DIR), launches
 * OnLaunchActivity, opens the screen named by -Dscreen (default PQYT_SelectActivity) and prints
 * its visible texts. Not part of the test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceVisualizer.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.registerMediaStore();
        String content = System.getProperty("content", "");
        Host.serve(content.isEmpty() ? Files.createTempDirectory("content").toFile() : new File(content));
        Host.mediaInfo();

        Activity launch = Host.open(OnLaunchActivity.class);
        String screen = System.getProperty("screen", "PQYT_SelectActivity");
        for (ActivityInfo a : launch.getPackageManager().getPackageInfo(launch.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (a.name.endsWith("." + screen)) launch.startActivity(new Intent(launch, Class.forName(a.name)));
        }
        Activity shown = Host.next(launch);
        // Lets the screen's own loading (server requests, scans), shown by a progress dialog, finish.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Host.idleUntil(() -> true);
        System.out.println("== " + screen);
        for (String t : Host.texts(shown.getWindow().getDecorView())) System.out.println(t);
        Host.server.stop();
    }
}
