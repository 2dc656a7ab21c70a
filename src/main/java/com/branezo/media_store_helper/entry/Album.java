/*
 * Holds one media store bucket: its id and name, a cover path, a picture count and, optionally,
 * the list of its pictures. Which fields are set depends on the constructor. PictureLoader builds
 * albums with a count and no list, while the three-argument constructor starts an empty list to be
 * filled.
 */
package com.branezo.media_store_helper.entry;

import java.util.ArrayList;

/**
 * An album (a media store bucket) of pictures.
 */
public class Album {
    private String id;
    private String name;
    private String cover;
    private int count;
    private ArrayList<Picture> pictures;

    public Album() {
    }

    public Album(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** An album whose pictures are filled in as they are read. */
    public Album(String id, String name, String cover) {
        this(id, name);
        this.cover = cover;
        // Only this constructor creates the list. With the other constructors, getPictures returns
        // null until setPictures is called.
        this.pictures = new ArrayList<>();
    }

    /** An album whose pictures are not loaded yet. */
    public Album(String id, String name, String cover, int count) {
        this(id, name);
        this.cover = cover;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<Picture> pictures) {
        this.pictures = pictures;
    }
}
