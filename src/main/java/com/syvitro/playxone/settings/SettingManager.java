/*
 * Stores and reads app settings as key/value entries in Android shared preferences. Almost every
 * getter/setter pair goes through saveSetting and getSetting on the default preferences, which
 * store booleans and most numbers as text and convert them back with parseBoolean, parseInt or
 * parseLong. A few counters and durations go through saveInt/getInt instead, and the image domain
 * goes through the SharedPreferenceHelper singleton. Apart from the TAG constant, the class holds
 * no state: each call fetches the preferences from the Context passed in, so a getter returns its
 * default until the matching setter has run. It also offers a running-service check through
 * ActivityManager.
 */
package com.syvitro.playxone.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.util.SharedPreferenceHelper;

public class SettingManager implements ISyrevioConstants {
    public static final String TAG = SettingManager.class.getSimpleName();

    /**
     * Every String, boolean and text-encoded numeric setter ends up here after turning its value
     * into text. The key and the value are passed through unchanged.
     */
    public static void saveSetting(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is persisted before the method returns, and
        // the calling thread waits for that write on every setter call.
        editor.commit();
    }

    /**
     * Reads through SharedPreferenceHelper instead of getSetting, so no Context is needed. A
     * missing "domain_image" entry yields the built-in base address.
     */
    public static String getDomainImage() {
        return SharedPreferenceHelper.getInstance().getString("domain_image",
                "http://s3south.storage.com.vn/");
    }

    /**
     * Must use the same "domain_image" key string as getDomainImage, or the getter keeps returning
     * its default.
     */
    public static void setDomainImage(String value) {
        SharedPreferenceHelper.getInstance().putString("domain_image", value);
    }

    //GET SETTING FROM SHARE PREFERENCE
    public static String getSetting(Context context, String key, String value) {
        // The third parameter is only the fallback returned when key is absent; nothing is
        // written. Reading a key stored by saveInt through this String lookup makes
        // SharedPreferences throw ClassCastException, so int keys and text keys must not be mixed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String settingValue = prefs.getString(key, value);
        return settingValue;
    }

    /**
     * Stores a native int rather than text. Keys written here (count_next_song, duration_ads_idle,
     * duration_ads_soundcloud) must be read back only with getInt.
     */
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns value when the key is missing. A key that holds a string, for example one written by
     * saveSetting, makes getInt throw ClassCastException.
     */
    public static int getInt(Context context, String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int settingValue = prefs.getInt(key, value);
        return settingValue;
    }

    /**
     * Boolean flags are saved as the text "true" or "false" via String.valueOf and decoded with
     * Boolean.parseBoolean. That call yields true only for a case-insensitive "true", so any other
     * stored text reads back as false.
     */
    public static void setShowHelp(Context context, boolean show) {
        saveSetting(context, "show_help", String.valueOf(show));
    }

    public static boolean hasShowHelp(Context context) {
        // With no entry, the default text "false" is parsed, so help counts as not shown until
        // setShowHelp(context, true) has been called.
        String show_help = getSetting(context, "show_help", String.valueOf(false));
        return Boolean.parseBoolean(show_help);
    }

    public static void setDisableScanner(Context context, boolean show) {
        saveSetting(context, "disable_scanner", String.valueOf(show));
    }

    /**
     * The local is named show_help but holds the "disable_scanner" entry; when unset it reads
     * false.
     */
    public static boolean hasDisableScanner(Context context) {
        String show_help = getSetting(context, "disable_scanner", String.valueOf(false));
        return Boolean.parseBoolean(show_help);
    }

    public static void setJustDownload(Context context, boolean ok) {
        saveSetting(context, "key_just_download", String.valueOf(ok));
    }

    public static boolean hasJustDownload(Context context) {
        String show_help = getSetting(context, "key_just_download", String.valueOf(false));
        return Boolean.parseBoolean(show_help);
    }

    /**
     * The flag is stored under "update_app1095" whatever the method name says. Renaming the key
     * would make every device read false again, because the getter falls back to "false".
     */
    public static void setCheckUpdateV1091(Context context, boolean ok) {
        saveSetting(context, "update_app1095", String.valueOf(ok));
    }

