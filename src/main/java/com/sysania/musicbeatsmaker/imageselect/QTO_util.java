package com.sysania.musicbeatsmaker.imageselect;

import java.util.ArrayList;

/**
 * The chosen slideshow theme's settings (from its .txt) and the cropped photos made for it.
 */
public class QTO_util {
    public static ArrayList<String> finalimglist = new ArrayList<>();
    public static String bundleurl;
    public static String bundleprefeb;
    public static int ascpectratiox = 1;
    public static int ascpectratioy = 1;
    public static int width = 720;
    public static int height = 1280;
    public static boolean crop = false;
    public static boolean dat = false;
    public static boolean txtedit = false;
}
