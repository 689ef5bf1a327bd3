/*
 * Holds the result of one suggestion build: a song list, a singer list, and a newest-songs list
 * that only its own setter fills. The lists are stored by reference, so SuggestManager can attach
 * them first and keep appending to them afterwards.
 */
package com.syvitro.playxone.suggest;

import com.syvitro.playxone.object.SyrevioDataObject;

import java.util.ArrayList;

public class SuggestObject {
    private ArrayList<SyrevioDataObject> listSongObjects;
    private ArrayList<SyrevioDataObject> listSingerObjects;
    private ArrayList<SyrevioDataObject> listNewestSongObjects;

    public SuggestObject() {
    }

    /**
     * Keeps the caller's lists as given, and the newest-songs list stays null.
     */
    public SuggestObject(ArrayList<SyrevioDataObject> listSongObjects, ArrayList<SyrevioDataObject> listSingerObjects) {
        super();
        this.listSongObjects = listSongObjects;
        this.listSingerObjects = listSingerObjects;
    }

    public ArrayList<SyrevioDataObject> getListSongObjects() {
        return this.listSongObjects;
    }

    public void setListSongObjects(ArrayList<SyrevioDataObject> listSongObjects) {
        this.listSongObjects = listSongObjects;
    }

    public ArrayList<SyrevioDataObject> getListSingerObjects() {
        return this.listSingerObjects;
    }

    public void setListSingerObjects(ArrayList<SyrevioDataObject> listSingerObjects) {
        this.listSingerObjects = listSingerObjects;
    }

    public ArrayList<SyrevioDataObject> getListNewestSongObjects() {
        return this.listNewestSongObjects;
    }

    public void setListNewestSongObjects(ArrayList<SyrevioDataObject> listNewestSongObjects) {
        this.listNewestSongObjects = listNewestSongObjects;
    }
}