    public static boolean hasCheckUpdateV1091(Context context) {
        String show_help = getSetting(context, "update_app1095", String.valueOf(false));
        return Boolean.parseBoolean(show_help);
    }

    /**
     * This setter and getCheckFFMPEG share the key "update_app_lib145678"; changing it on one side
     * only breaks the pairing.
     */
    public static void setCheckFFMPEG(Context context, boolean ok) {
        saveSetting(context, "update_app_lib145678", String.valueOf(ok));
    }

    public static boolean getCheckFFMPEG(Context context) {
        String show_help = getSetting(context, "update_app_lib145678", String.valueOf(false));
        return Boolean.parseBoolean(show_help);
    }

    public static void setUpdateOldCrypt(Context context, boolean ok) {
        saveSetting(context, "update_old_crypt3", String.valueOf(ok));
    }

    public static boolean getUpdateOldCrypt(Context context) {
        String show_help = getSetting(context, "update_old_crypt3", String.valueOf(false));
        return Boolean.parseBoolean(show_help);
    }

    public static void setDeviceId(Context context, String id) {
        saveSetting(context, "device_id", id);
    }

    /**
     * Returns "" when no id has been saved, so callers cannot tell an unset id from an id that was
     * saved as empty.
     */
    public static String getDeviceId(Context context) {
        return getSetting(context, "device_id", "");
    }

    /**
     * The int is stored as decimal text, for example 2 becomes "2", and getTypeNetwork parses it
     * back.
     */
    public static void setTypeNetwork(Context context, int id) {
        saveSetting(context, "type_network", String.valueOf(id));
    }

    public static int getTypeNetwork(Context context) {
        String type = getSetting(context, "type_network", "0");
        // Integer.parseInt on the default "0" gives 0 when unset. Non-numeric text under this key
        // throws NumberFormatException.
        return Integer.parseInt(type);
    }

    public static void setInitSoundTouch(Context context, boolean ok) {
        saveSetting(context, "init_soundtouch", String.valueOf(ok));
    }

    public static boolean hasInitSoundTouch(Context context) {
        String show_help = getSetting(context, "init_soundtouch", String.valueOf(false));
        return Boolean.parseBoolean(show_help);
    }

    /**
     * String.valueOf on a null id stores the literal text "null", so getMainDirectory would then
     * return "null" rather than "".
     */
    public static void setMainDirectory(Context context, String id) {
        saveSetting(context, "main_folder", String.valueOf(id));
    }

    public static String getMainDirectory(Context context) {
        return getSetting(context, "main_folder", "");
    }

    public static void setRestartBox(Context context, boolean ok) {
        saveSetting(context, "restart_box", String.valueOf(ok));
    }

    public static boolean getRestartBox(Context context) {
        String show_help = getSetting(context, "restart_box", String.valueOf(false));
        return Boolean.parseBoolean(show_help);
    }

    /**
     * Unlike setMainDirectory, the argument is passed straight to saveSetting without
     * String.valueOf.
     */
    public static void setName(Context context, String id) {
        saveSetting(context, "name", id);
    }

    public static String getName(Context context) {
        return getSetting(context, "name", "");
    }

    public static void setEmail(Context context, String id) {
        saveSetting(context, "email", id);
    }

    public static String getEmail(Context context) {
        return getSetting(context, "email", "");
    }

    public static void setAvatar(Context context, String id) {
        saveSetting(context, "avatar", id);
    }

    public static String getAvatar(Context context) {
        return getSetting(context, "avatar", "");
    }

    public static void setAccessToken(Context context, String id) {
        saveSetting(context, "access_token", id);
    }

    /**
     * Reads back whatever setAccessToken last stored, or "" when unset or after onLogout.
     */
    public static String getAccessToken(Context context) {
        return getSetting(context, "access_token", "");
    }

    public static void setLanguageCode(Context context, String id) {
        saveSetting(context, "lanCode", id);
    }

    public static String getLanguageCode(Context context) {
        // Falls back to the code "VI" when no language has been saved.
        return getSetting(context, "lanCode", "VI");
    }

    public static void setPhoneNumber(Context context, String id) {
        saveSetting(context, "phone", id);
    }

    public static String getPhoneNumber(Context context) {
        return getSetting(context, "phone", "");
    }

