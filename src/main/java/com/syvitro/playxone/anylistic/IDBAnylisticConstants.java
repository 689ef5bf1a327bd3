/*
 * Shared constants for the analytics event store: the database file and table names, integer and
 * string event codes, event group names, two sentinel numbers, a batch delete statement and a
 * storage cap. Anything that implements or references this interface reads these values instead of
 * repeating the literals.
 */
package com.syvitro.playxone.anylistic;

public interface IDBAnylisticConstants {
    public static final String SYREVIO_ANLYLISTIC_DB = "syrevio_playxone_anlylistics.db";
    public static final String TABLE_EVENT_VALUE = "karaoke_values";
    public static final int VALUE_ERROR = -100000;
    public static final int NO_TIME_START = -1;
    /**
     * The integer event codes are not contiguous: 1, 2 and then 7, so they cannot be used as
     * indexes into a dense array.
     */
    public static final int EVENT_SELECTED_SONG = 1;
    public static final int EVENT_SELECTED_SINGER = 2;
    public static final int EVENT_NEXT_SONG = 7;
    public static final String GROUP_SONG_SELECTION_RELATED = "GROUP_SONG_SELECTION_RELATED";
    public static final String GROUP_HEARTBEAT = "GROUP_HEARTBEAT";
    public static final String GROUP_CURRENT_SONG = "GROUP_CURRENT_SONG";
    public static final String GROUP_UI_RELATED = "GROUP_UI_RELATED";

    /**
     * The subquery picks at most 1000 event_id values and has no ORDER BY, so which rows go is up
     * to SQLite's scan order; any rows sharing one of those ids are removed as well.
     */
    public static final String DELETE_QUERY = "DELETE FROM karaoke_values WHERE karaoke_values.event_id  in (SELECT karaoke_values.event_id FROM karaoke_values LIMIT 1000);";
    /**
     * EVENT
     */
    public static final String EVENT_APP_START = "EVENT_APP_START";

    // song search related
    public static final String EVENT_SEARCH_SELECTED = "EVENT_SEARCH_SELECTED";
    public static final String EVENT_SEARCH_SUCCESSFULL = "EVENT_SEARCH_SUCCESSFULL";
    public static final String EVENT_SONG_PLAY = "EVENT_SONG_PLAY";
    public static final String EVENT_SONG_PAUSE = "EVENT_SONG_PAUSE";
    public static final String EVENT_SONG_UNPAUSE = "EVENT_SONG_UNPAUSE";
    public static final String EVENT_SONG_SKIP = "EVENT_SONG_SKIP";
    public static final String EVENT_SONG_FINISHED = "EVENT_SONG_FINISHED";
    public static final String EVENT_SONG_ADDED = "EVENT_SONG_ADDED";
    public static final String EVENT_SONG_RECOMMENDED = "EVENT_SONG_RECOMMENDED";
    public static final String EVENT_SONG_FAVORITE = "EVENT_SONG_FAVORITE";
    // sound
    public static final String EVENT_SOUND_MUTED = "EVENT_SOUND_MUTED";
    public static final String EVENT_SOUND_UNMUTED = "EVENT_SOUND_UNMUTED";

    // genre selection
    public static final String EVENT_GENRE_SELECTED = "EVENT_GENRE_SELECTED";
    public static final String EVENT_SINGER_SELECTED = "EVENT_SINGER_SELECTED";

    // playlist
    public static final String EVENT_SONG_REMOVE_FROM_PLAYLIST = "EVENT_SONG_REMOVE_FROM_PLAYLIST";
    public static final String EVENT_APP_SELECTED = "EVENT_APP_SELECTED";
    public static final String EVENT_PLAYLIST_SHOW_WHEN_PLAY = "EVENT_PLAYLIST_SHOW_WHEN_PLAY";
    public static final String EVENT_APP_FINISH = "EVENT_APP_FINISH";
    /**
     * Five times the 1000-row batch in DELETE_QUERY, so five batch deletes would cover a full
     * store of 5000 events.
     */
    public static final int MAX_EVENT_STORAGE = 5000;
}
