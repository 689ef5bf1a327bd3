package com.syvitro.playxone;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.dbleanback.DBRowFragments;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.settings.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings tile 101: deleting songs and singers from the box in DeleteActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private File hdd;
    private DeleteActivity delete;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(true);
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        // Thumbnails of the HDD's songs, named after their files.
        for (int id = 10001; id <= 10008; id++) {
            // createNewFile is false for an existing file, so each image is known to be new. A
            // missing one later can only mean the delete removed it.
            assertTrue(new File(hdd, "song_images/" + id + ".jpg").createNewFile());
        }
        // The tests share one process: the HDD an earlier test plugged in is gone.
        TotalDataManager.getInstance().unmountHDD(AppHost.app());
        KaraokeActivity karaoke = host.startKaraoke(hdd);
        assertNotNull(karaoke);
        long end = System.currentTimeMillis() + 20000;
        // The HDD scan is done once the main directory is this HDD and the genres are read.
        while ((!hdd.equals(new File(SettingManager.getMainDirectory(karaoke)))
                || karaoke.mTotalDataMng.getListGenreObjects() == null) && System.currentTimeMillis() < end) {
            host.run(200);
        }
        // As the settings screen's tile 101 opens it.
        delete = host.start(DeleteActivity.class, new Intent(karaoke, DeleteActivity.class));
        host.run(500);
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void deletesTheSongsOfASingerThenTheSingerFromTheBox() {
        // A genre's name lists its songs; "Moi nhat" (newest) the server's, then the HDD's.
        search("ROCK");
        assertEquals(Arrays.asList("10004"), row());
        search("MOI NHAT");
        assertTrue(row().toString(), row().containsAll(Arrays.asList("90101", "10008", "10001")));
        search("MY TAM");
        // A singer search lists the singer (101) first, then the singer's songs.
        assertEquals(Arrays.asList("101", "10005", "10001"), row());
        click("101");
        assertEquals(Arrays.asList("10005", "10001"), row());
        delete.findViewById(R.id.btn_select_all).performClick();
        delete.findViewById(R.id.btn_delete).performClick();
        host.run(500);
        // "2" counts the two songs that select-all chose.
        assertTrue(AppHost.texts(delete).contains("Delete the 2 selected songs?"));
        confirm(R.id.btn_ok);

        for (String id : new String[]{"10001", "10005"}) {
            assertFalse(id, new File(hdd, "song_datas/basic/temp2_decrypt/" + id + ".mp4").exists());
            assertFalse(id, new File(hdd, "song_images/" + id + ".jpg").exists());
            assertNull(id, delete.mCouchBaseManager.getDataWithId(-1, id));
        }
        // With none of its songs left, the singer's record and image go too. The second test shows
        // the opposite case.
        assertFalse(new File(hdd, "singer_images/101.jpg").exists());
        assertNull(delete.mCouchBaseManager.getDataWithId(-2, "101"));
        // Every song of the singer is gone, so the row is empty.
        assertEquals(new ArrayList<String>(), row());
        // The other songs and singers stay.
        assertTrue(new File(hdd, "song_datas/basic/temp2_decrypt/10008.mp4").exists());
        assertTrue(new File(hdd, "song_images/10008.jpg").exists());
        assertTrue(new File(hdd, "singer_images/102.jpg").exists());
        assertNotNull(delete.mCouchBaseManager.getDataWithId(-1, "10008"));
        search("MOI NHAT");
        // Deleted songs also leave the "Moi nhat" list.
        assertFalse(row().toString(), row().contains("10001") || row().contains("10005"));
        assertTrue(row().toString(), row().contains("10008"));
    }

    @Test
    public void cancelDeletesNothingAndASingerWithSongsLeftIsKept() {
        // The mic app's speech result (306) searches, as typed text does.
        Intent speech = new Intent("action.ACTION_SPEECH_TO_TEXT");
        speech.putExtra("KEY_COMMAND_SPEECH", 306);
        speech.putExtra("KEY_DATA_SPEECH", "son tung");
        // Captured before the broadcast, so waitForRow can tell when the results have come in.
        List<String> before = row();
        delete.sendBroadcast(speech);
        waitForRow(before);
        assertEquals(Arrays.asList("103", "10008", "10006", "10003"), row());
        click("103");
        assertEquals(Arrays.asList("10008", "10006", "10003"), row());
        // Delete with nothing chosen asks for no confirmation.
        delete.findViewById(R.id.btn_delete).performClick();
        host.run(300);
        // A null confirm fragment means no dialog was shown.
        assertNull(delete.getFragmentDeleteConfirm());
        // A second click on a chosen song unchooses it.
        click("10008");
        click("10006");
        click("10003");
        // Chosen: 10008, 10006, 10003. Then 10006 again unchooses it, leaving 10008 and 10003, the
        // "2" below.
        click("10006");
        delete.findViewById(R.id.btn_delete).performClick();
        host.run(500);
        assertTrue(AppHost.texts(delete).contains("Delete the 2 selected songs?"));
        confirm(R.id.btn_cancel);
        assertNull(delete.getFragmentDeleteConfirm());
        assertTrue(new File(hdd, "song_datas/basic/temp2_decrypt/10008.mp4").exists());
        assertNotNull(delete.mCouchBaseManager.getDataWithId(-1, "10008"));
        // The row and files are unchanged after cancel.
        assertEquals(Arrays.asList("10008", "10006", "10003"), row());

        // No songs are chosen again: the choice made before cancel is kept and deleted here.
        delete.findViewById(R.id.btn_delete).performClick();
        host.run(500);
        confirm(R.id.btn_ok);
        assertFalse(new File(hdd, "song_datas/basic/temp2_decrypt/10008.mp4").exists());
        assertFalse(new File(hdd, "song_datas/basic/temp2_decrypt/10003.mp4").exists());
        assertTrue(new File(hdd, "song_datas/basic/temp2_decrypt/10006.mp4").exists());
        assertEquals(Arrays.asList("10006"), row());
        // Son Tung still sings 10006: the singer and the image stay.
        assertNotNull(delete.mCouchBaseManager.getDataWithId(-2, "103"));
        assertTrue(new File(hdd, "singer_images/103.jpg").exists());
        // BACK goes from the singer's songs to the search results, then leaves the screen.
        press(KeyEvent.KEYCODE_BACK);
        // Back to the search results: singer 103 and the one song left.
        assertEquals(Arrays.asList("103", "10006"), row());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(delete.isFinishing());
    }

    private void press(int keyCode) {
        // Both halves are sent, so handlers acting on key down or key up both fire.
        delete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        delete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        host.run(500);
    }

    /** Types the text into the search box, as the on-screen keyboard does. */
    private void search(String text) {
        List<String> before = row();
        ((EditText) delete.findViewById(R.id.ed_karaoke_search)).setText(text);
        waitForRow(before);
    }

    /** Runs until the row differs from before (a search or a singer's songs came in). */
    private void waitForRow(List<String> before) {
        // At least one 200 ms step even if the row already changed. After 10 s of wall clock it
        // returns without failing.
        long end = System.currentTimeMillis() + 10000;
        do {
            host.run(200);
        } while (row().equals(before) && System.currentTimeMillis() < end);
    }

    private void confirm(int button) {
        // Polls checkDeleting until the delete is over, at least one 200 ms step and at most about
        // 10 s.
        delete.getFragmentDeleteConfirm().getView().findViewById(button).performClick();
        long end = System.currentTimeMillis() + 10000;
        do {
            host.run(200);
        } while (delete.checkDeleting() && System.currentTimeMillis() < end);
    }

    private DBRowFragments rows() {
        return (DBRowFragments) delete.getFragmentManager().findFragmentById(R.id.search_fragment);
    }

    /** The ids in the screen's row, in order. */
    private List<String> row() {
        List<String> ids = new ArrayList<>();
        ObjectAdapter items = ((ListRow) rows().getAdapter().get(0)).getAdapter();
        for (int i = 0; i < items.size(); i++) {
            ids.add(((SyrevioDataObject) items.get(i)).getId());
        }
        return ids;
    }

    /** Clicks the card of the item with the id in the row; a singer's songs replace the row. */
    private void click(String id) {
        List<String> before = row();
        int position = before.indexOf(id);
        assertTrue(id + " in " + before, position >= 0);
        // RecyclerView makes view holders only for shown positions. The scroll and run come first,
        // otherwise findViewHolderForAdapterPosition returns null.
        ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder) rows().getRowViewHolder(0);
        holder.getGridView().scrollToPosition(position);
        host.run(200);
        // Read before the click, since a singer click replaces the row.
        Object item = ((ListRow) rows().getAdapter().get(0)).getAdapter().get(position);
        holder.getGridView().findViewHolderForAdapterPosition(position).itemView.performClick();
        // Only a singer click changes the row. A song click just toggles its choice, and waiting
        // would run the full 10 s.
        if (item instanceof SingerObject) {
            waitForRow(before);
        }
        host.run(200);
    }
}