    public static void setBoxName(Context context, String boxname) {
        saveSetting(context, "box_name1", boxname);
    }

    public static String getBoxName(Context context) {
        // The name is kept under "box_name1", and "PlayX" is returned until a name is saved.
        return getSetting(context, "box_name1", "PlayX");
    }

    public static void setEnableHotSpot(Context context, boolean enableHotspot) {
        saveSetting(context, "sp_hostport_auto", String.valueOf(enableHotspot));
    }

    /**
     * The hotspot auto-enable flag defaults to false.
     */
    public static boolean getEnableHotSpot(Context context) {
        String show_help = getSetting(context, "sp_hostport_auto", String.valueOf(false));
        boolean hotspot_play = Boolean.parseBoolean(show_help);
        return hotspot_play;
    }

    public static void setEnableGPS(Context context, boolean enableGPSPlay) {
        saveSetting(context, "auto_turn_on_gps123", String.valueOf(enableGPSPlay));
    }

    /**
     * The GPS flag is stored under "auto_turn_on_gps123" and reads false until it is set.
     */
    public static boolean getEnableGPS(Context context) {
        String gps_auto = getSetting(context, "auto_turn_on_gps123", String.valueOf(false));
        boolean enableGPSPlay = Boolean.parseBoolean(gps_auto);
        return enableGPSPlay;
    }

    public static void setBoxActive(Context context, boolean activeBox) {
        saveSetting(context, "box_active", String.valueOf(activeBox));
    }

    /**
     * The variable names refer to GPS, but this reads the "box_active" entry; when unset it is
     * false.
     */
    public static boolean getBoxActive(Context context) {
        String gps_auto = getSetting(context, "box_active", String.valueOf(false));
        boolean enableGPSPlay = Boolean.parseBoolean(gps_auto);
        return enableGPSPlay;
    }

    public static void setPassHotspot(Context context, String passHotspot) {
        saveSetting(context, "sp_pass_hostport", passHotspot);
    }

    public static String getPassHotspot(Context context) {
        return getSetting(context, "sp_pass_hostport", "YOUR_HOTSPOT_PASSWORD");
    }

    public static void setNameHotspot(Context context, String nameHotspot) {
        saveSetting(context, "sp_name_hostport", nameHotspot);
    }

    /**
     * Returns "" when no hotspot name has been stored.
     */
    public static String getNameHotspot(Context context) {
        return getSetting(context, "sp_name_hostport", "");
    }

    public static void setCountTimeSuggestNewest(Context context, int countTimeSuggest) {
        saveSetting(context, "sp_count_time", String.valueOf(countTimeSuggest));
    }

    /**
     * The counter is kept as text. Unset parses "0" to 0, for example, and a saved 3 round-trips
     * as "3" and then 3.
     */
    public static int getCountTimeSuggestNewest(Context context) {
        String timeSuggest = getSetting(context, "sp_count_time", "0");
        int time = Integer.parseInt(timeSuggest);
        return time;
    }

    public static void setCurrentIdNewestSong(Context context, String currentIdNewestSong) {
        saveSetting(context, "sp_id_newest", currentIdNewestSong);
    }

    public static String getCurrentIdNewestSong(Context context) {
        // The newest-song id stays a String; when unset it is the text "0", not the int 0.
        return getSetting(context, "sp_id_newest", "0");
    }

    public static void setIndexSuggest(Context context, int indexSong) {
        saveSetting(context, "sp_index_suggest", String.valueOf(indexSong));
    }

    /**
     * The index is parsed with Integer.parseInt, so a non-numeric stored value throws
     * NumberFormatException.
     */
    public static int getIndexSuggest(Context context) {
        String timeSuggest = getSetting(context, "sp_index_suggest", "0");
        int time = Integer.parseInt(timeSuggest);
        return time;
    }

    public static void setScoreEnable(Context context, boolean showScore) {
        saveSetting(context, "sp_score_enable", String.valueOf(showScore));
    }

    public static boolean getScoreEnable(Context context) {
        // Unlike most flags here, the default is "true": scoring counts as enabled until
        // setScoreEnable(context, false) stores "false".
        String enable = getSetting(context, "sp_score_enable", "true");
        return Boolean.parseBoolean(enable);
    }

