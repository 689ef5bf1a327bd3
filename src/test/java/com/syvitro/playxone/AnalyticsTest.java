/*
 * Starts the app under Robolectric through AppHost and triggers a singer click on the karaoke home
 * screen. It then checks the analytics SQLite file the app keeps on the plugged-in HDD. Rows are
 * counted directly from the karaoke_values table. Each test polls for the background write before
 * asserting, because the app stores events on its own threads.
 */
package com.syvitro.playxone;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvitro.playxone.object.SingerObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Analytics: events cached in the HDD's analytics database, event groups sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * Opens the file read-only on every call, so it sees rows the app has committed and holds no
     * connection between polls.
     */
    private static int rows(File db) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery("select count(*) from karaoke_values", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            database.close();
        }
    }

    /**
     * Steps the app 300 ms at a time until the condition holds or 15 s of real time pass. It never
     * fails by itself; the assertion that follows it does.
     */
    private static void waitFor(AppHost host, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(300);
        }
    }

    @Test
    public void singerClickIsCachedAndGroupsAreTracked() throws Exception {
        host = new AppHost(true);
        File hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        KaraokeActivity karaoke = host.startKaraoke(hdd);
        assertNotNull(karaoke);
        File db = new File(hdd, "anylistic/syrevio_playxone_anlylistics.db");
        // The app copied its analytics database onto the HDD and started the service.
        assertTrue(db.isFile());
        int before = rows(db);
        // Showing a singer's songs is the event being recorded, and it must add exactly one row.
        karaoke.mFragmentKaraokeHome.showSongOfSinger(
                (SingerObject) karaoke.mCouchBaseMng.getDataWithId(-2, "101"));
        waitFor(host, () -> rows(db) > before);
        assertEquals(before + 1, rows(db));
        // Event groups went to the tracking endpoint.
        waitFor(host, () -> !host.vendor().tracking().isEmpty());
        // The first tracking request carries a data field that is itself JSON. Its boxId must
        // equal the serial AppHost gives the box.
        assertEquals("PXO2025A0001", new org.json.JSONObject(host.vendor().tracking().get(0).get("data")).getString("boxId"));
    }

    @Test
    public void cacheIsTrimmedAboveItsCap() throws Exception {
        host = new AppHost(true);
        File hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        KaraokeActivity karaoke = host.startKaraoke(hdd);
        File db = new File(hdd, "anylistic/syrevio_playxone_anlylistics.db");
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A recursive CTE inserts 5001 rows, numbered 1 to 5001, which is one past the 5000-row
        // cap.
        database.execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 5001) "
                + "INSERT INTO karaoke_values (event_id, name) SELECT i, 'old' FROM n");
        database.close();
        karaoke.mFragmentKaraokeHome.showSongOfSinger(
                (SingerObject) karaoke.mCouchBaseMng.getDataWithId(-2, "101"));
        // Worked count: 5001 rows exceed the cap, dropping 1000 leaves 4001, and the new event
        // brings it to 4002.
        waitFor(host, () -> rows(db) == 5001 - 1000 + 1);
        // Over 5000 rows, up to 1000 are dropped before the new event goes in.
        assertEquals(5001 - 1000 + 1, rows(db));
    }
}
