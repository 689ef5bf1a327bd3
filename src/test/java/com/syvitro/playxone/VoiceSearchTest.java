/*
 * Runs voice search on the karaoke home screen of an activated box whose HDD is a fresh copy in a
 * temporary folder. Each test calls start() first, then the remote's search key opens the search
 * screen and creates a speech recogniser. Robolectric's shadow recogniser and app broadcasts then
 * feed in mic state, recognition results or an error. The checks poll the screen's texts until the
 * expected words appear.
 */
package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import com.syvitro.playxone.fragment.FragmentKaraokeSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice search: the remote's search key, Android's recogniser, the result searched; errors. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    /**
     * Set only by start(), so every test must call start() before using pressSearchKey() or
     * shows().
     */
    private KaraokeActivity karaoke;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(true);
    }

    private void start() throws Exception {
        // A new HDD copy per test keeps one test's changes to the HDD out of the next.
        karaoke = host.startKaraoke(AppHost.makeHdd(tmp.newFolder("hdd")));
        assertNotNull(karaoke);
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private FragmentKaraokeSearch pressSearchKey() {
        // Both key down and key up are sent; the one-second run afterwards lets the screen add its
        // search fragment before the lookup below.
        karaoke.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        karaoke.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        host.run(1000);
        FragmentKaraokeSearch search = (FragmentKaraokeSearch) karaoke.getSupportFragmentManager()
                .findFragmentByTag("TAG_KARAOKE_DETAIL");
        assertNotNull(search);
        return search;
    }

    /**
     * Polls for up to ten seconds, running the host 200 ms between checks, and returns false on
     * timeout so the assertion can print the texts. The match is a substring of the whole joined
     * list, so text can match inside a longer entry.
     */
    private boolean shows(String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (AppHost.texts(karaoke).toString().contains(text)) {
                return true;
            }
            host.run(200);
        }
        return false;
    }

    @Test
    public void spokenWordsFillTheSearchBoxAndFindTheSong() throws Exception {
        start();
        pressSearchKey();
        // The latest recogniser is the one the search key just created.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertNotNull(recognizer.getLastRecognizerIntent());
        // The vendor's mic app reports its state; the relay hands it to the screen.
        Intent micState = new Intent("com.sagetech.voice.action.RECODER_STATE");
        micState.putExtra("currentState", true);
        karaoke.sendBroadcast(micState);
        host.run(300);
        // The broadcast's true currentState must have reached the activity.
        assertTrue(karaoke.isCurrentStateRecord());
        // Ready for speech first, then the results bundle, in the order a real recogniser reports
        // them.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Collections.singletonList("ngay moi")));
        recognizer.triggerOnResults(results);
        // Upper-cased into the search box; the HDD's song by that name is found.
        assertTrue(AppHost.texts(karaoke).toString(), shows("NGAY MOI"));
        assertTrue(AppHost.texts(karaoke).toString(), shows("MOT NGAY MOI"));
    }

    @Test
    public void recogniserErrorShowsItsMessageAndTheSpeechBroadcastSearches() throws Exception {
        start();
        String error = karaoke.getString(R.string.info_recognize_error);
        android.widget.TextView box = pressSearchKey().getView().findViewById(R.id.ed_karaoke_search);
        // ERROR_NO_MATCH is reported without any results, so only the error message can show.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // The status shows as the search box's hint.
        assertEquals(error, String.valueOf(box.getHint()));
        // The vendor's speech app hands its result over by broadcast.
        Intent intent = new Intent("action.ACTION_SPEECH_TO_TEXT");
        // Command code 306 goes together with the spoken text in KEY_DATA_SPEECH.
        intent.putExtra("KEY_COMMAND_SPEECH", 306);
        intent.putExtra("KEY_DATA_SPEECH", "bai hat");
        karaoke.sendBroadcast(intent);
        assertTrue(AppHost.texts(karaoke).toString(), shows("BAI HAT"));
    }
}
