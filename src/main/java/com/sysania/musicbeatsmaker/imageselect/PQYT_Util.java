package com.sysania.musicbeatsmaker.imageselect;

/**
 * Flags of the slideshow flow: whether the picker was opened from a slideshow theme, whether its
 * photos were already cropped, and the theme's audio.
 */
public class PQYT_Util {
    public static boolean from_ss_magic = false;
    public static boolean slideedit = false;
    public static boolean txtedit = false;
    public static String slideaudiopath;
}
