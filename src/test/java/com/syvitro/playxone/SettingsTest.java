/*
 * Exercises each screen reached from the home screen's settings tile and checks what it saves or
 * shows. setUp starts the karaoke activity on a temporary HDD folder, waits until the home rows
 * have loaded and the activity's private isLoadingData flag is false, then clicks tile 32 to open
 * SettingActivity. Each test clicks a tile by id through the fragment's own click listener and
 * waits with runUntil for the activity it launches. Guided-step screens are driven by calling
 * onGuidedActionClicked on actions found by title; other screens are driven through views found by
 * their text. waitFor never fails on timeout, so the assertions after it decide the result.
 */
package com.syvitro.playxone;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;

import com.syvitro.playxone.dataMng.JsonParsingUtils;
import com.syvitro.playxone.dbleanback.DBRowFragments;
import com.syvitro.playxone.fragment.FragmentSettingHome;
import com.syvitro.playxone.object.SettingObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SystemSettingObject;
import com.syvitro.playxone.settings.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings screen, opened from the home screen's settings row, and the job of each tile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    /**
     * Kept so tests can check files written under the HDD folder.
     */
    private File hdd;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(true);
        // Auto-next off, as a user leaves it: no suggested song ends and puts its score on the
        // home screen, where the settings tile's click is ignored.
        SettingManager.setAutoNextSong(AppHost.app(), false);
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        KaraokeActivity karaoke = host.startKaraoke(hdd);
        assertNotNull(karaoke);
        // The home screen's rows fragment, used both to wait for the load and to click the
        // settings tile.
        DBRowFragments rows = (DBRowFragments) karaoke.getFragmentManager().findFragmentById(R.id.row_fragment);
        // The HDD's scan is done once its newest song heads the home screen; the user waits until
        // the home screen has loaded its rows (a load ending after it closed would fail).
        waitFor(() -> rows.getAdapter().size() > 0 && ((ListRow) rows.getAdapter().get(0)).getAdapter().size() > 0
                && "MOT NGAY MOI".equals(((SyrevioDataObject) ((ListRow) rows.getAdapter().get(0)).getAdapter().get(0)).getFullName()), 20000);
        host.run(2000);
        // isLoadingData is private, so it is read by reflection; an IllegalAccessException is
        // rethrown as an AssertionError so the test fails instead of looping.
        java.lang.reflect.Field loading = KaraokeActivity.class.getDeclaredField("isLoadingData");
        loading.setAccessible(true);
        waitFor(() -> {
            try {
                return !loading.getBoolean(karaoke);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 20000);
        // Tile 32 is looked up among the home rows and clicked; the settings screen must then
        // appear within 10 s.
        click(rows.getAdapter(), rows.getOnItemViewClickedListener(), 32);
        settings = host.runUntil(SettingActivity.class, 10000);
        assertNotNull(settings);
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void deviceNameIsSavedAndRenewsTheHotspotName() {
        // The hotspot is turned on first so that saving the name also renews the hotspot name,
        // which the last assertion expects to begin with the name followed by "-".
        SettingManager.setEnableHotSpot(settings, true);
        EditDeviceNameActivity edit = openTile(85, EditDeviceNameActivity.class);
        TextView field = edit.findViewById(R.id.ed_password);
        // Waits until the on-screen keyboard has a visible key labelled "k"; each character is
        // then typed by clicking the clickable view that holds its label.
        waitFor(() -> find(edit.getWindow().getDecorView(), "k") != null, 10000);
        for (char c : "karaoke1".toCharArray()) {
            find(edit.getWindow().getDecorView(), String.valueOf(c)).performClick();
            host.run(300);
        }
        String name = field.getText().toString();
        // Only containment is required, so any text already in the field may stay in front of the
        // typed name.
        assertTrue(name, name.contains("karaoke1"));
        edit.findViewById(R.id.btn_next).performClick();
        waitFor(edit::isFinishing, 15000);
        assertEquals(name, SettingManager.getBoxName(edit));
        assertTrue(SettingManager.getNameHotspot(edit), SettingManager.getNameHotspot(edit).startsWith(name + "-"));
    }

    @Test
    public void deviceNameAndHotspotPasswordRules() {
        EditDeviceNameActivity edit = openTile(85, EditDeviceNameActivity.class);
        TextView field = edit.findViewById(R.id.ed_password);
        TextView status = edit.findViewById(R.id.tv_status);
        // Each pair is an input and the status text expected right after setText, with no button
        // pressed; an empty expected status means the name is valid.
        String[][] cases = {{"", "The device name is empty"},
                {"Play X", "The device name must not contain spaces"},
                {"Play#X", "The device name must not contain special characters"},
                {"Play", "The device name needs at least 5 characters"},
                {"Play5", ""}};
        for (String[] c : cases) {
            field.setText(c[0]);
            assertEquals(c[0], c[1], status.getText().toString());
        }
        // A name with a space is still saved, with the space removed, and the screen stays open
        // rather than finishing.
        field.setText("Play X");
        edit.findViewById(R.id.btn_next).performClick();
        host.run(500);
        assertEquals("PlayX", SettingManager.getBoxName(edit));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void hotspotOnChangePasswordAndOff() {
        SettingOnOffHotspotActivity hotspot = openTile(99, SettingOnOffHotspotActivity.class);
        GuidedStepFragment steps = guided(hotspot);
        // With the hotspot off there are two actions; turning it on adds a third, the password
        // entry.
        assertEquals(2, steps.getActions().size());
        steps.onGuidedActionClicked(action(steps, "On"));
        // The generated hotspot name marks that the switch-on handling has finished.
        waitFor(() -> !SettingManager.getNameHotspot(hotspot).isEmpty(), 15000);
        assertTrue(SettingManager.getEnableHotSpot(hotspot));
        assertTrue(action(steps, "On").isChecked());
        assertEquals(3, steps.getActions().size());
        // The box has no setWifiApEnabled: the access point stays off, with its name made.
        assertTrue(SettingManager.getNameHotspot(hotspot).startsWith("PlayX-"));
        steps.onGuidedActionClicked(action(steps, "Enter a new hotspot password"));
        EditDeviceNameActivity edit = host.runUntil(EditDeviceNameActivity.class, 10000);
        TextView field = edit.findViewById(R.id.ed_password);
        field.setText("karaoke");
        // "karaoke" has 7 characters, one short of the minimum, while "karaoke2025" has 11 and is
        // saved.
        assertEquals("The password needs at least 8 characters",
                ((TextView) edit.findViewById(R.id.tv_status)).getText().toString());
        field.setText("karaoke2025");
        edit.findViewById(R.id.btn_next).performClick();
        waitFor(edit::isFinishing, 15000);
        assertEquals("karaoke2025", SettingManager.getPassHotspot(edit));
        steps.onGuidedActionClicked(action(steps, "Off"));
        host.run(500);
        assertFalse(SettingManager.getEnableHotSpot(hotspot));
        // Turning the hotspot off removes the password action again.
        assertEquals(2, steps.getActions().size());
    }

    @Test
    public void warrantyShowsTheVendorsRecord() {
        // The vendor's record is stored under this box's own serial.
        host.vendor().putWarranty(AppHost.SERIAL, "2025-01-05 10:00:00", "2027-01-05 10:00:00", "0901234567", "box@mail.example");
        CheckWarrantyActivity warranty = openTile(86, CheckWarrantyActivity.class);
        // The end date showing means the vendor's reply has been parsed and displayed.
        waitFor(() -> AppHost.texts(warranty).contains("2027-01-05"), 15000);
        assertTrue(AppHost.texts(warranty).toString(), AppHost.texts(warranty).contains("0901234567"));
        assertTrue(AppHost.texts(warranty).contains(AppHost.SERIAL));
    }

    @Test
    public void warrantyRefusesNoRecordAndAnotherBoxesRecord() {
        // No record was put for this box, so the vendor returns none.
        CheckWarrantyActivity warranty = openTile(86, CheckWarrantyActivity.class);
        waitFor(() -> AppHost.texts(warranty).contains("No warranty record for this box"), 15000);
        assertFalse(AppHost.texts(warranty).toString(), AppHost.texts(warranty).contains(AppHost.SERIAL));
        String other = "{\"status\":\"OK\",\"message\":\"\",\"data\":{\"deviceId\":\"PXO2025A0002\","
                + "\"activeDay\":\"2025-01-05 10:00:00\",\"endCSC\":\"2027-01-05 10:00:00\",\"phone\":\"0901\",\"email\":\"\"}}";
        // The parser is called directly; the two calls differ only in the device id, so that id
        // alone decides isResultOk here.
        assertFalse(JsonParsingUtils.parsingWarrantyObject(warranty, other).isResultOk());
        assertTrue(JsonParsingUtils.parsingWarrantyObject(warranty, other.replace("A0002", "a0001")).isResultOk());
    }

    @Test
    public void storageShowsTheHddAndTheDataPartition() {
        // The disks' sizes are the host's: a 500 Gb HDD with 120 Gb free, an 8 Gb data partition with 2 Gb free.
        ShadowStatFs.registerStats(SettingManager.getMainDirectory(settings), 131072000, 31457280, 31457280);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2097152, 524288, 524288);
        StorageActivity storage = openTile(87, StorageActivity.class);
        List<String> texts = AppHost.texts(storage);
        assertTrue(texts.toString(), texts.contains("Total: 500 Gb"));
        assertTrue(texts.contains("Used: 380 Gb"));
        assertTrue(texts.contains("Available: 120 Gb"));
        assertTrue(texts.contains("Total: 8 Gb"));
        assertTrue(texts.contains("Used: 6 Gb"));
    }

    @Test
    public void checkUpdateDownloadsTheNewerApkIntoTheHdd() {
        CheckUpdateActivity update = openTile(88, CheckUpdateActivity.class);
        // The download button becomes visible only once a newer version has been reported.
        waitFor(() -> update.findViewById(R.id.btn_download_sv1).getVisibility() == View.VISIBLE, 15000);
        assertTrue(AppHost.texts(update).toString(), String.join(" ", AppHost.texts(update)).contains("Version 2.0.4 is available."));
        update.findViewById(R.id.btn_download_sv1).performClick();
        waitFor(() -> AppHost.texts(update).contains("Install (server 1)"), 15000);
        // The downloaded APK is written under the HDD's updates folder, not to internal storage.
        assertTrue(new File(hdd, "updates/app-2.0.4.apk").isFile());
    }

    @Test
    public void checkUpdateComparesVersionCodes() throws Exception {
        // The box already runs the stand-in's latest version, 202504010.
        android.content.pm.PackageInfo info = AppHost.app().getPackageManager().getPackageInfo(AppHost.app().getPackageName(), 0);
        // The installed package is given the version code the update check offers, so equal codes
        // must produce the up-to-date message and a hidden button.
        info.versionCode = 202504010;
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
        CheckUpdateActivity update = openTile(88, CheckUpdateActivity.class);
        waitFor(() -> AppHost.texts(update).contains("The software is up to date"), 15000);
        assertEquals(View.GONE, update.findViewById(R.id.btn_download_sv1).getVisibility());
    }

    @Test
    public void aboutScoreAndAutoNext() {
        AboutUsActivity about = openTile(89, AboutUsActivity.class);
        assertTrue(AppHost.texts(about).toString(), AppHost.texts(about).contains("Version 2.0.3"));
        assertTrue(AppHost.texts(about).contains("1900 0000"));
        SettingScoreActivity score = openTile(96, SettingScoreActivity.class);
        // Each guided screen's fragment is looked up again for every click, so the click uses the
        // fragment that is current at that moment.
        guided(score).onGuidedActionClicked(action(guided(score), "Off"));
        assertFalse(SettingManager.getScoreEnable(score));
        SettingAutoNextActivity autoNext = openTile(131, SettingAutoNextActivity.class);
        guided(autoNext).onGuidedActionClicked(action(guided(autoNext), "On"));
        assertTrue(SettingManager.getAutoNextSong(autoNext));
        guided(autoNext).onGuidedActionClicked(action(guided(autoNext), "Off"));
        assertFalse(SettingManager.getAutoNextSong(autoNext));
    }

    @Test
    public void languageIsSavedAndAppliedToTheNextScreens() {
        LanguageSettingActivity language = openTile(97, LanguageSettingActivity.class);
        find(language.getWindow().getDecorView(), "English").performClick();
        // Picking a language reopens SettingActivity; the new instance must carry the saved code,
        // the resource locale and genre names in that language.
        SettingActivity next = host.runUntil(SettingActivity.class, 10000);
        assertNotNull(next);
        assertEquals("EN", SettingManager.getLanguageCode(next));
        assertEquals("en", next.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Pop", next.mTotalDataMng.getListGenreObjects().get(0).getName());
    }

    @Test
    public void partnerAppIsDownloadedInstalledAndJoinsTheAppRow() throws Exception {
        // What pm install does on the box: its package manager then knows FPT Play and its launcher activity.
        String fpt = "net.fptplay.ottbox";
        // The package is registered with a launcher activity in the shadow package manager, so the
        // app row can resolve it once the install command has run.
        PackageInfo info = new PackageInfo();
        info.packageName = fpt;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = fpt;
        ShadowPackageManager packages = shadowOf(settings.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(fpt, fpt + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        // The app is not on the home screen before the tile is clicked, so the later check proves
        // the tile added it.
        assertFalse(settings.mTotalDataMng.isAppExistedInHome(fpt));
        clickTile(102);
        waitFor(() -> settings.mTotalDataMng.isAppExistedInHome(fpt), 20000);
        assertTrue(settings.mTotalDataMng.isAppExistedInHome(fpt));
        // su.log is read back as text to confirm that a pm install command was issued for the APK
        // downloaded into the HDD's updates folder.
        String su = new String(Files.readAllBytes(new File("target/su.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(su.contains("pm install -r '" + new File(hdd, "updates/apk_fpt.apk").getAbsolutePath() + "'"));
    }

    @Test
    public void importDeleteAndAccountOpenTheirScreens() {
        // Only checks that each tile opens its screen.
        assertNotNull(openTile(100, ImportMusicActivity.class));
        assertNotNull(openTile(101, DeleteActivity.class));
        assertNotNull(openTile(98, UserRegisterActivity.class));
    }

    /** Clicks the settings tile as the remote's OK does and returns the screen it opens. */
    private <T extends Activity> T openTile(int id, Class<T> screen) {
        clickTile(id);
        // A null result fails with the screen's class name as the message.
        T activity = host.runUntil(screen, 10000);
        assertNotNull(screen.getSimpleName(), activity);
        return activity;
    }

    private void clickTile(int id) {
        FragmentSettingHome home = (FragmentSettingHome) settings.getFragmentManager().findFragmentById(R.id.fragment_setting_home);
        click(home.getAdapter(), home.getOnItemViewClickedListener(), id);
    }

    @SuppressWarnings("unchecked")
    private static void click(ObjectAdapter rows, BaseOnItemViewClickedListener listener, int id) {
        // Scans every row and item in order; the first SettingObject or SystemSettingObject with a
        // matching id is clicked, and no match throws.
        for (int r = 0; r < rows.size(); r++) {
            ObjectAdapter items = ((ListRow) rows.get(r)).getAdapter();
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof SettingObject && ((SettingObject) item).getId() == id
                        || item instanceof SystemSettingObject && ((SystemSettingObject) item).getId() == id) {
                    // The listener receives null view and row arguments, so the item alone has to
                    // determine what it opens.
                    listener.onItemClicked(null, item, null, null);
                    return;
                }
            }
        }
        throw new AssertionError("No tile " + id);
    }

    private static GuidedStepFragment guided(Activity activity) {
        // The first GuidedStepFragment on the activity is returned.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof GuidedStepFragment) {
                return (GuidedStepFragment) f;
            }
        }
        throw new AssertionError("No guided step");
    }

    private static GuidedAction action(GuidedStepFragment steps, String title) {
        for (GuidedAction a : steps.getActions()) {
            // contentEquals compares the title's characters, so a title that is a CharSequence
            // other than a String still matches.
            if (title.contentEquals(a.getTitle())) {
                return a;
            }
        }
        throw new AssertionError("No action " + title);
    }

    /** The clickable view that shows the text (or holds the view that does), or null. */
    private static View find(View view, String text) {
        // An invisible view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            // Climbs from the matching text view to its nearest clickable ancestor; if none is
            // clickable, the topmost view reached is returned.
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void waitFor(BooleanSupplier condition, long ms) {
        // The deadline uses wall-clock time, and each round advances the host by 200 ms before the
        // condition is checked again.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(200);
        }
    }
}
