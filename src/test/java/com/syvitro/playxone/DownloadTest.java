/*
 * Downloads a song from the server and checks what the box does with it. A receiver records every
 * download broadcast as a "t:id" string in a shared list. waitFor keeps running the host until a
 * given string shows up in that list. The first test checks the order of the events, the files on
 * the HDD, the database and the suggestions. The second test checks that an unknown id and an
 * offline box start no download.
 */
package com.syvitro.playxone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a song from the vendor's server onto the HDD. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private KaraokeActivity karaoke;
    private File hdd;
    /**
     * The test thread reads this list while broadcasts add to it; a copy-on-write list can be
     * searched without a ConcurrentModificationException.
     */
    private final List<String> progress = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost(true);
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        karaoke = host.startKaraoke(hdd);
        assertNotNull(karaoke);
        // Registered on the application, so it also hears broadcasts that are not sent through
        // this activity.
        AppHost.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is missing, t becomes 0; t 82 with id 90101 gives "82:90101", the
                // form waitFor and the assertions look for.
                progress.add(intent.getIntExtra("t", 0) + ":" + intent.getStringExtra("id"));
            }
        }, new IntentFilter(AppHost.app().getPackageName() + ".action.DOWNLOAD"));
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private void waitFor(String event) {
        // Polls in 300 ms steps for up to 30 s of wall time; on timeout it returns quietly and the
        // next assertions fail, showing the list.
        long end = System.currentTimeMillis() + 30000;
        while (!progress.contains(event) && System.currentTimeMillis() < end) {
            host.run(300);
        }
    }

    @Test
    public void serverSongIsDownloadedAndAddedToTheDatabaseAndSuggestions() {
        karaoke.addDownloadSong("90101");
        waitFor("82:90101");
        // The event with t 84 must come before the one with t 82 in the order they arrived.
        assertTrue(progress.toString(), progress.indexOf("84:90101") < progress.indexOf("82:90101"));
        assertTrue(progress.contains("81:90101"));
        // The file and image the server gave, on the HDD.
        assertTrue(new File(hdd, "song_datas/basic/temp2_new/90101.mp4").length() > 0);
        assertTrue(new File(hdd, "song_images/90101.jpg").length() > 0);
        // The song and its singer in the HDD's database, the song first in the suggestions.
        assertEquals("MORNING LIGHT", karaoke.mCouchBaseMng.getDataWithId(-1, "90101").getFullName());
        assertNotNull(karaoke.mCouchBaseMng.getDataWithId(-2, "8101"));
        assertEquals("90101", karaoke.mTotalDataMng.getListSuggestSongs().get(0).getId());
    }

    @Test
    public void refusalsAndUnknownSongs() {
        // A song the server does not know: its detail is refused and nothing starts.
        karaoke.addDownloadSong("99999");
        // A fixed run, because when nothing should happen there is no event to wait for.
        host.run(3000);
        assertTrue(progress.toString(), progress.isEmpty());
        assertTrue(karaoke.mCouchBaseMng.getDataWithId(-1, "99999") == null);
        // Offline: refused at once with the code's message.
        ConnectivityManager cm = (ConnectivityManager) karaoke.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the box counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        karaoke.addDownloadSong("90102");
        host.run(1000);
        assertEquals(karaoke.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
        // Searches the whole list's text, so an event with any t for 90102 fails the test.
        assertTrue(progress.toString(), !progress.toString().contains("90102"));
    }
}
