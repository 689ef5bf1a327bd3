/*
 * Drives the app end to end under Robolectric through an AppHost, steering each screen with key
 * events, taps on visible text and typing on the app's own keyboard. Each test boots a host,
 * either active or not, with a shadowed Wi-Fi scan of two networks. It then advances the host with
 * run or passTime until the expected activity or text appears. Assertions check screen texts,
 * stored settings, the shadowed Wi-Fi connection and the requests recorded by the host's vendor.
 * tearDown shuts the host down and clears test mode in the shared TotalDataManager singleton, so
 * one test's state does not reach the next.
 */
package com.syvitro.playxone;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ListRow;
import androidx.viewpager.widget.ViewPager;

import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.dataMng.WifiDataManager;
import com.syvitro.playxone.object.SettingObject;
import com.syvitro.playxone.settings.SettingManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run path of a box that is not active (language, network, terms, activation, help),
 * network setup from the home screen, test mode and the PIN code.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Gives each test a fresh directory, from which AppHost.makeHdd builds the disk that is
     * mounted, and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every test must assign this, through boot or directly, because tearDown calls shutdown on it
     * unconditionally.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
        // Test mode is held by the TotalDataManager singleton rather than by an activity, so it
        // outlives the host; clearing it here stops the test-mode test from leaving it on.
        TotalDataManager.getInstance().setTestMode(false);
    }

    /** A box with two Wi-Fi networks around it. */
    private void boot(boolean active) throws Exception {
        host = new AppHost(active);
        // HomeNet's password goes into BoxWifiManager's static map, so the tests treat secret12 as
        // right and any other entry, such as abcdefgh, as wrong.
        BoxWifiManager.AP_PASSWORDS.put("HomeNet", "secret12");
        // HomeNet is secured (WPA2-PSK) at -50 dBm on 2412 MHz and Cafe is open at -70 dBm on 2437
        // MHz; the tests wait for Cafe to appear as a sign that the scan list has loaded.
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:66", "[ESS]", -70, 2437)));
    }

    /** An inactive box, from the splash to the language screen. */
    private void startInactive() throws Exception {
        boot(false);
        host.start(SplashActivity.class, new Intent());
        // Lets the splash's timed wait pass before the disk is mounted; the language screen must
        // then appear within 10 s.
        host.run(13000);
        host.mountHdd(AppHost.makeHdd(tmp.newFolder("hdd")));
        assertNotNull(host.runUntil(LanguageSettingActivity.class, 10000));
    }

    private static WifiManager wifi() {
        return (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Calls the activity's onKeyDown directly, so focused views never see the key, unlike press;
     * 300 ms of run after each key lets the work posted by that key finish before the next key.
     */
    private void key(int... codes) {
        for (int code : codes) {
            host.current().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            host.run(300);
        }
    }

    /** Presses keys on the remote: the focused view has them first, then the screen. */
    private void press(int... codes) {
        // Sends a full down-and-up pair through dispatchKeyEvent, so focus handling and any
        // handler that acts on key release both take part.
        for (int code : codes) {
            host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            host.run(300);
        }
    }

    private List<String> texts() {
        return AppHost.texts(host.current());
    }

    /** Clicks the view that shows text (or its clickable parent), as a tap on the screen. */
    private void click(String text) {
        // Searches from the decor view for a visible TextView whose text matches exactly; the
        // assertion message lists the screen's texts when nothing matches.
        View view = find(host.current().getWindow().getDecorView(), text);
        assertNotNull(text + " in " + texts(), view);
        // Climbs to the nearest clickable ancestor, so a label inside a list row clicks the row
        // itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.run(300);
    }

    /** Types text on the app's on-screen keyboard. */
    private void type(String text) {
        // Each character is clicked as its own key label, so "secret12" makes eight taps; this
        // only works if every character has a visible key with exactly that text.
        for (char c : text.toCharArray()) {
            click(String.valueOf(c));
        }
    }

    private static View find(View view, String text) {
        // Hidden subtrees, whether GONE or INVISIBLE, are not searched at all, so a hidden copy of
        // the same text is never chosen.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The search is depth-first in child order, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void waitForText(String text, long ms) {
        // The deadline uses wall-clock time; each round runs the host for another 200 ms, and the
        // final assertion fails with the current screen texts.
        long end = System.currentTimeMillis() + ms;
        while (!texts().contains(text) && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertTrue(text + " in " + texts(), texts().contains(text));
    }

    /** Clicks the home screen's settings-row tile with the id, as leanback delivers the click. */
    private static void clickSettingTile(KaraokeActivity karaoke, int id) {
        // Row index 4 of the home rows adapter is read as the settings row, and its items are cast
        // to SettingObject.
        RowsFragment rows = (RowsFragment) karaoke.getFragmentManager().findFragmentById(R.id.row_fragment);
        ListRow row = (ListRow) rows.getAdapter().get(4);
        for (int i = 0; i < row.getAdapter().size(); i++) {
            if (((SettingObject) row.getAdapter().get(i)).getId() == id) {
                // Calls the rows' click listener directly with null view holders, as leanback
                // would, for every tile whose id matches.
                rows.getOnItemViewClickedListener().onItemClicked(null, row.getAdapter().get(i), null, row);
            }
        }
    }

    private KaraokeActivity startActiveKaraoke() throws Exception {
        boot(true);
        // Boots an active box and opens the home screen on a disk built in a fresh folder.
        KaraokeActivity karaoke = host.startKaraoke(AppHost.makeHdd(tmp.newFolder("hdd")));
        assertNotNull(karaoke);
        return karaoke;
    }

    @Test
    public void firstRunGoesFromLanguageOverWifiAndTermsToActivation() throws Exception {
        startInactive();
        key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER); // English
        assertNotNull(host.runUntil(NetworkManagerActivity.class, 5000));
        // Choosing English stores the language code EN in the settings.
        assertEquals("EN", SettingManager.getLanguageCode(host.current()));
        key(KeyEvent.KEYCODE_DPAD_CENTER); // Wi-Fi
        waitForText("Cafe", 5000);
        click("HomeNet");
        waitForText("Enter the password of Wi-Fi network HomeNet", 5000);
        type("secret12");
        // Eight characters are accepted; joining HomeNet leads on to the terms screen.
        click("Next");
        assertNotNull(host.runUntil(TermAndConditionActivity.class, 5000));
        // Android reports the SSID wrapped in quotes.
        assertEquals("\"HomeNet\"", wifi().getConnectionInfo().getSSID());
        assertTrue(String.join(" ", texts()).contains("This is placeholder text")); // term/EN/index.dat
        // Back returns to the network screen, where the joined network offers Next.
        key(KeyEvent.KEYCODE_BACK);
        assertNotNull(host.runUntil(NetworkManagerActivity.class, 5000));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForText("HomeNet", 5000);
        click("Next");
        assertNotNull(host.runUntil(TermAndConditionActivity.class, 5000));
        // The terms fit on the screen: Down reaches the buttons, OK accepts.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(host.runUntil(BoxActivationActivity.class, 5000));
    }

    @Test
    public void activationAsksTheServerShowsThePinAndStaysRefused() throws Exception {
        startInactive();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(host.runUntil(NetworkManagerActivity.class, 5000));
        // Ethernet is online: the cable screen goes on to the terms.
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Ethernet as connected before the cable option is chosen, so Connect finds the box
        // already online.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, true));
        // Right moves the focus from Wi-Fi to the cable option.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        click("Connect");
        assertNotNull(host.runUntil(TermAndConditionActivity.class, 15000));
        click("Accept");
        assertNotNull(host.runUntil(BoxActivationActivity.class, 5000));
        waitForText("Enter your phone number to activate the box", 10000);
        // The activation screen shows a six-digit PIN code.
        assertTrue(texts().toString(), texts().stream().anyMatch(t -> t.matches("PIN code: \\d{6}")));
        click("Next");
        // Next with no phone number shows a hint and keeps the screen open.
        assertTrue(texts().contains("Please enter a phone number"));
        type("0901234567");
        click("Next");
        // The confirmation step shows both the typed phone number and the box's serial.
        assertTrue(texts().containsAll(Arrays.asList("0901234567", AppHost.SERIAL)));
        click("Confirm");
        waitForText("The box could not be activated", 10000);
        assertFalse(SettingManager.getBoxActive(host.current()));
        // The vendor records the calls in order: first the isActivated check, then the active
        // request carrying the phone number.
        List<Map<String, String>> asked = host.vendor().activations();
        assertEquals("/pxo/device/isActivated", asked.get(0).get("path"));
        assertEquals("/pxo/device/active", asked.get(1).get("path"));
        assertEquals("0901234567", asked.get(1).get("phone"));
    }

    @Test
    public void cableOnFirstRunSwitchesEthernetOnAndGoesToTermsOnceOnline() throws Exception {
        startInactive();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(host.runUntil(NetworkManagerActivity.class, 5000));
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        waitForText("Connect through the network cable", 5000);
        // SU_LOG names the file that logs su commands; its size before the click is kept as an
        // offset, so only text written afterwards is searched, for example from position 120 if
        // 120 bytes were already logged.
        Path suLog = Paths.get(System.getenv("SU_LOG"));
        long logged = Files.exists(suLog) ? Files.size(suLog) : 0;
        boolean ethWasOn = WifiDataManager.isEthOn();
        click("Connect");
        if (!ethWasOn) { // the hotspot is switched on first, then the interface through su
            long end = System.currentTimeMillis() + 20000;
            while (!new String(Files.readAllBytes(suLog)).substring((int) logged).contains("ifconfig eth0 up")
                    && System.currentTimeMillis() < end) {
                host.run(200);
            }
            assertTrue(new String(Files.readAllBytes(suLog)).substring((int) logged).contains("ifconfig eth0 up"));
        }
        // Two seconds later the app must still be on the network screen, because Ethernet has not
        // come online yet.
        host.passTime(2000);
        assertTrue(host.current() instanceof NetworkManagerActivity);
        // The cable's link comes up, and Android announces it.
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, true));
        // Only after the connectivity broadcast does the app move on to the terms screen.
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(host.runUntil(TermAndConditionActivity.class, 5000));
    }

    @Test
    public void wifiFromHomeRefusesShortAndWrongPasswordsForgetsAndReturnsHome() throws Exception {
        KaraokeActivity karaoke = startActiveKaraoke();
        // The tile with id 36 must open the network screen, as the next line asserts.
        clickSettingTile(karaoke, 36);
        assertNotNull(host.runUntil(NetworkManagerActivity.class, 5000));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForText("HomeNet", 5000);
        click("HomeNet");
        waitForText("Enter the password of Wi-Fi network HomeNet", 5000);
        // Three characters show the length hint; the five typed next make abcdefgh, which is long
        // enough but wrong.
        type("abc");
        assertTrue(texts().contains("The password needs at least 8 characters"));
        type("defgh");
        click("Next");
        waitForText("Could not connect to Wi-Fi network HomeNet", 5000);
        // The wrong password stays saved: the network's info offers to forget it.
        click("Try another network");
        click("HomeNet");
        assertTrue(texts().contains("Connect to Wi-Fi network HomeNet"));
        click("Forget");
        // Forget removes the saved configuration, leaving no configured networks, and the password
        // screen returns.
        assertTrue(wifi().getConfiguredNetworks().isEmpty());
        waitForText("Enter the password of Wi-Fi network HomeNet", 5000);
        type("secret12");
        click("Next");
        long end = System.currentTimeMillis() + 5000;
        // Opened from the home screen, the network screen finishes itself once connected instead
        // of going on to the terms.
        while (!host.current().isFinishing() && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertTrue(host.current().isFinishing()); // back to the home screen
        assertEquals("\"HomeNet\"", wifi().getConnectionInfo().getSSID());
    }

    @Test
    public void helpPagesToKaraokeAfterActivationAndFinishesWhenOpenedFromHome() throws Exception {
        host = new AppHost(true);
        SettingManager.setShowHelp(AppHost.app(), false); // as the activation success path leaves it
        host.start(SplashActivity.class, new Intent());
        host.run(13000);
        host.mountHdd(AppHost.makeHdd(tmp.newFolder("hdd")));
        assertNotNull(host.runUntil(HelpActivity.class, 10000));
        key(KeyEvent.KEYCODE_DPAD_CENTER); // OK only on the last page
        assertFalse(host.current().isFinishing());
        key(KeyEvent.KEYCODE_DPAD_RIGHT); // a key moves the page at once
        host.run(100);
        // Right moves the pager from page 0 to page 1 at once.
        assertEquals(1, ((ViewPager) host.current().findViewById(R.id.view_pager)).getCurrentItem());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.run(100);
        // After Left returns to page 0, two Rights reach page 2, where OK is taken.
        for (int page = 0; page < 2; page++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            host.passTime(6000);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        KaraokeActivity karaoke = host.runUntil(KaraokeActivity.class, 10000);
        assertNotNull(karaoke);
        // Finishing the help pages sets the show-help flag back on.
        assertTrue(SettingManager.hasShowHelp(karaoke));
        host.waitForText(karaoke, "MOT NGAY MOI", 20000); // the home rows have loaded
        host.run(2000);
        // The tile with id 40 must open the help screen again.
        clickSettingTile(karaoke, 40);
        assertNotNull(host.runUntil(HelpActivity.class, 15000));
        for (int page = 0; page < 2; page++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            host.passTime(6000);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Opened from home, OK on the last page finishes the help screen instead of opening
        // Karaoke.
        assertTrue(host.current().isFinishing());
    }

    @Test
    public void testModeOpensKaraokeOnlyForAGoodSerialAndStaysInactive() throws Exception {
        startInactive();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(host.runUntil(NetworkManagerActivity.class, 5000));
        // Each refused serial is paired with the exact toast it must produce.
        String[][] refused = {{"ABC12345", "The serial number ABC12345 has a wrong format"},
                {"PXO12", "The serial number PXO12 has a wrong length (5 characters)"},
                {"PXO-2025A", "The serial number PXO-2025A contains a special character"},
                {"PXO UNKNOWN", "The serial number PXO UNKNOWN contains a space"}};
        for (String[] serial : refused) {
            ShadowBuild.setSerial(serial[0]);
            // With a refused serial, the code 5678 only shows a toast, and the test stays on the
            // network screen.
            key(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8);
            assertEquals(serial[1], ShadowToast.getTextOfLatestToast().toString());
        }
        ShadowBuild.setSerial(AppHost.SERIAL);
        // 1234 asks the licence server, which refuses.
        key(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
        host.run(2000);
        assertEquals("The serial number PXO2025A0001 is not valid for this box",
                ShadowToast.getTextOfLatestToast().toString());
        // The code 1234 makes the app ask the vendor at /pxo/device, which refuses.
        assertEquals("/pxo/device", host.vendor().activations().get(0).get("path"));
        assertTrue(host.current() instanceof NetworkManagerActivity);
        // 5678 with a good serial opens Karaoke in test mode; the box stays inactive.
        key(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8);
        KaraokeActivity karaoke = host.runUntil(KaraokeActivity.class, 20000);
        assertNotNull(karaoke);
        // Karaoke opens in test mode while the stored active flag stays false.
        assertTrue(karaoke.mTotalDataMng.isTestMode());
        assertFalse(SettingManager.getBoxActive(karaoke));
        waitForText("Serial PXO2025A0001: not registered", 10000);
    }

    @Test
    public void pinCodeShowsOnTheKaraokeScreenOnceForThirtySeconds() throws Exception {
        host = new AppHost(true);
        host.start(SplashActivity.class, new Intent());
        KaraokeActivity karaoke = host.runUntil(KaraokeActivity.class, 20000); // the splash's 12 s
        assertNotNull(karaoke);
        // The disk is mounted only after the home screen has opened.
        host.mountHdd(AppHost.makeHdd(tmp.newFolder("hdd")));
        TextView pin = karaoke.findViewById(R.id.txt_code);
        long end = System.currentTimeMillis() + 10000;
        while (!pin.getText().toString().matches("PIN code: \\d{6}") && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertTrue(pin.getText().toString(), pin.getText().toString().matches("PIN code: \\d{6}"));
        // The PIN request carries the box's serial as deviceId.
        assertTrue(host.vendor().requests().stream().anyMatch(r -> r.contains("/pxo/device/getPinCode?deviceId=" + AppHost.SERIAL)));
        // The pin-show flag is cleared once the PIN has been shown, so it appears only once after
        // boot.
        assertFalse(SettingManager.getPinShow(karaoke)); // once after boot
        // After 31 s, more than the 30 s display time, the PIN view must be GONE.
        host.passTime(31000);
        assertEquals(View.GONE, pin.getVisibility());
    }
}