    public static void setKeyFixApp(Context context, boolean fixapp) {
        saveSetting(context, "key_fix_app", String.valueOf(fixapp));
    }

    public static boolean getKeyFixApp(Context context) {
        // This reads false until setKeyFixApp stores true.
        return Boolean.parseBoolean(getSetting(context, "key_fix_app", String.valueOf(false)));
    }

    public static void setMountAll(Context context, boolean fixapp) {
        saveSetting(context, "mount_all", String.valueOf(fixapp));
    }

    public static boolean getMountAll(Context context) {
        // The mount-all flag defaults to false.
        return Boolean.parseBoolean(getSetting(context, "mount_all", String.valueOf(false)));
    }

    public static void setKeyDirectory(Context context, String id) {
        saveSetting(context, "key_folder", String.valueOf(id));
    }

    public static String getKeyDirectory(Context context) {
        return getSetting(context, "key_folder", "");
    }

    /**
     * Auto-next defaults to true, since String.valueOf(true) gives "true" when nothing is stored.
     */
    public static boolean getAutoNextSong(Context context) {
        return Boolean.parseBoolean(getSetting(context, "autoNext", String.valueOf(true)));
    }

    public static void setAutoNextSong(Context context, boolean fixapp) {
        saveSetting(context, "autoNext", String.valueOf(fixapp));
    }

    public static void setUpNext(Context context, int id) {
        saveSetting(context, "up_next", String.valueOf(id));
    }

    public static int getUpNext(Context context) {
        // Unset reads the text "10", which parses to 10; a stored "7" returns 7.
        String time = getSetting(context, "up_next", "10");
        int up_next = Integer.parseInt(time);
        return up_next;
    }

    /**
     * Overwrites email, access token and name with "" instead of removing them, which reads the
     * same as the getters' "" defaults. The avatar, phone, "key_token" and device id entries keep
     * their values. Each of the three setters commits separately.
     */
    public static void onLogout(Context context) {
        setEmail(context, "");
        setAccessToken(context, "");
        setName(context, "");
    }

    public static void setStartUpNext(Context context, boolean id) {
        saveSetting(context, "key_is_start_up_next", String.valueOf(id));
    }

    public static boolean getStartUpNext(Context context) {
        return Boolean.parseBoolean(getSetting(context, "key_is_start_up_next", String.valueOf(false)));
    }

    /**
     * String.valueOf turns a null pin into the text "null", which getPinCode would then return
     * instead of "".
     */
    public static void setPinCode(Context context, String pin) {
        saveSetting(context, "key_is_pin_code", String.valueOf(pin));
    }

    public static String getPinCode(Context context) {
        return getSetting(context, "key_is_pin_code", "");
    }

    public static void setEnableGetLinkStreamYoutube(Context context, boolean checked) {
        saveSetting(context, "link_stream_youtube_extrator", String.valueOf(checked));
    }

    /**
     * The stream-link flag defaults to false.
     */
    public static boolean getEnableGetLinkStreamYoutube(Context context) {
        return Boolean.parseBoolean(getSetting(context, "link_stream_youtube_extrator", String.valueOf(false)));
    }

    public static void setEnableServerSyrevioYoutube(Context context, boolean checked) {
        saveSetting(context, "server_syrevio_stream_youtube", String.valueOf(checked));
    }

    public static boolean getEnableServerSyrevioYoutube(Context context) {
        return Boolean.parseBoolean(getSetting(context, "server_syrevio_stream_youtube", String.valueOf(false)));
    }

    public static boolean isShowYoutubeApp(Context context) {
        return Boolean.parseBoolean(getSetting(context, "key_show_youtube_appr", String.valueOf(false)));
    }

    public static void setShowYoutubeApp(Context context, boolean show) {
        saveSetting(context, "key_show_youtube_appr", String.valueOf(show));
    }

    public static void setKeyYoutube(Context context, String key) {
        saveSetting(context, "key_youtube", key);
    }

    public static String getKeyYoutube(Context context) {
        // Returns the fixed default text until setKeyYoutube saves a key.
        return getSetting(context, "key_youtube", "YOUR_YOUTUBE_API_KEY");
    }

