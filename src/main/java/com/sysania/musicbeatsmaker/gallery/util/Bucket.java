package com.sysania.musicbeatsmaker.gallery.util;

/** One image folder of the media store: its bucket id, name, cover image, image count and directory. */
public class Bucket {
    private String id;
    private String name;
    private String path;
    private String folderpath;
    private int count;

    public Bucket(String id, String name, String path, String folderpath) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.folderpath = folderpath;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The cover image. */
    public String getPath() {
        return path;
    }

    /** The directory of the bucket's images, the key of the pickers' selection map. */
    public String getFolderpath() {
        return folderpath;
    }

    public int getCount() {
        return count;
    }

    void addOne() {
        count++;
    }
}
