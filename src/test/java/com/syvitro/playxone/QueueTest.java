/*
 * Drives the song queue in two ways: through the search screen, with remote-control keys
 * dispatched to the karaoke activity under Robolectric, and directly through the shared
 * TotalDataManager singleton's addSong. The first test types a query, selects three songs, moves
 * one with the popup's play-next button and deletes one from the playlist, reading the queue's ids
 * after each step. The second checks refusals of duplicates and of a 101st song through the
 * select-song listener. Both tests read the same singleton queue through ids(), so its contents
 * carry over between tests unless cleared, which the second test does at its start and end.
 */
package com.syvitro.playxone;

import android.view.KeyEvent;

import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.object.SongObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The queue, from the search screen, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Created only by the UI test; the direct queue test never sets it, which is why tearDown
     * checks for null.
     */
    private AppHost host;
    private KaraokeActivity karaoke;

    @After
    public void tearDown() {
        if (host != null) {
            host.shutdown();
        }
    }

    @Test
    public void selectInsertAndRemoveFromSearch() throws Exception {
        host = new AppHost(true);
        com.syvitro.playxone.settings.SettingManager.setAutoNextSong(AppHost.app(), false);
        // Every source reports a 600000 ms duration and a 10 ms preparation delay, so the first
        // queued song keeps playing through the whole test instead of ending and leaving the
        // queue.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
        karaoke = host.startKaraoke(AppHost.makeHdd(tmp.newFolder("hdd")));
        assertNotNull(karaoke);
        host.run(1000);
        press(KeyEvent.KEYCODE_MENU);
        host.run(500);
        // To the search box, then S, O, N on the keyboard's letter row (A first).
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Each entry is a signed move along the letter row from the letter the cursor is on: +18
        // from A reaches S, -4 from S reaches O, -1 from O reaches N; the sign picks the direction
        // and the absolute value the number of presses.
        for (int key : new int[]{18, -4, -1}) {
            for (int i = 0; i < Math.abs(key); i++) {
                press(key > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
            }
            press(KeyEvent.KEYCODE_DPAD_CENTER);
            host.run(250);
        }
        assertTrue(host.waitForText(karaoke, "NOI NAY CO ANH", 10000));
        // Select: to the end; the first one plays.
        for (String song : new String[]{"NOI NAY CO ANH", "MOT NGAY MOI", "MUA XUAN DEN"}) {
            assertTrue(AppHost.clickText(karaoke, song));
            host.run(1000);
        }
        // The ids come back in click order, and playback starts on the first song.
        assertEquals(List.of("10003", "10008", "10006"), ids());
        assertTrue(karaoke.isPlayingState());
        // Insert ("Play next", the popup's first button) puts a queued song second.
        popup("MUA XUAN DEN", "PLAY NEXT");
        host.run(1000);
        // Play next moves 10006 to second place, ahead of 10008, while the playing 10003 stays
        // first.
        assertEquals(List.of("10003", "10006", "10008"), ids());
        // Remove: in the playlist, down to Delete.
        assertTrue(AppHost.clickText(karaoke, "Playlist"));
        host.run(500);
        assertTrue(AppHost.clickText(karaoke, "MOT NGAY MOI"));
        assertTrue(AppHost.texts(karaoke).toString(), AppHost.texts(karaoke).contains("DELETE"));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // The second click on the same title presses whichever popup button has focus after the
        // move down.
        assertTrue(AppHost.clickText(karaoke, "MOT NGAY MOI"));
        host.run(1000);
        assertEquals(List.of("10003", "10006"), ids());
    }

    @Test
    public void queueRefusesAQueuedSongAndTheHundredAndFirst() {
        TotalDataManager queue = TotalDataManager.getInstance();
        // The singleton may still hold songs from another test, so the queue starts empty.
        queue.setListSelectedSongs(new ArrayList<>());
        List<String> calls = new ArrayList<>();
        // Refusals are recorded as strings, so their order and arguments can be asserted in one
        // comparison.
        DBFragmentActivity.ISelectSongListener listener = new DBFragmentActivity.ISelectSongListener() {
            public void onSelectedLimit() {
                calls.add("limit");
            }

            public void onShowAddInformation(SongObject song, int position) {
            }

            public void onSongAlreadySelected(SongObject song, int position) {
                calls.add("already " + song.getId() + " " + position);
            }
        };
        assertTrue(queue.addSong(song(1), true, false, listener, false));
        assertTrue(queue.addSong(song(2), true, false, listener, false));
        assertTrue(queue.addSong(song(3), true, false, listener, false));
        // insert (second) goes to the end while the queue holds less than two
        assertEquals(List.of("1", "3", "2"), ids());
        // Adding a song that is already queued still returns true, but it leaves the queue
        // unchanged and calls onSongAlreadySelected.
        assertTrue(queue.addSong(song(2), false, false, listener, false));
        assertTrue(queue.addSong(song(3), false, false, listener, false));
        assertEquals(List.of("1", "3", "2"), ids());
        assertEquals(List.of("already 2 54", "already 3 55"), calls);
        // Songs 4 to 100 add 97 to the 3 already queued, filling the queue to exactly 100.
        for (int i = 4; i <= 100; i++) {
            assertTrue(queue.addSong(song(i), false, false, listener, false));
        }
        // Song 101 is refused with false in both append and insert mode, and each refusal calls
        // onSelectedLimit once.
        assertFalse(queue.addSong(song(101), false, false, listener, false));
        assertFalse(queue.addSong(song(101), true, false, listener, false));
        assertEquals(100, queue.getListSelectedSongs().size());
        // The first two recorded calls are the already-selected ones, so everything after them
        // must be the two limit calls.
        assertEquals(List.of("limit", "limit"), calls.subList(2, calls.size()));
        // Empties the singleton again so a later test does not inherit 100 songs.
        queue.setListSelectedSongs(new ArrayList<>());
    }

    private static SongObject song(int id) {
        // Only the id matters to these tests: ids() compares the number as text.
        return new SongObject(String.valueOf(id), -1, "SONG " + id, "S" + id, "SONG" + id);
    }

    /**
     * Reads the live singleton queue in its current order.
     */
    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (SongObject song : TotalDataManager.getInstance().getListSelectedSongs()) {
            ids.add(song.getId());
        }
        return ids;
    }

    /** Clicks the queued song until its popup shows the button, then OK on the song presses it. */
    private void popup(String song, String button) {
        assertTrue(AppHost.clickText(karaoke, song));
        assertTrue(AppHost.texts(karaoke).toString(), AppHost.texts(karaoke).contains(button));
        assertTrue(AppHost.clickText(karaoke, song));
    }

    private void press(int... keys) {
        for (int key : keys) {
            // Each key is sent as a down-then-up pair, as one press on a remote.
            karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }
}
