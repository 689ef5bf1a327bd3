package com.syvitro.playxone;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ShadowOverlayContainer;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitro.playxone.dataMng.SyrevioFileManager;
import com.syvitro.playxone.object.SongObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Importing music from a USB stick: settings tile 100, the folder picker and the import. */
@RunWith(RobolectricTestRunner.class)
public class ImportMusicTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private File stick;
    private File hdd;
    private ActivityController<ImportMusicActivity> mImport;

    @After
    public void tearDown() throws Exception {
        // The import screen is built outside the host, so it is stopped by hand before the host
        // shuts down.
        if (mImport != null) {
            mImport.pause().stop().destroy();
        }
        host.shutdown();
        // The stick lives under USB_ROOT, outside the temporary folder, so it is removed here.
        // Only one level is deleted; File.delete also removes the empty "Thu muc.mp3" folder.
        if (stick != null) {
            for (File file : stick.listFiles()) {
                file.delete();
            }
            stick.delete();
        }
    }

    @Test
    public void importedSongsShowInSearchAndPlay() throws Exception {
        KaraokeActivity karaoke = start("Mua Xuan.mp3", "Nen Bien.mp4", "Loi Ru.mid", "ghi chu.txt");
        // The lyric is written next to the .mid file before the MIDI import, which must copy it
        // along.
        Files.write(new File(stick, "Loi Ru.dat").toPath(),
                "{\"0\":[{\"tick\":100,\"text\":\"LA\"},{\"tick\":400,\"text\":\"LA\"}]}".getBytes(StandardCharsets.UTF_8));
        ImportMusicActivity screen = mImport.get();

        // The kinds are audio, video and MIDI, from left to right.
        assertEquals("1 songs imported", importFolder(screen, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals("1 songs imported", importFolder(screen, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals("1 songs imported", importFolder(screen, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(new File(hdd, "song_datas/import/video/Nen Bien.mp4").isFile());
        assertTrue(new File(hdd, "song_datas/import/midi/Loi Ru.dat").isFile());

        // Found by search and chosen, the audio song plays over the imported video.
        SongObject playing = choose(karaoke, "MUA XUAN");
        assertTrue(playing.getAudioPath(), playing.getAudioPath().endsWith("import/audio/Mua Xuan.mp3"));
        assertTrue(playing.getVideoPath(), playing.getVideoPath().endsWith("import/video/Nen Bien.mp4"));

        // The MIDI song plays with its lyric.
        playing = choose(karaoke, "LOI RU");
        assertTrue(playing.getAudioPath(), playing.getAudioPath().endsWith("import/midi/Loi Ru.mid"));
        assertTrue(playing.getLyricPath(), playing.getLyricPath().endsWith("import/midi/Loi Ru.dat"));
    }

    @Test
    public void onlyFilesOfTheKindAreImportedAndAnEmptyFolderSaysSo() throws Exception {
        // Extensions match regardless of case (".MP3"), and .wav counts as audio, which gives 2
        // audio songs.
        start("Bai Ca.MP3", "Nen.mp4", "Loi.mid", "ghi chu.txt", "Cu.wav");
        // A folder with an audio-looking name is not imported.
        new File(stick, "Thu muc.mp3").mkdir();
        ImportMusicActivity screen = mImport.get();

        assertEquals("2 songs imported", importFolder(screen, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals("[Bai Ca.MP3, Cu.wav]", names(new File(hdd, "song_datas/import/audio")));
        assertEquals("1 songs imported", importFolder(screen, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals("[Nen.mp4]", names(new File(hdd, "song_datas/import/video")));
        assertEquals("1 songs imported", importFolder(screen, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals("[Loi.mid]", names(new File(hdd, "song_datas/import/midi")));

        for (File file : stick.listFiles()) {
            file.delete();
        }
        assertEquals("No files of this kind in the folder", importFolder(screen, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    private KaraokeActivity start(String... files) throws Exception {
        host = new AppHost(true);
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        KaraokeActivity karaoke = host.startKaraoke(hdd);
        assertNotNull(karaoke);
        // USB_ROOT is shared between tests and runs, so a name from nanoTime keeps sticks from
        // colliding.
        stick = new File(SyrevioFileManager.USB_ROOT, "stick" + System.nanoTime());
        assertTrue(stick.mkdirs());
        for (String name : files) {
            // Three bytes are enough, since only the names decide what is imported.
            Files.write(new File(stick, name).toPath(), new byte[]{1, 2, 3});
        }
        // The import screen, as settings tile 100 opens it.
        mImport = Robolectric.buildActivity(ImportMusicActivity.class).setup();
        return karaoke;
    }

    /**
     * Chooses the kind of import with the remote's keys, opens the stick's folder in the picker,
     * selects it and returns the message the import ends with. The picker runs as Android runs an
     * activity started for a result.
     */
    private String importFolder(ImportMusicActivity screen, int... keys) {
        for (int key : keys) {
            // Both down and up are sent, as a remote's key press delivers them.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Taken here, so the picker runs under this screen, not under the host's karaoke screen.
        Intent request = shadowOf(screen).getNextStartedActivity();
        ActivityController<FileManagerActivity> controller =
                Robolectric.buildActivity(FileManagerActivity.class, request).setup();
        FileManagerActivity picker = controller.get();
        View folder = null;
        // Polls until the picker lists the stick's folder, or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; folder == null && System.currentTimeMillis() < end; ) {
            host.run(200);
            folder = card(picker.findViewById(R.id.browse_grid), stick.getName());
        }
        assertNotNull(AppHost.texts(picker).toString(), folder);
        folder.performClick();
        // Its files are listed under the folder's name.
        for (long end = System.currentTimeMillis() + 10000; card(picker.findViewById(R.id.browse_grid), stick.getName()) != null; ) {
            assertTrue(AppHost.texts(picker).toString(), System.currentTimeMillis() < end);
            host.run(200);
        }
        picker.findViewById(R.id.btn_select).performClick();
        // The picker is destroyed before its result is delivered, as Android does for an activity
        // started for a result.
        controller.pause().stop().destroy();
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View back = null;
        for (long end = System.currentTimeMillis() + 10000; back == null && System.currentTimeMillis() < end; ) {
            host.run(200);
            back = screen.findViewById(R.id.btn_back);
            // isShown also requires every ancestor to be visible. The Back button shows only once
            // the import has finished.
            back = back != null && back.isShown() ? back : null;
        }
        assertNotNull(AppHost.texts(screen).toString(), back);
        // The header is looked up inside layout_container, because it is the container's header
        // that holds the message.
        String message = ((TextView) screen.findViewById(R.id.layout_container).findViewById(R.id.tv_header)).getText().toString();
        // Back leaves the checking screen for the choice of kind.
        back.performClick();
        host.run(300);
        return message;
    }

    /**
     * Finds the song by search, opened with the MENU key and given the name by the mic app's
     * speech result, chooses it and returns it once it plays.
     */
    private SongObject choose(KaraokeActivity karaoke, String name) {
        // MENU opens search only when the detail fragment is absent. A second call reuses the open
        // search.
        if (karaoke.getSupportFragmentManager().findFragmentByTag("TAG_KARAOKE_DETAIL") == null) {
            karaoke.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            host.run(1000);
        }
        // The keyboard's delete key empties the box.
        ((TextView) karaoke.findViewById(R.id.ed_karaoke_search)).setText("");
        // Command 306, with the name as speech data, fills the search box as the mic app would.
        AppHost.app().sendBroadcast(new Intent("action.ACTION_SPEECH_TO_TEXT")
                .putExtra("KEY_COMMAND_SPEECH", 306).putExtra("KEY_DATA_SPEECH", name));
        View song = null;
        for (long end = System.currentTimeMillis() + 10000; song == null && System.currentTimeMillis() < end; ) {
            host.run(200);
            song = card(karaoke.findViewById(R.id.search_fragment), name);
        }
        assertNotNull(AppHost.texts(karaoke).toString(), song);
        song.performClick();
        // It plays at once, or when the song playing ends.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; host.run(100)) {
            SongObject playing = karaoke.mTotalDataMng.getPlaySong();
            if (playing != null && name.equals(playing.getFullName())) {
                return playing;
            }
        }
        throw new AssertionError(name + " does not play");
    }

    /** The card (the view a click reaches) of a list or grid under root that shows text, or null. */
    private static View card(View root, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                View found = card(child, text);
                if (found != null) {
                    return found;
                }
                // Only direct children of a RecyclerView count as cards. The recursion runs first,
                // so a card in a nested list wins over its outer row.
                if (group instanceof RecyclerView && shows(child, text)) {
                    // Leanback wraps a card in a container for its shadow.
                    return child instanceof ShadowOverlayContainer ? ((ShadowOverlayContainer) child).getWrappedView() : child;
                }
            }
        }
        return null;
    }

    /**
     * Unlike find, this ignores visibility.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The names of the files in dir, sorted, without the stand-in's .gitkeep. */
    private static String names(File dir) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String name : dir.list()) {
            // Dot-files are left out.
            if (!name.startsWith(".")) {
                names.add(name);
            }
        }
        java.util.Collections.sort(names);
        return names.toString();
    }
}