    public static boolean isYoutubePlayerDevice(Context context) {
        // The YouTube-player-device flag is one of the few defaulting to "true".
        return Boolean.parseBoolean(getSetting(context, "key_youtube_player_device", "true"));
    }

    public static void setIsYoutubePlayerDevice(Context context, boolean enable) {
        saveSetting(context, "key_youtube_player_device", String.valueOf(enable));
    }

    public static void setKeySoundCloud(Context context, String key) {
        saveSetting(context, "key_soundcloud", key);
    }

    public static String getKeySoundCloud(Context context) {
        return getSetting(context, "key_soundcloud", "YOUR_SOUNDCLOUD_CLIENT_ID");
    }

    public static void setAllowAds(Context context, boolean allowAds) {
        saveSetting(context, "hasAds", String.valueOf(allowAds));
    }

    /**
     * This defaults to the text "false", so ads stay off until setAllowAds(context, true) is
     * called.
     */
    public static boolean getAllowAds(Context context) {
        return Boolean.parseBoolean(getSetting(context, "hasAds", "false"));
    }

    public static void setAllowYoutube(Context context, boolean allowYoutube) {
        saveSetting(context, "key_allow_youtube", String.valueOf(allowYoutube));
    }

    public static boolean getAllowYoutube(Context context) {
        // The YouTube permission defaults to "false", the same way as ads and SoundCloud.
        return Boolean.parseBoolean(getSetting(context, "key_allow_youtube", "false"));
    }

    public static void setAllowSoundCloud(Context context, boolean allowSoundCloud) {
        saveSetting(context, "key_allow_soundcloud", String.valueOf(allowSoundCloud));
    }

    public static boolean getAllowSoundCloud(Context context) {
        return Boolean.parseBoolean(getSetting(context, "key_allow_soundcloud", "false"));
    }

    /**
     * Stored through saveInt rather than as text, so "count_next_song" must be read only through
     * getInt.
     */
    public static void setCountNextSong(Context context, int countNextSong) {
        saveInt(context, "count_next_song", countNextSong);
    }

    public static int getCountNextSong(Context context) {
        // Returns 4 when nothing has been saved.
        return getInt(context, "count_next_song", 4);
    }

    public static void setDurationAdsIdle(Context context, int durationAdsIdle) {
        saveInt(context, "duration_ads_idle", durationAdsIdle);
    }

    /**
     * Returns 15 when no idle-ads duration has been stored.
     */
    public static int getDurationAdsIdle(Context context) {
        return getInt(context, "duration_ads_idle", 15);
    }

    /**
     * Writes "enable_ads_banner", which is read by getEnableAdsBanner further down, past the
     * SoundCloud pair.
     */
    public static void setEnableAdsBanner(Context context, boolean enableAdsBanner) {
        saveSetting(context, "enable_ads_banner", String.valueOf(enableAdsBanner));
    }

    /**
     * Reads "enable_ads_soundcloud", which the setter below writes; it defaults to false.
     */
    public static boolean getEnableAdsSongSoundCloud(Context context) {
        return Boolean.parseBoolean(getSetting(context, "enable_ads_soundcloud", "false"));
    }

    public static void setEnableAdsSongSoundCloud(Context context, boolean enableAdsBanner) {
        saveSetting(context, "enable_ads_soundcloud", String.valueOf(enableAdsBanner));
    }

    public static void setDurationAdsSoundCloud(Context context, int durationAdsIdle) {
        saveInt(context, "duration_ads_soundcloud", durationAdsIdle);
    }

    public static int getDurationAdsSoundCloud(Context context) {
        // Returns 30 when unset; the value is stored as an int.
        return getInt(context, "duration_ads_soundcloud", 30);
    }

    public static boolean getEnableAdsBanner(Context context) {
        return Boolean.parseBoolean(getSetting(context, "enable_ads_banner", "false"));
    }

    public static void setEnableAdsIdle(Context context, boolean enableAdsIdle) {
        saveSetting(context, "enable_ads_idle", String.valueOf(enableAdsIdle));
    }

    /**
     * The idle-ads flag defaults to false.
     */
    public static boolean getEnableAdsIdle(Context context) {
        return Boolean.parseBoolean(getSetting(context, "enable_ads_idle", "false"));
    }

