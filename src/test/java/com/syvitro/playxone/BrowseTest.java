package com.syvitro.playxone;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.object.SettingObject;
import com.syvitro.playxone.object.SyrevioDataObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home rows, their server refresh, and clicks on a singer, a genre and a song. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void homeRowsMixServerSongsAndListSongsOfSingerAndGenre() throws Exception {
        host = new AppHost(true);
        // Auto-next off, so the queue holds only what the test selects.
        com.syvitro.playxone.settings.SettingManager.setAutoNextSong(AppHost.app(), false);
        KaraokeActivity karaoke = host.startKaraoke(AppHost.makeHdd(tmp.newFolder("hdd")));
        assertNotNull(karaoke);
        RowsFragment rows = (RowsFragment) karaoke.getFragmentManager().findFragmentById(R.id.row_fragment);
        // Gives the rows time to load before they are counted.
        host.run(2000);
        // songs, singers, genres (only those with songs on the HDD), apps, settings
        assertEquals(5, rows.getAdapter().size());
        assertEquals(8, items(rows, 0).size());
        assertEquals(4, items(rows, 1).size());
        // genre 17 is "newest"; the others the HDD's songs have
        List<Integer> genres = new ArrayList<>();
        for (Object genre : items(rows, 2)) {
            genres.add(((GenreObject) genre).getId());
        }
        // Any of these ids may appear, but 2 must, since the click below needs it.
        assertTrue(genres.toString(), List.of(1, 2, 3, 4, 5, 16, 17).containsAll(genres) && genres.contains(2));
        assertTrue(items(rows, 4).get(0) instanceof SettingObject);
        // A singer lists the singer's songs; the vendor has no such singer, so they come from the HDD.
        click(rows, 1, "MY TAM");
        // songRow sorts the names, so the row's own order does not matter.
        assertEquals(List.of("CON BUOM XUAN", "HELLO VIETNAM"), songRow(rows));
        // A genre lists its songs (2: Ballad).
        for (Object genre : items(rows, 2)) {
            if (((GenreObject) genre).getId() == 2) {
                // The genre is clicked through the row listener directly, with no view, as click()
                // does for songs.
                rows.getOnItemViewClickedListener().onItemClicked(null, genre, null, (ListRow) rows.getAdapter().get(2));
            }
        }
        assertEquals(List.of("DIEM XUA", "MOT NGAY MOI"), songRow(rows));
        // An offline song that is not queued is queued at once, and as the first one it plays.
        click(rows, 0, "DIEM XUA");
        host.run(500);
        assertEquals("10002", karaoke.mTotalDataMng.getListSelectedSongs().get(0).getId());

        // Once it has ended the row shows the suggestions again; the first were the HDD's, five
        // minutes on the vendor's newest songs lead the row.
        host.passTime(5 * 60 * 1000 + 5000);
        assertTrue(karaoke.mTotalDataMng.getListSelectedSongs().isEmpty());
        // Waits up to ten seconds for the refreshed row.
        assertTrue(AppHost.texts(karaoke).toString(), host.waitForText(karaoke, "HARBOR NIGHTS", 10000));
        assertTrue(names(items(rows, 0)).containsAll(List.of("MORNING LIGHT", "MOT NGAY MOI", "HELLO VIETNAM")));
        // An online song opens the popup, which offers Download and Select.
        assertTrue(AppHost.clickText(karaoke, "HARBOR NIGHTS"));
        assertTrue(AppHost.texts(karaoke).toString(), AppHost.texts(karaoke).containsAll(List.of("DOWNLOAD", "ADD TO PLAYLIST")));
        // Opening the popup queues nothing by itself.
        assertTrue(karaoke.mTotalDataMng.getListSelectedSongs().isEmpty());
    }

    /** The song row's names, sorted, once a click has changed it. */
    private List<String> songRow(RowsFragment rows) {
        Object before = rows.getAdapter().get(0);
        // The loop waits until row 0 is a new object, at most 50 × 200 = 10000 ms. If the row
        // never changes, the old names come back and the caller's assertion fails.
        for (int i = 0; i < 50 && rows.getAdapter().get(0) == before; i++) {
            host.run(200);
        }
        return sorted(names(items(rows, 0)));
    }

    private static List<Object> items(RowsFragment rows, int row) {
        ObjectAdapter adapter = ((ListRow) rows.getAdapter().get(row)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            items.add(adapter.get(i));
        }
        return items;
    }

    private static List<String> names(List<Object> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(((SyrevioDataObject) item).getFullName());
        }
        return names;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place in natural order. The callers pass lists built just for this.
        list.sort(null);
        return list;
    }

    private static void click(RowsFragment rows, int row, String name) {
        for (Object item : items(rows, row)) {
            if (name.equals(((SyrevioDataObject) item).getFullName())) {
                rows.getOnItemViewClickedListener().onItemClicked(null, item, null, (ListRow) rows.getAdapter().get(row));
                return;
            }
        }
        // A missing name fails the test rather than clicking nothing.
        throw new AssertionError(name + " not in row " + row);
    }
}
