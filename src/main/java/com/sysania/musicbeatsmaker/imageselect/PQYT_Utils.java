package com.sysania.musicbeatsmaker.imageselect;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The gallery picker's selection: the picked image paths, and per folder the paths picked there.
 */
public class PQYT_Utils {
    public static ArrayList<String> myUri = new ArrayList<>();
    public static ArrayList<String> tempuri = new ArrayList<>();
    public static ArrayList<String> selectedImagesUri = new ArrayList<>();
    public static ArrayList<String> createImageList = new ArrayList<>();
    public static ArrayList<String> imageUri = new ArrayList<>();
    public static HashMap<String, ArrayList<String>> mHashBucketmusicbit = new HashMap<>();
}
