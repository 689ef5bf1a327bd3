package com.syvitro.playxone;

import com.syvitro.playxone.object.SongObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Favourites after a restart (a new process, so a JVM of its own): the favourites the box saved on
 * the HDD, as SongObject writes them, are read at the start and shown in the favourites row.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesReadBackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void favouritesOnTheHddAreShownInSearch() throws Exception {
        File hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        JSONArray saved = new JSONArray();
        saved.put(new SongObject("10005", -1, "CON BUOM XUAN", "CBX", "CONBUOMXUAN").toJsonObject(false));
        saved.put(new SongObject("10002", -1, "DIEM XUA", "DX", "DIEMXUA").toJsonObject(false));
        // Written before AppHost is made, so the file is on the HDD when the box starts.
        Files.write(new File(hdd, "datas/favorites.dat").toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
        host = new AppHost(true);
        KaraokeActivity karaoke = FavouritesTest.start(host, hdd);
        // Both songs are read back in file order, 10005 first.
        assertEquals(2, karaoke.mTotalDataMng.getListTrack(9).size());
        assertEquals("10005", karaoke.mTotalDataMng.getListTrack(9).get(0).getId());
        assertTrue(AppHost.clickText(karaoke, "Favorites"));
        // Waits up to five seconds for the favourites to show.
        assertTrue(host.waitForText(karaoke, "DIEM XUA", 5000));
        assertTrue(AppHost.texts(karaoke).contains("CON BUOM XUAN"));
    }
}
