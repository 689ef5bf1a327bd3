/*
 * Integer codes for commands, key presses, speech callbacks, settings options and error states,
 * shared as interface constants. Several numbers repeat across groups (1, 3 and 7 each appear more
 * than once), so a value has meaning only together with the group it is read in.
 */
package com.syvitro.playxone.constants;

import android.view.KeyEvent;

public interface ICommandConstants {
    int COMMAND_SELECT_SONG = 3;
    int COMMAND_INSERT_SONG_FROM_USB = 28;
    int COMMAND_INSERT_SONG = 4;
    int COMMAND_SELECT_SONG_FROM_USB = 29;
    int COMMAND_SEARCH_TEXT = 73;
    int COMMAND_NEXT_TRACK = 87;
    int COMMAND_DELETE_SONG = 7;
    int COMMAND_SWITCH_TRACK = 86;
    /**
     * These commands reuse Android KeyEvent codes, so a raw key code can be compared to a command
     * directly; likewise 86, 87 and 88 above equal KEYCODE_MEDIA_STOP, KEYCODE_MEDIA_NEXT and
     * KEYCODE_MEDIA_PREVIOUS.
     */
    int COMMAND_ENTER_TRACK = KeyEvent.KEYCODE_ENTER;
    int COMMAND_MENU_TRACK = KeyEvent.KEYCODE_MENU;
    int COMMAND_ESCAPE_TRACK = KeyEvent.KEYCODE_ESCAPE;
    int COMMAND_SEARCH_TRACK = KeyEvent.KEYCODE_SEARCH;
    int COMMAND_DPAD_DOWN_TRACK = KeyEvent.KEYCODE_DPAD_DOWN;
    /**
     * Unlike its neighbours this is the literal 105, not KeyEvent.KEYCODE_DPAD_UP (19), so it
     * matches key code 105.
     */
    int COMMAND_DPAD_UP_TRACK= 105;
    int COMMAND_DPAD_RIGHT_TRACK = KeyEvent.KEYCODE_DPAD_RIGHT;
    int COMMAND_DPAD_LEFT_TRACK = KeyEvent.KEYCODE_DPAD_LEFT;
    int COMMAND_PLAY_STATE_TRACK = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;

    /**
     * The speech-related codes occupy 300 to 309 and stay clear of every other value in this
     * interface.
     */
    int COMMAND_ON_END_OF_SPEECH = 304;
    int COMMAND_ON_RMS_CHANGED = 302;
    int COMMAND_BACK_FILE = 25;
    int COMMAND_ON_BEGINNING_OF_SPEECH = 301;
    int COMMAND_ON_OFF_SCREEN = 989;
    int COMMAND_INCREASING_PITCH = 214;
    int COMMAND_DECREASING_PITCH = 215;


    int ACTION_PLAY_RECORDER = 0;
    int ACTION_DELETEL_FILE = 1;
    int COMMAND_SYNC_DATA = 1;
    int COMMAND_ON_READY_FOR_SPEECH = 300;

    int COMMAND_DOWNLOAD_SONG = 5;
    int COMMAND_CHECK_SYNCHONIZE_DB = 2;
    int COMMAND_CHECK_SYNCHONIZE_ZIP_DB = 98;
    int COMMAND_BANNED_SONGS = 89;

    String GET_HISTORY = "GET_HISTORY";



    int COMMAND_LOAD_PATH_USB = 19;

    int COMMAND_STATE_SELECTED_SONG = 6;
    int COMMAND_REPLAY_TRACK = 88;

    int COMMAND_ON_RESULTS = 306;
    int COMMAND_ON_PARTIAL_RESULTS = 307;
    int COMMAND_ON_BUFFER_RECEIVED = 303;
    int COMMAND_STOP_ANIMATION = 309;

    int COMMAND_VOLUME_UP = 9;
    int COMMAND_VOLUME_DOWN = 10;

    // select priority favorite song
    int COMMAND_SELECT_FAVORITE_SONG = 8;

    // command update apps youtube
    int COMMAND_UPDATE_APPS_YOUTUBE = 0xc5;

    /**
     * The values 1 to 7 that follow reuse numbers of other commands, so they can only be decoded
     * after 99 has identified a settings message.
     */
    int COMMAND_KTV_SETTING = 99;
    int COMMAND_KTV_SETTING_AUTO_NEXT = 3;
    int COMMAND_KTV_SETTING_SCORE_MODE= 2;
    int COMMAND_KTV_SETTING_CHANGE_BOX_NAME = 1;
    int COMMAND_KTV_SETTING_INFORMATION = 4;
    int COMMAND_KTV_SETTING_WARRANTY = 5;
    int COMMAND_KTV_SETTING_CAPACITY = 6;
    int COMMAND_KTV_SETTING_CHANGE_PASS_HOTSPOT = 7;

    int COMMAND_ON_EVENT = 308;
    int COMMAND_ON_ERROR = 305;
    int COMMAND_BOX_ERROR = 60;
    /**
     * TYPE_OFF and ERROR_LOADING are both -1, so the two cannot be told apart without knowing
     * which field holds them.
     */
    int TYPE_OFF = -1;
    int TYPE_ON = 1;
    int ERROR_LOADING = -1;
    int ERROR_NO_DATA = -2;
    int ERROR_SELECTED = -3;
    int ERROR_LIMITED = -4;
}
