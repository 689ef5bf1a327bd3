package com.syvitro.playxone.constants;

import com.syvitro.playxone.R;

import java.util.Arrays;
import java.util.List;

/**
 * App tables read by name. Each name is declared here only: DBFragmentActivity also implements
 * IDBFragmentConstants and the other constant interfaces, so a second declaration would make
 * every use ambiguous.
 */
public interface ISyrevioConstants {
    /**
     * Parallel language tables, indexed by the position in R.array.list_languages. A language code
     * is also the folder name under assets/term/; a code containing "BAI" selects the Baidu voice
     * engine.
     */
    String[] LANGUAGE_CODES = {"VI", "EN", "CN_BAI"};
    /**
     * Compared with Locale.getDefault().getCountry() to pick the language on first run.
     */
    String[] COUNTRY_CODES = {"VN", "US", "CN"};
    /**
     * Speech-recognizer language tags.
     */
    String[] EXTRA_LANGUAGE_CODES_NORMAL = {"vi-VN", "en-US", "cmn-Hans-CN"};

    /**
     * Genres left out of the home genre row (16 is the duet genre).
     */
    int[] REMOVE_GENRE_IDS = {16};

    /**
     * Serial-number prefixes the box accepts, compared ignoring case.
     */
    String[] LIST_PREFIX_LICENSE = {"PXO"};

    /**
     * Wi-Fi icons by signal level 0..3 (WifiManager.calculateSignalLevel(level, 4)).
     */
    int[] WIFI_RES = {R.drawable.ic_wifi_0, R.drawable.ic_wifi_1, R.drawable.ic_wifi_2, R.drawable.ic_wifi_3};
    /**
     * Same order as WIFI_RES: index = signal level 0..3. Four entries match
     * calculateSignalLevel(level, 4).
     */
    int[] WIFI_RES_BIG = {R.drawable.ic_wifi_big_0, R.drawable.ic_wifi_big_1, R.drawable.ic_wifi_big_2,
            R.drawable.ic_wifi_big_3};

    /**
     * Apps shown with a full-card image instead of their icon; the two tables are parallel.
     */
    String[] DEFAULT_PACKAGE_NAMES = {"net.fptplay.ottbox", "com.liskovsoft.videomanager"};
    /**
     * Same length and order as DEFAULT_PACKAGE_NAMES: index 0 is net.fptplay.ottbox with
     * app_fptplay.
     */
    int[] DEFAULT_RESOURCES = {R.drawable.app_fptplay, R.drawable.app_smarttube};

    /**
     * One help page per image.
     */
    int[] HELP_IMAGES_RESOURCE = {R.drawable.help_1, R.drawable.help_2, R.drawable.help_3};

    /**
     * Settings row of the home screen; the ids are the ones KaraokeActivity.goToSetting handles
     * (36 network, 34 app manager, 32 settings, 40 help, 41 turn off). The three tables are
     * parallel.
     */
    int[] RES_SETTINGS_IDS = {36, 34, 32, 40, 41};
    /**
     * Indexed like RES_SETTINGS_IDS: index 0 is 36 with title_network and ic_connection. A new row
     * needs an entry in all three tables.
     */
    int[] RES_SETTINGS_TEXT_VIEW = {R.string.title_network, R.string.title_app_manager, R.string.title_settings,
            R.string.title_help, R.string.title_turn_off};
    int[] RES_SETTINGS_ICONS = {R.drawable.ic_connection, R.drawable.ic_setting_app, R.drawable.ic_setting,
            R.drawable.ic_help, R.drawable.ic_turn_off};

    /**
     * Keys of the Couchbase "search" view, which emits [String.valueOf(type)] for newest songs
     * (-1) and singers (-2).
     */
    List<String> QUERY_NEWEST_SONGS = Arrays.asList(String.valueOf(-1));
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. The key is the string "-2", matching what the view emits.
     */
    List<String> QUERY_NEWEST_SINGERS = Arrays.asList(String.valueOf(-2));
}
