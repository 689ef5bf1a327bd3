/*
 * Gson model for one page of a song listing: the page count, the current page index, the total
 * song count and the songs on this page. Every field is marked @Expose, so it is also read and
 * written when Gson is set to require that annotation.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetNewestSongObject {
    @Expose
    @SerializedName("pageTotal")
    private int totalPage;
    @Expose
    @SerializedName("pageIndex")
    private int pageIndex;
    @Expose
    @SerializedName("total")
    private int totalSong;

    @Expose
    @SerializedName("songs")
    private ArrayList<SongObject> listSongObjects;

    public int getTotalSong() {
        return totalSong;
    }

    public void setTotalSong(int totalSong) {
        this.totalSong = totalSong;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public ArrayList<SongObject> getListSongObjects() {
        return listSongObjects;
    }

    public void setListSongObjects(ArrayList<SongObject> listSongObjects) {
        this.listSongObjects = listSongObjects;
    }

    public boolean isAllowUpNext() {
        // True only for a 1-based index within range, e.g. page 3 of 3 passes, while page 0, or
        // page 4 of 3, fails.
        return pageIndex > 0 && totalPage > 0 && pageIndex <= totalPage;
    }
}
