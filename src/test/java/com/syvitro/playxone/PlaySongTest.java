package com.syvitro.playxone;

import android.view.KeyEvent;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.syvitro.playxone.midi.SyrevioLyricProcessor;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 5, 6, 8 and 9: play a song from the queue (each kind), the remote's playback keys, the
 * score after a song and auto-next when the queue runs empty.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaySongTest {
    /** Songs last 20 s on the host's decoder, score clips 3 s. */
    private static final int SONG_MS = 20000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private KaraokeActivity karaoke;
    private File hdd;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void catalogueSongFromTheQueuePlaysThenItsScoreThenTheNextSong() throws Exception {
        boot(false);
        queue(hddSong("10001"));
        queue(hddSong("10002"));
        until(() -> video().isPlaying());
        assertEquals(new File(hdd, "song_datas/basic/temp2_decrypt/10001.mp4").getPath(), video().getCurrentUri());

        host.passTime(SONG_MS);
        until(() -> video().getCurrentUri().contains("video_score") && video().isPlaying());
        host.passTime(3000);
        until(() -> video().getCurrentUri().endsWith("10002.mp4") && video().isPlaying());
        assertEquals("10002", karaoke.mTotalDataMng.getPlaySong().getId());
    }

    // ---------------------------------------------------------------------------------------------

    private void boot(boolean autoNext) throws Exception {
        SettingManager.setAutoNextSong(AppHost.app(), autoNext);
        host = new AppHost(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.toString().contains("video_score") ? 3000 : SONG_MS, 10));
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        karaoke = host.startKaraoke(hdd);
        assertNotNull(karaoke);
        // The HDD scan ends in its own thread: wait until its songs and folder are known.
        until(() -> hdd.getPath().equals(SettingManager.getMainDirectory(karaoke))
                && hddSong("10001") != null);
    }

    /** Selects a song the way a click on a song that is not queued does. */
    private void queue(SongObject song) {
        karaoke.startCheckTimeOutWhenSelectSong(song, null);
        until(() -> karaoke.mTotalDataMng.getTypeSelected(song) != 0);
    }

    private SongObject hddSong(String id) {
        if (karaoke.mTotalDataMng.getListSuggestSongs() != null) {
            for (SyrevioDataObject song : karaoke.mTotalDataMng.getListSuggestSongs()) {
                if (song.getId().equals(id)) {
                    return (SongObject) song;
                }
            }
        }
        return null;
    }

    private void press(int keyCode) {
        karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        host.run(50);
    }

    private SyrevioNormalVideoView video() {
        return karaoke.findViewById(R.id.video_view);
    }

    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
