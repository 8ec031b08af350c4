// A stand-in for the FFmpeg wrapper library: runs an ffmpeg argument array with the system's ffmpeg program.
package com.yusufolokoba;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpeg {
    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    /** True when an ffmpeg program runs. */
    public boolean isSupported() {
        return run("ffmpeg", "-version") == 0;
    }

    /** Runs ffmpeg with the given arguments (without the program name) and returns its exit status, -1 if it cannot run. */
    public int execute(String[] args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        return run(cmd.toArray(new String[0]));
    }

    /** Runs the command with its errors shown on stderr; its stdout (the version text) is dropped. */
    private static int run(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            InputStream out = p.getInputStream();
            while (out.read(new byte[4096]) >= 0) {
            }
            return p.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
