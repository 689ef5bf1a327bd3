/*
 * Boots the karaoke screen on a fresh HDD folder and checks the heartbeat cycle against the vendor
 * host. At start a token is stored and the ad volume reads "20". Over five simulated minutes at
 * least four pings go out, the first carrying the device serial. The server's settings then
 * replace the box's own, so the ad volume becomes "50".
 */
package com.syvitro.playxone;

import com.syvitro.playxone.settings.SettingManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The heartbeat: a token first, then a ping each minute and the server's settings every fifth. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void tokenThenPingsThenServerSettings() throws Exception {
        host = new AppHost(true);
        assertNotNull(host.startKaraoke(AppHost.makeHdd(tmp.newFolder("hdd"))));
        assertTrue(SettingManager.getToken(AppHost.app()).startsWith("stand-in-"));
        assertEquals("20", SettingManager.getVolumeAds(AppHost.app()));
        // 5 * 60 * 1000 = 300000 ms, which is five minute ticks, so the fifth tick that reads the
        // settings falls inside this span.
        host.passTime(5 * 60 * 1000);
        assertTrue(host.vendor().pings().size() >= 4);
        assertEquals(AppHost.SERIAL, host.vendor().pings().get(0).get("deviceId"));
        // The fifth ping's tick read the server's settings into the box's.
        long end = System.currentTimeMillis() + 10000;
        while ("20".equals(SettingManager.getVolumeAds(AppHost.app())) && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertEquals("50", SettingManager.getVolumeAds(AppHost.app()));
    }
}