    public static void setSecondSongBanner(Context context, String secondSongBanner) {
        saveSetting(context, "second_banner", secondSongBanner);
    }

    public static String getSecondSongBanner(Context context) {
        // Returns a comma-separated list as one string. With nothing stored, callers get the
        // seven-entry text "5,25,45,65,85,105,125" and must split and parse it themselves.
        return getSetting(context, "second_banner", "5,25,45,65,85,105,125");
    }

    public static void setVolumeAds(Context context, String volume) {
        saveSetting(context, "key_volume_ads", volume);
    }

    public static String getVolumeAds(Context context) {
        // The volume is kept and returned as text, defaulting to "20"; no parsing happens here, so
        // callers convert it.
        return getSetting(context, "key_volume_ads", "20");
    }

    public static void setSafeSearch(Context context, String value) {
        saveSetting(context, "key_safe_search", value);
    }

    public static String getSafeSearch(Context context) {
        // The safe-search level is free text defaulting to "moderate"; the setter does not
        // validate it.
        return getSetting(context, "key_safe_search", "moderate");
    }

    public static void setUseAssistantOnline(Context context, boolean use) {
        saveSetting(context, "use_assistant_online", String.valueOf(use));
    }

    public static boolean getUseAssistantOnline(Context context) {
        // Online assistant use defaults to true.
        return Boolean.parseBoolean(getSetting(context, "use_assistant_online", String.valueOf(true)));
    }

    public static int getTimeSpeedComplete(Context context) {
        // The default 18000 is turned into text with String.valueOf and parsed back, so unset
        // returns 18000. A stored non-numeric value throws NumberFormatException.
        String timeSpeedComplete = SettingManager.getSetting(context, "time_complete", String.valueOf(18000));
        return Integer.parseInt(timeSpeedComplete);
    }

    public static void setTimeSpeedComplete(Context context, int timeSpeedComplete) {
        saveSetting(context, "time_complete", String.valueOf(timeSpeedComplete));
    }

    public static int getTimeSpeedMinimum(Context context) {
        // This follows the same text round trip as getTimeSpeedComplete; unset returns 90000.
        String minimum = SettingManager.getSetting(context, "time_minimum", String.valueOf(90000));
        return Integer.parseInt(minimum);
    }

    public static void setTimeSpeedMinimum(Context context, int timeSpeedMinimum) {
        saveSetting(context, "time_minimum", String.valueOf(timeSpeedMinimum));
    }

    public static int getTimeSpeedPossibly(Context context) {
        // Unset returns 120000, parsed from the String.valueOf default.
        String possibly = SettingManager.getSetting(context, "time_possibly", String.valueOf(120000));
        return Integer.parseInt(possibly);
    }

    public static void setTimeSpeedPossibly(Context context, int possibly) {
        saveSetting(context, "time_possibly", String.valueOf(possibly));
    }

    public static void setToken(Context context, String token) {
        saveSetting(context, "key_token", token);
    }

    public static String getToken(Context context) {
        return getSetting(context, "key_token", "");
    }

    /**
     * The long is stored as decimal text, so it keeps its full range when parsed back by
     * getTimeOutAut.
     */
    public static void setTimeOutAut(Context context, long time) {
        saveSetting(context, "time_out_token", String.valueOf(time));
    }

    /**
     * Parsed with Long.parseLong; unset gives 60.
     */
    public static long getTimeOutAut(Context context) {
        return Long.parseLong(getSetting(context, "time_out_token", "60"));
    }

    public static void setPinShow(Context context, boolean show) {
        saveSetting(context, "key_is_pin_code_show", String.valueOf(show));
    }

    public static boolean getPinShow(Context context) {
        // PIN display defaults to true, so it stays on until setPinShow(context, false) is called.
        return Boolean.parseBoolean(getSetting(context, "key_is_pin_code_show", "true"));
    }

    /**
     * Walks the list from ActivityManager.getRunningServices, passing Integer.MAX_VALUE so the
     * list is not capped, and compares each entry's component class name with
     * serviceClass.getName(). Returns true at the first match and false when nothing matches or
     * the list is empty.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // getName() gives the fully qualified name, so same-named service classes in different
            // packages are not mistaken for each other.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
