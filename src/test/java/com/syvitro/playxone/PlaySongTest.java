package com.syvitro.playxone;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.syvitro.playxone.dataMng.TotalDataManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Constructor;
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
    /** Songs last 20 s on the host's decoder, score clips 8 s. */
    private static final int SONG_MS = 20000;
    private static final int SCORE_MS = 8000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private KaraokeActivity karaoke;
    private File hdd;
    /** The media the app opened, in order. */
    private final java.util.List<String> opened = new java.util.concurrent.CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // This runs even when a test fails, so the host is always shut down.
        host.shutdown();
    }

    @Test
    public void catalogueSongFromTheQueuePlaysThenItsScoreThenTheNextSong() throws Exception {
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        boot(false);
        queue(hddSong("10001"));
        queue(hddSong("10002"));
        until(() -> video().isPlaying());
        assertEquals(new File(hdd, "song_datas/basic/temp2_decrypt/10001.mp4").getPath(), video().getCurrentUri());

        until(() -> video().getCurrentUri().contains("video_score") && video().isPlaying());
        until(() -> video().getCurrentUri().endsWith("10002.mp4") && video().isPlaying());
        assertEquals("10002", karaoke.mTotalDataMng.getPlaySong().getId());
    }

    @Test
    public void eachKindOfSongTakesThePathOfItsIdPrefix() throws Exception {
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        File imports = new File(hdd, "song_datas/import");
        Files.write(new File(imports, "video/background.mp4").toPath(), new byte[]{0});
        Files.write(new File(imports, "audio/song.mp3").toPath(), new byte[]{0});
        Files.write(new File(imports, "midi/tune.mid").toPath(), new byte[]{0});
        Files.write(new File(imports, "midi/tune.dat").toPath(),
                "{\"100\":[{\"tick\":100,\"text\":\"LA \"},{\"tick\":600,\"text\":\"LA\"}]}".getBytes());
        // 10003 only in the AES kind of the catalogue (temp2_new)
        File plain = new File(hdd, "song_datas/basic/temp2_decrypt/10003.mp4");
        byte[] video = Files.readAllBytes(plain.toPath());
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_KEY_16BYTES".getBytes(), "AES"),
                new IvParameterSpec(new byte[16]));
        // AES/CTR with NoPadding keeps the length, so the encrypted file is exactly as long as the
        // plain one. The IV is all zero bytes.
        Files.write(new File(hdd, "song_datas/basic/temp2_new/10003.mp4").toPath(), cipher.doFinal(video));
        // Deleting the plain copy leaves 10003 only in temp2_new, so playing it has to go through
        // decryption.
        assertTrue(plain.delete());
        boot(false);
        // the YouTube settings as the vendor's setting server gives them
        SettingManager.setEnableGetLinkStreamYoutube(karaoke, true);
        SettingManager.setEnableServerSyrevioYoutube(karaoke, true);

        // Y: no stream from the extractor, so the server's link plays
        queue(song("Yabc123", "https://www.youtube.com/watch?v=abc123", null));
        until(() -> video().isPlaying());
        assertEquals("http://cdn-stream.karaoke.example/youtube/abc123/youtube.mp4", video().getCurrentUri());
        queue(song("T1", null, "song.mp3"));
        queue(song("M1", null, "tune.mid"));
        // the server's newest song, which the HDD lacks
        SongObject online = (SongObject) com.syvitro.playxone.webservice.SyrevioNetUtils
                .getListSuggestNewestSongOf(karaoke, 10).get(0);
        assertTrue(online.isOnline());
        queue(online);
        queue(hddSong("10003"));

        // T: the imported audio over a background video
        press(87);
        until(() -> video().isPlaying() && video().getCurrentUri().endsWith("song.mp3"));
        assertTrue(opened.contains(new File(imports, "video/background.mp4").getPath()));
        // M: the MIDI file with its lyrics
        press(87);
        until(() -> video().isPlaying() && video().getCurrentUri().endsWith("tune.mid"));
        assertEquals(android.view.View.VISIBLE, karaoke.findViewById(R.id.lyric_view_midi).getVisibility());
        assertEquals(2, SyrevioLyricProcessor.getInstance().getTotalList().size());
        // an online song: ExoPlayer with the stream link
        press(87);
        // State 3 is ExoPlayer's STATE_READY.
        until(() -> exoPlayer() != null && exoPlayer().getPlaybackState() == 3);
        assertEquals("http://cdn-stream.karaoke.example/h264_videos/" + online.getSongFileData() + "/playlist.m3u8",
                ((MediaSource) field(exoPlayer(), "mMediaSource")).getUri().toString());
        // temp2_new: decrypted by the local server on 127.0.0.1
        press(87);
        until(() -> video().isPlaying() && video().getCurrentUri().startsWith("http://127.0.0.1:"));
        // NO_PROXY sends the request straight to the loopback server, bypassing any configured
        // proxy.
        HttpURLConnection connection = (HttpURLConnection) new URL(video().getCurrentUri()).openConnection(Proxy.NO_PROXY);
        // The served bytes must match the original plaintext exactly, which proves the server
        // decrypts the whole file.
        assertArrayEquals(video, connection.getInputStream().readAllBytes());
    }

    @Test
    public void songThatFailsSkipsToTheNext() throws Exception {
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        boot(false);
        // YouTube: no stream from the extractor, no server link, and no YouTube service for the player
        SettingManager.setEnableGetLinkStreamYoutube(karaoke, true);
        SettingManager.setEnableServerSyrevioYoutube(karaoke, false);
        SettingManager.setShowYoutubeApp(karaoke, true);
        // a catalogue file the decoder refuses
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(
                new File(hdd, "song_datas/basic/temp2_decrypt/10001.mp4").getPath()), new java.io.IOException("bad"));
        queue(hddSong("10003"));
        queue(song("Yabc123", "https://www.youtube.com/watch?v=abc123", null));
        queue(hddSong("10001"));
        queue(hddSong("10002"));
        until(() -> video().isPlaying());
        press(87);
        until(() -> video().isPlaying() && video().getCurrentUri().endsWith("10002.mp4"));
        // The songs that failed are not kept. Only one entry is left in the selected list once
        // 10002 plays.
        assertEquals(1, karaoke.mTotalDataMng.getListSelectedSongs().size());
    }

    @Test
    @Config(shadows = TwoTrackMediaPlayer.class)
    public void remoteKeysControlTheSongButNotTheScore() throws Exception {
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        boot(false);
        queue(hddSong("10001"));
        queue(hddSong("10002"));
        until(() -> video().isPlaying());
        // 85 pause / play
        press(85);
        assertFalse(video().isPlaying());
        press(85);
        assertTrue(video().isPlaying());
        // 86 vocal / beat track
        assertEquals(1, video().getCurrentTrackIndex());
        press(86);
        assertEquals(2, video().getCurrentTrackIndex());
        press(86);
        assertEquals(1, video().getCurrentTrackIndex());
        // 214/215 key up/down, within -4..+4
        for (int i = 0; i < 5; i++) {
            press(214);
        }
        // Five presses from 0 would reach +5, but the key stops at +4.
        assertEquals(4f, karaoke.mTotalDataMng.getCurrentPitch(), 0f);
        for (int i = 0; i < 9; i++) {
            press(215);
        }
        // Nine presses from +4 would reach -5, but the key stops at -4.
        assertEquals(-4f, karaoke.mTotalDataMng.getCurrentPitch(), 0f);
        // 88 replay
        host.passTime(5000);
        press(88);
        // After 5000 ms of playing, a position under 1000 ms shows that replay restarted the song.
        assertTrue(video().getCurrentPosition() < 1000);
        // 87 next: the next song plays with its key back at 0
        press(87);
        until(() -> video().isPlaying() && video().getCurrentUri().endsWith("10002.mp4"));
        assertEquals(0f, karaoke.mTotalDataMng.getCurrentPitch(), 0f);
        // while the score shows, the keys do nothing
        until(() -> video().isPlaying() && video().getCurrentUri().contains("video_score"));
        press(85);
        press(214);
        // The song was playing when the score started, so it still playing means 85 did not pause
        // it.
        assertTrue(video().isPlaying());
        assertEquals(0f, karaoke.mTotalDataMng.getCurrentPitch(), 0f);
    }

    @Test
    @Config(shadows = TwoTrackMediaPlayer.class)
    public void scoreIsLeftOutWhenItIsOffOrHasNoClipOrTheVocalPlays() throws Exception {
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        boot(false);
        SettingManager.setScoreEnable(karaoke, false);
        queue(hddSong("10001"));
        queue(hddSong("10002"));
        until(() -> video().isPlaying());
        // SONG_MS of host time lets the 20 s song run to its end.
        host.passTime(SONG_MS);
        until(() -> video().isPlaying() && video().getCurrentUri().endsWith("10002.mp4"));
        // score on, but the vocal track plays
        SettingManager.setScoreEnable(karaoke, true);
        queue(hddSong("10004"));
        // This selects the vocal track of 10002, which is playing, so no score should follow it.
        press(86);
        assertEquals(2, video().getCurrentTrackIndex());
        host.passTime(SONG_MS);
        until(() -> video().isPlaying() && video().getCurrentUri().endsWith("10004.mp4"));
        // score on, but no clip in video_score
        for (File clip : new File(hdd, "video_score").listFiles()) {
            assertTrue(clip.delete());
        }
        queue(hddSong("10003"));
        host.passTime(SONG_MS);
        until(() -> video().isPlaying() && video().getCurrentUri().endsWith("10003.mp4"));
        // The check covers every source opened since boot, which spans all three cases.
        for (String source : opened) {
            assertFalse(source, source.contains("video_score"));
        }
    }

    @Test
    public void emptyQueueWithAutoNextOnPlaysSuggestedSongsUntilTheSettingSwitchesItOff() throws Exception {
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        boot(true);
        // nothing queued: a song of the HDD is suggested and plays
        until(() -> video().isPlaying() && karaoke.mTotalDataMng.getPlaySong() != null);
        SongObject first = karaoke.mTotalDataMng.getPlaySong();
        assertTrue(first.isSuggestSong());
        assertTrue(video().getCurrentUri().startsWith(new File(hdd, "song_datas/basic").getPath()));
        // after it and its score, the next suggestion
        host.passTime(SONG_MS + SCORE_MS);
        until(() -> video().isPlaying() && karaoke.mTotalDataMng.getPlaySong() != null
                && karaoke.mTotalDataMng.getPlaySong() != first);
        // the setting screen switches it off: after this song, nothing more plays
        SettingAutoNextActivity setting = host.start(SettingAutoNextActivity.class, new android.content.Intent());
        clickAutoNextAction(setting, 130);
        assertFalse(SettingManager.getAutoNextSong(karaoke));
        host.passTime(SONG_MS + SCORE_MS);
        until(() -> !video().isPlaying() && karaoke.mTotalDataMng.getListSelectedSongs().isEmpty());
        // Another 5000 ms confirms that nothing starts after the queue has emptied.
        host.passTime(5000);
        assertFalse(video().isPlaying());
        assertEquals(0, karaoke.mTotalDataMng.getListSelectedSongs().size());
    }

    @Test
    public void autoNextEndsAfterItsCountAndTwoNextPressesWithinTwoSecondsStopIt() throws Exception {
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        boot(true);
        // the up-next count, as the version server gives it
        SettingManager.setUpNext(karaoke, 2);
        until(() -> video().isPlaying());
        // one press: the second suggestion plays
        SongObject first = karaoke.mTotalDataMng.getPlaySong();
        press(87);
        until(() -> video().isPlaying() && karaoke.mTotalDataMng.getPlaySong() != first);
        // the count is reached: nothing more this round
        host.passTime(3000);
        press(87);
        host.passTime(5000);
        assertFalse(video().isPlaying());
        assertEquals(0, karaoke.mTotalDataMng.getListSelectedSongs().size());
        // a new round would start when the queue runs empty again, but two presses within 2 s stop it
        queue(hddSong("10001"));
        until(() -> video().isPlaying());
        host.passTime(3000);
        // Two presses back to back, with no host time in between, fall within the 2 s window.
        karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 87));
        press(87);
        host.passTime(5000);
        assertFalse(video().isPlaying());
        assertEquals(0, karaoke.mTotalDataMng.getListSelectedSongs().size());
    }

    @Test
    public void autoNextIsOffInTestMode() throws Exception {
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        SettingManager.setAutoNextSong(AppHost.app(), true);
        host = new AppHost(true);
        // as the network screen leaves the box after a factory serial check
        TotalDataManager.getInstance().setTestMode(true);
        karaoke = host.startKaraoke(hdd);
        until(() -> hdd.getPath().equals(SettingManager.getMainDirectory(karaoke)) && hddSong("10001") != null);
        host.passTime(5000);
        assertFalse(video().isPlaying());
        assertEquals(0, karaoke.mTotalDataMng.getListSelectedSongs().size());
    }

    // ---------------------------------------------------------------------------------------------

    private void boot(boolean autoNext) throws Exception {
        // The auto-next setting is written before the host and the activity exist, so it is
        // already in place when the activity starts.
        SettingManager.setAutoNextSong(AppHost.app(), autoNext);
        host = new AppHost(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The data source's private "dataSource" field is read by reflection to get the path
            // the app asked for.
            String path = (String) field(source, "dataSource");
            opened.add(path);
            // Every opened source is recorded in order. Paths containing video_score get SCORE_MS
            // and all others SONG_MS, so host time can be advanced by whole songs and clips.
            return new ShadowMediaPlayer.MediaInfo(path.contains("video_score") ? SCORE_MS : SONG_MS, 10);
        });
        karaoke = host.startKaraoke(hdd);
        assertNotNull(karaoke);
        // The HDD scan ends in its own thread: wait until its songs and folder are known.
        until(() -> hdd.getPath().equals(SettingManager.getMainDirectory(karaoke))
                && hddSong("10001") != null);
    }

    /** Selects a song the way a click on a song that is not queued does. */
    private void queue(SongObject song) {
        karaoke.startCheckTimeOutWhenSelectSong(song, null);
        // The song counts as queued once its selection type is nonzero. Tests queue several songs
        // in order, and this wait keeps that order.
        until(() -> karaoke.mTotalDataMng.getTypeSelected(song) != 0);
    }

    /** A song as the phone or the import names it: its id, its link or its file. */
    private static SongObject song(String id, String videoPath, String file) {
        SongObject song = new SongObject(id, -1, id, id, id);
        song.setVideoPath(videoPath);
        song.setSongFileData(file);
        return song;
    }

    /** The host's decoder for a karaoke video: a picture and two audio tracks, the beat first. */
    @Implements(MediaPlayer.class)
    public static class TwoTrackMediaPlayer extends ShadowMediaPlayer {
        /**
         * Index 0 is the video track, 1 the beat and 2 the vocal. Starting at 1 matches the assert
         * that the beat plays first.
         */
        private int mSelected = 1;

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() throws Exception {
            // This TrackInfo constructor is not public, so it is opened by reflection.
            Constructor<MediaPlayer.TrackInfo> track =
                    MediaPlayer.TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
            track.setAccessible(true);
            return new MediaPlayer.TrackInfo[]{
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, new MediaFormat()),
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat()),
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat())};
        }

        @Implementation
        protected int getSelectedTrack(int trackType) {
            // The same index is returned for every trackType.
            return mSelected;
        }

        @Implementation
        protected void selectTrack(int index) {
            mSelected = index;
        }
    }

    /** A click on an action of the auto-next setting screen, as leanback reports it. */
    private static void clickAutoNextAction(android.app.Activity activity, long id) {
        com.syvitro.playxone.fragment.FragmentSettingAutoNext fragment =
                (com.syvitro.playxone.fragment.FragmentSettingAutoNext) activity.getFragmentManager()
                        .findFragmentById(R.id.fragment_setting_auto_next);
        for (androidx.leanback.widget.GuidedAction action : fragment.getActions()) {
            if (action.getCheckSetId() == id) {
                fragment.onGuidedActionClicked(action);
            }
        }
    }

    private SimpleExoPlayer exoPlayer() {
        return (SimpleExoPlayer) field(karaoke, "player");
    }

    private static Object field(Object object, String name) {
        try {
            // getDeclaredField only searches the runtime class itself. A field declared in a
            // superclass is not found, and that error surfaces as an IllegalStateException.
            java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private SongObject hddSong(String id) {
        // The list stays null until the HDD scan has filled it. Returning null then is what lets
        // boot's wait treat the HDD as not ready.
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
        // The 50 ms of host time lets the key's handler and the work it posts run. Asserts placed
        // right after a press, such as the pause check, depend on this.
        host.run(50);
    }

    private SyrevioNormalVideoView video() {
        return karaoke.findViewById(R.id.video_view);
    }

    private void until(BooleanSupplier condition) {
        // The deadline is wall-clock time, not host time. Each pass advances the host by 100 ms,
        // so conditions that need host time to pass can still be met within the 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        // The condition is checked once more after the loop, so a timeout fails the test here
        // instead of returning quietly with the condition still false.
        assertTrue(condition.getAsBoolean());
    }
}
