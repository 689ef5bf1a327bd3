package com.syvitro.playxone;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.fragment.FragmentKaraokeSearch;
import com.syvitro.playxone.object.SyrevioDataObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Search with the on-screen keyboard, in the HDD's database and online. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private KaraokeActivity karaoke;
    /**
     * The letter-row column that has focus, with A as 0. Only type changes it, so it carries over
     * across type and clear calls.
     */
    private int letter;

    @After
    public void tearDown() {
        if (host != null) {
            host.shutdown();
        }
    }

    @Test
    public void keyboardFindsGenreSingerAndOnlineSongs() throws Exception {
        host = new AppHost(true);
        // Auto-next off, as a user leaves it: no suggested song plays and ends behind the search screen.
        com.syvitro.playxone.settings.SettingManager.setAutoNextSong(AppHost.app(), false);
        // A song whose name has letters beyond A-Z, as a download adds it.
        java.io.File hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        CouchBaseManager db = new CouchBaseManager();
        assertTrue(db.openDatabase(AppHost.app(), hdd.getPath()));
        // The song name has a letter outside A-Z, which the on-screen keyboard cannot type; the
        // voice search below finds it.
        com.syvitro.playxone.object.SongObject song = new com.syvitro.playxone.object.SongObject("20001", -1, "SƠN CA", "SC", "SONCA");
        song.setSongFileData("20001.mp4");
        assertEquals(2, db.addDocument(song, false));
        karaoke = host.startKaraoke(hdd);
        assertNotNull(karaoke);
        // MENU opens the search screen on the playlist; right twice reaches the search box.
        press(KeyEvent.KEYCODE_MENU);
        host.run(500);
        assertNotNull(karaoke.getFragmentSearch());
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        // A genre's name lists the genre (3: "DJ").
        type("DJ");
        assertTrue(host.waitForText(karaoke, "DANCE WITH ME", 10000));
        assertEquals(List.of("DANCE WITH ME"), row(karaoke));
        // Other text is searched letter by letter, in song and singer names: SON TUNG's songs.
        clear();
        type("SON");
        assertTrue(host.waitForText(karaoke, "MOT NGAY MOI", 10000));
        assertTrue(row(karaoke).containsAll(List.of("NOI NAY CO ANH", "MOT NGAY MOI", "SON TUNG")));
        assertFalse(row(karaoke).contains("DANCE WITH ME"));
        // Online, findsong adds the vendor's songs to the HDD's.
        clear();
        type("DA");
        assertTrue(host.waitForText(karaoke, "Dance Until Dawn", 10000));
        assertTrue(AppHost.texts(karaoke).contains("DANCE WITH ME"));
        // Text that matches nothing empties the list.
        clear();
        type("QX");
        host.run(2000);
        assertEquals(List.of(), row(karaoke));
        // Voice text with such letters is searched word by word.
        clear();
        karaoke.onResults("Sơn ca");
        // Polls for up to 10 s (50 × 200 ms) instead of a fixed wait.
        for (int i = 0; i < 50 && row(karaoke).isEmpty(); i++) {
            host.run(200);
        }
        assertEquals(List.of("SƠN CA"), row(karaoke));
    }

    @Test
    public void databaseQueriesCollateKeysAndPage() throws Exception {
        CouchBaseManager db = new CouchBaseManager();
        assertTrue(db.openDatabase(AppHost.app(), AppHost.makeHdd(tmp.newFolder("hdd")).getPath()));
        // Newest first: key [-1] descending, equal keys by document id; skip = page * limit.
        assertEquals(List.of("MOT NGAY MOI", "DANCE WITH ME", "MUA XUAN DEN"), names(db.getNewestDatas(-1, 0, 3)));
        assertEquals(List.of("CON BUOM XUAN", "BONG HONG THUY TINH", "NOI NAY CO ANH"), names(db.getNewestDatas(-1, 1, 3)));
        assertEquals(List.of("DIEM XUA", "HELLO VIETNAM"), names(db.getNewestDatas(-1, 2, 3)));
        // Letters M, O: keys from [M, O] up to [M, O, {}] (an object sorts after any string), so
        // names that begin with MO and not MU... or MY...
        FragmentKaraokeSearch.SearchObject letters = new FragmentKaraokeSearch.SearchObject();
        letters.data = new String[]{"M", "O"};
        letters.keyword = "MO";
        // Compared as a set because the query's order is not asserted here.
        assertEquals(Set.of("MOT NGAY MOI"), new HashSet<>(names(db.findSyrevioDataObjects(letters, 10))));
        // A genre: key [-1, id].
        FragmentKaraokeSearch.SearchObject genre = new FragmentKaraokeSearch.SearchObject();
        genre.genreId = 2;
        genre.data = new String[]{"-1", "2"};
        genre.keyword = "BALLAD";
        List<String> ballads = names(db.findSyrevioDataObjects(genre, 10));
        // Sorted by name because the genre query's order is not asserted.
        ballads.sort(null);
        assertEquals(List.of("DIEM XUA", "MOT NGAY MOI"), ballads);
    }

    /** The names in the search screen's first row. */
    static List<String> row(KaraokeActivity karaoke) {
        // Assumes the search fragment is a leanback RowsFragment whose first row is a ListRow of
        // SyrevioDataObject.
        androidx.leanback.app.RowsFragment rows = (androidx.leanback.app.RowsFragment)
                karaoke.getFragmentManager().findFragmentById(R.id.search_fragment);
        androidx.leanback.widget.ObjectAdapter row = ((androidx.leanback.widget.ListRow) rows.getAdapter().get(0)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.size(); i++) {
            names.add(((SyrevioDataObject) row.get(i)).getFullName());
        }
        return names;
    }

    private static List<String> names(List<SyrevioDataObject> objects) {
        List<String> names = new ArrayList<>();
        for (SyrevioDataObject object : objects) {
            names.add(object.getFullName());
        }
        return names;
    }

    /** Types on the on-screen keyboard's letter row: D-pad to each letter, then OK. */
    private void type(String word) {
        for (char c : word.toCharArray()) {
            // Only A-Z map to a column: D is 3 and J is 9, so "DJ" moves right 3, then right 6.
            int target = c - 'A';
            while (letter != target) {
                press(letter < target ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
                // Tracks the same step that was just pressed, so letter stays equal to the focused
                // column.
                letter += letter < target ? 1 : -1;
            }
            press(KeyEvent.KEYCODE_DPAD_CENTER);
            host.run(250);
        }
    }

    /** Up to the first row, OK on its first key (clear), down to the letters again. */
    private void clear() {
        // The clear key is the first key of the row above the letters, so UP then OK presses it.
        press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        host.run(250);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    private void press(int... keys) {
        for (int key : keys) {
            karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }
}
