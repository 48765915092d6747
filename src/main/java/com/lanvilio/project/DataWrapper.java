package com.lanvilio.project;

import java.io.Serializable;
import java.util.ArrayList;

public class DataWrapper implements Serializable {
    private ArrayList<PhotoAlbum> parliaments;
    public DataWrapper(ArrayList<PhotoAlbum> MyData)
    {
        this.parliaments = MyData;
    }
    public ArrayList<PhotoAlbum> getParliaments()
    {
        return this.parliaments;
    }
}
