package com.syvitro.playxone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start job: from SplashActivity, behind the activation, to the karaoke home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void activeBoxReachesKaraokeHomeWithSongsFromTheHdd() throws Exception {
        host = new AppHost(true);
        File hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        KaraokeActivity karaoke = host.startKaraoke(hdd);
        assertNotNull(karaoke);
        // "MOT NGAY MOI" is the newest song of the HDD's database, so it heads the song row.
        long end = System.currentTimeMillis() + 20000;
        // The song row can fill in only after further host runs, so the loop runs the host in 200
        // ms steps for at most 20 s; the assertion below then lists every text shown.
        while (!AppHost.texts(karaoke).contains("MOT NGAY MOI") && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertTrue(AppHost.texts(karaoke).toString(), AppHost.texts(karaoke).contains("MOT NGAY MOI"));
    }
}
