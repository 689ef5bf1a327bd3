package com.syvitro.playxone.object;

import java.util.ArrayList;

/**
 * An entry of the file browser: its type (115 folder, 116 audio, 117 video, other values a plain
 * file), full path and file name. A folder keeps its loaded children until onDestroy.
 */
public class FileObject {
    private int type;
    private String path;
    private String name;
    /**
     * Null means not loaded yet, or released by onDestroy.
     */
    private ArrayList<FileObject> listChildObjects;

    public FileObject(int type, String path, String name) {
        this.type = type;
        this.path = path;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public ArrayList<FileObject> getListChildObjects() {
        return listChildObjects;
    }

    /**
     * The list is kept as given, not copied.
     */
    public void setListChildObjects(ArrayList<FileObject> listChildObjects) {
        this.listChildObjects = listChildObjects;
    }

    /**
     * Drops the cached children (and theirs), so the folder is loaded again on the next visit.
     */
    public void onDestroy() {
        if (listChildObjects != null) {
            // Recurses first, so releasing a folder releases its whole loaded tree.
            for (FileObject child : listChildObjects) {
                child.onDestroy();
            }
            listChildObjects.clear();
            listChildObjects = null;
        }
    }
}
