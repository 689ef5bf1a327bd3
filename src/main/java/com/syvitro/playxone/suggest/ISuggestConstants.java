/*
 * Holds numeric suggestion type codes, record thresholds and SQL templates that rank rows by how
 * often they were selected.
 */
package com.syvitro.playxone.suggest;

public interface ISuggestConstants {
    public static final int TYPE_SUGGEST_GENRE = 17; //Đề nghị theo thể loại
    public static final int TYPE_SUGGEST_NEWEST = 20; //Đề nghị mới nhất
    public static final int TYPE_SUGGEST_FAVORITE= 21; //Đề nghị yêu thích
    public static final int TYPE_SUGGEST_AI = 22; //Đề nghị thông minh
    public static final int TYPE_SUGGEST_NEWEST_FROM_SERVER = 23; //Đề nghị mới nhất từ Server
    public static final int MIN_RECORD_TO_SUGGEST = 20;
    public static final int MAX_SUGGEST_SONG_FOR_SINGER = 20;
    /**
     * Each query groups karaoke_values rows for one event_id by bonus_id or genreid, orders the
     * groups by count descending and returns that count as SelectedNumber. %1$s is a String.format
     * argument for LIMIT, so formatting with 10 yields LIMIT 10.
     */
    static final String QUERY_MOST_SELECTED_SINGERS = "SELECT * , count([karaoke_values].[bonus_id]) as SelectedNumber FROM [karaoke_values] WHERE [karaoke_values].[event_id]=\"2\" GROUP BY [karaoke_values].[bonus_id] ORDER BY count([karaoke_values].[bonus_id]) DESC LIMIT %1$s";
    /**
     * The genre queries also filter on type and drop rows whose genreid is -1; this variant
     * excludes genreid 16 as well.
     */
    static final String QUERY_MOST_SELECTED_SINGERS_GENRES = "SELECT *, count([karaoke_values].[genreid]) as SelectedNumber FROM [karaoke_values] WHERE [karaoke_values].[event_id]=\"2\" and [karaoke_values].type=\"-2\" and [karaoke_values].[genreid]!=\"-1\" and [karaoke_values].[genreid]!=\"16\" GROUP BY [karaoke_values].[genreid] ORDER BY count([karaoke_values].[genreid]) DESC LIMIT %1$s";
    static final String QUERY_MOST_SELECTED_SONGS = "Select * , count([karaoke_values].[bonus_id]) as SelectedNumber FROM [karaoke_values] WHERE [karaoke_values].[event_id]=\"1\" GROUP BY [karaoke_values].[bonus_id] ORDER BY count([karaoke_values].[bonus_id]) DESC LIMIT %1$s";
    static final String QUERY_MOST_SELECTED_SONG_GENRES = "SELECT *, count([karaoke_values].[genreid]) as SelectedNumber FROM [karaoke_values] WHERE [karaoke_values].[event_id]=\"1\" and [karaoke_values].type=\"-1\" and [karaoke_values].[genreid]!=\"-1\" GROUP BY [karaoke_values].[genreid] ORDER BY count([karaoke_values].[genreid]) DESC LIMIT %1$s";

}
