package com.sysania.musicbeatsmaker;

import java.util.ArrayList;

/**
 * State the screens share: the chosen theme's files, the editor's result and the ad unit ids.
 */
public class PQYT_util {

    // Base address of the content server that the theme lists ask; the request's page is added to it.
    public static String server = "https://videostatus.example/";

    public static String audiopath;
    public static String imgpath;
    public static String overlayimgpath;
    public static String finalvideopath;
    public static String bundlename;
    public static int partpos;
    public static boolean crop = false;
    // Names of the themes downloaded in this run, each "<prefname>.mp3".
    public static ArrayList<String> dwvideo = new ArrayList<>();

    public static String banner = "ca-app-pub-3940256099942544/6300978111";
    public static String nativeid = "ca-app-pub-3940256099942544/2247696110";
    public static String fullscreen = "ca-app-pub-3940256099942544/1033173712";
}
