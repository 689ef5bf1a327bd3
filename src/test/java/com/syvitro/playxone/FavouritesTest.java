package com.syvitro.playxone;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Favourites added and removed in the search popup, saved on the HDD, shown in the
 * search's favourites row. (FavouritesReadBackTest: read back at the next start.)
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private KaraokeActivity karaoke;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void favouritesAreSavedOnTheHddAndShownInSearch() throws Exception {
        File hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        host = new AppHost(true);
        karaoke = start(host, hdd);
        // Search SON TUNG's songs; the 1 key on the keyboard's letter row is A, so S is 18 keys right.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Each entry is a move followed by OK: +18 lands on S, -4 on O, -1 on N, typing "SON".
        for (int key : new int[]{18, -4, -1}) {
            for (int i = 0; i < Math.abs(key); i++) {
                press(key > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
            }
            press(KeyEvent.KEYCODE_DPAD_CENTER);
            // A pause after each letter lets the search update.
            host.run(250);
        }
        assertTrue(host.waitForText(karaoke, "NOI NAY CO ANH", 10000));
        // A song not yet queued is queued by a click; queued, its popup adds or removes it.
        popup("NOI NAY CO ANH", "ADD TO FAVORITES");
        popup("MOT NGAY MOI", "ADD TO FAVORITES");
        host.run(1000);
        File favourites = new File(hdd, "datas/favorites.dat");
        // The check is on the file's raw text: the ids of both added songs must be there.
        assertTrue(saved(favourites).contains("10003") && saved(favourites).contains("10008"));
        popup("MOT NGAY MOI", "REMOVE FROM FAVORITES");
        host.run(1000);
        // Removing rewrites the file without 10008 and keeps 10003.
        assertFalse(saved(favourites).contains("10008"));
        assertTrue(saved(favourites).contains("10003"));

        // The favourites row in search shows them (up shows the header if it hid while playing).
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(AppHost.texts(karaoke).toString(), AppHost.clickText(karaoke, "Favorites"));
        host.run(500);
        // After the removal only one favourite remains.
        assertEquals(List.of("NOI NAY CO ANH"), SearchTest.row(karaoke));
        // Back leaves the favourites for the search's results, on the search screen.
        press(KeyEvent.KEYCODE_BACK);
        host.run(500);
        assertNotNull(karaoke.getFragmentSearch());
        assertTrue(SearchTest.row(karaoke).contains("MOT NGAY MOI"));
    }

    /** Starts the box on the HDD and opens the search screen with MENU. */
    static KaraokeActivity start(AppHost host, File hdd) {
        // Auto-next off, so the queue holds only what the test selects.
        com.syvitro.playxone.settings.SettingManager.setAutoNextSong(AppHost.app(), false);
        // Songs last ten minutes, so a queued one stays queued while the test runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
        KaraokeActivity karaoke = host.startKaraoke(hdd);
        assertNotNull(karaoke);
        host.run(1000);
        press(karaoke, KeyEvent.KEYCODE_MENU);
        host.run(500);
        assertNotNull(karaoke.getFragmentSearch());
        return karaoke;
    }

    /**
     * Clicks the song until its popup shows the button (a first click queues it); OK on the song
     * again presses the popup's highlighted button, the only one shown here.
     */
    private void popup(String song, String button) {
        // Up to three clicks, each after a second, until the button shows. The click below presses
        // it.
        for (int i = 0; i < 3 && !AppHost.texts(karaoke).contains(button); i++) {
            host.run(1000);
            assertTrue(AppHost.texts(karaoke).toString(), AppHost.clickText(karaoke, song));
        }
        assertTrue(AppHost.texts(karaoke).toString(), AppHost.clickText(karaoke, song));
    }

    private static String saved(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void press(int... keys) {
        press(karaoke, keys);
    }

    static void press(KaraokeActivity karaoke, int... keys) {
        for (int key : keys) {
            // A press is a down event followed by an up event.
            karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }
}
