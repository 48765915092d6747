/*
 * Wraps a list of PhotoAlbum objects in one Serializable object; the constructor stores the list
 * reference and the getter returns that same reference.
 */
package com.lanvilio.project;

import java.io.Serializable;
import java.util.ArrayList;

public class DataWrapper implements Serializable {
    private ArrayList<PhotoAlbum> albums;
    public DataWrapper(ArrayList<PhotoAlbum> albums)
    {
        this.albums = albums;
    }
    public ArrayList<PhotoAlbum> getAlbums()
    {
        return this.albums;
    }
}
