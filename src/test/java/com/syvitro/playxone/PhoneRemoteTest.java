/*
 * Drives the box over its LAN protocol from a plain socket on 127.0.0.1. Each test boots the
 * karaoke screen through AppHost, connects a Phone to TCP 1989 and exchanges "command:payload"
 * lines, some with plain Base64 payloads and some with gzip Base64 ones, checked with b64, unb64
 * and unzip. Phone's reader thread queues incoming lines with the heartbeat marker removed. await
 * drains that queue while pumping host.run, so the app's main looper keeps working while the test
 * waits. Other tests check the multicast announcement, the HTTP server on port 1995 and the
 * listener on port 55000.
 */
package com.syvitro.playxone;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.syvitro.playxone.dataMng.SyrevioFileManager;
import com.syvitro.playxone.settings.SettingManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 32-34: the phone app drives the box over the LAN (discovery, TCP 1989 commands, tablet
 * settings, database sync, USB files). A plain socket on 127.0.0.1 plays the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRemoteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private Phone phone;
    private File hdd;

    /**
     * The socket is closed first, so the reader thread's readLine fails and the thread ends before
     * the host goes away.
     */
    @After
    public void tearDown() throws IOException {
        if (phone != null) {
            phone.socket.close();
        }
        host.shutdown();
    }

    /**
     * The order matters: startKaraoke must run before Phone.connect, because connect keeps
     * retrying until the karaoke screen listens on 1989.
     */
    private void startAndConnect() throws Exception {
        host = new AppHost(true);
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        assertNotNull(host.startKaraoke(hdd));
        phone = Phone.connect(host);
    }

    @Test
    public void boxAnnouncesItselfOnTheMulticastGroupUnlessTheHotspotIsOn() throws Exception {
        // The group is joined before the host starts, so the first announcement cannot be sent
        // before anyone listens.
        try (MulticastSocket group = new MulticastSocket(2502)) {
            // No interface given: the route to the group picks it, as it does for the box's sends.
            group.joinGroup(new InetSocketAddress("224.2.72.251", 2502), null);
            host = new AppHost(true);
            KaraokeActivity karaoke = host.startKaraoke(AppHost.makeHdd(tmp.newFolder("hdd")));
            assertNotNull(karaoke);
            Context app = AppHost.app();
            // The whole datagram is compared, with the not-connected title between the "----1"
            // separators, and the box gets up to 5000 ms to send it.
            assertEquals("PlayX1----1" + app.getString(R.string.title_box_not_connected) + "1----1$$",
                    receive(group, 5000));

            // With the hotspot on, the box is reached through it: no broadcaster after a resume.
            SettingManager.setEnableHotSpot(app, true);
            // The pause and resume make the screen start its network side again with the hotspot
            // setting now on.
            host.pauseAndResume();
            host.run(1500);
            // Even with ms 0, receive makes one 100 ms attempt, so this loop empties the socket of
            // queued datagrams and stops at the first quiet attempt.
            while (receive(group, 0) != null) {
                // announcements sent before the pause
            }
            // Three seconds of silence show that no announcement is sent any more.
            assertNull(receive(group, 3000));
        }
    }

    @Test
    public void phoneDrivesThePlayerAndTheQueue() throws Exception {
        host = new AppHost(true);
        // Called before startKaraoke, so the first song the box plays already uses these settings.
        onlyThePhonesSongs();
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        assertNotNull(host.startKaraoke(hdd));
        phone = Phone.connect(host);
        // The 77 reply announces port 1995, the HTTP port the database test later pulls from.
        assertEquals("77:1995", phone.await("77:"));
        // The "1:" line carries the box's state as gzip Base64 JSON, with no type field, so unzip
        // reads everything after the colon.
        JSONObject state = new JSONObject(unzip(phone.await("1:")));
        assertEquals(AppHost.SERIAL, state.getString("serial"));

        phone.send("3:" + b64("{\"id\":\"10002\"}"));
        assertNotNull(phone.awaitSong("10002"));
        phone.send("4:" + b64("{\"id\":\"10003\"}"));
        // Here the reply to 4 has a "55|" type before its payload, and unzip then reads after the
        // last '|'.
        assertTrue(phone.awaitSong("10003").startsWith("6:55|"));
        // 8: a song of the phone's favourites list, "<index>,<size>|<song json>".
        phone.send("8:" + b64("1,1|{\"id\":\"10004\"}"));
        assertNotNull(phone.awaitSong("10004"));
        phone.send("7:10003");
        assertEquals("7:10003", phone.await("7:"));
        phone.send("85:x");
        assertEquals("85:-1", phone.await("85:"));
        phone.send("214:x");
        assertEquals("214:1", phone.await("214:"));
        // 5: the song is downloaded from the vendor's server into the HDD.
        phone.send("5:90101");
        // The prefix pins both the type 82 and the song id, so any other "5:" line is passed over
        // into seen.
        assertNotNull(phone.await("5:82|90101|"));

        // 197 downloads the YouTube app and root-installs it.
        phone.send("197:x");
        // target/su.log is where the host records root commands. The wait ends once an install of
        // a file under the HDD is logged, or after 15 s.
        File suLog = new File("target/su.log");
        long end = System.currentTimeMillis() + 15000;
        while (!(suLog.isFile() && new String(Files.readAllBytes(suLog.toPath())).contains(
                "pm install -r '" + hdd.getPath())) && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertTrue(new String(Files.readAllBytes(suLog.toPath())).contains("pm install -r '" + hdd.getPath()));

        phone.send("$$$");
        assertEquals("$$$", phone.await("$$$"));
    }

    @Test
    public void commandsWaitForTheHddAndMalformedLinesAreDropped() throws Exception {
        host = new AppHost(true);
        onlyThePhonesSongs();
        // No HDD is mounted here: the splash screen runs 13 s of simulated time before the karaoke
        // screen is awaited.
        host.start(SplashActivity.class, new Intent());
        host.run(13000);
        KaraokeActivity karaoke = host.runUntil(KaraokeActivity.class, 20000);
        assertNotNull(karaoke);
        phone = Phone.connect(host);
        // Without an HDD the box sends "60:-2" as soon as the phone connects, and again in reply
        // to 85 instead of the answer it would give with an HDD.
        assertEquals("60:-2", phone.await("60:"));
        phone.send("85:x");
        assertEquals("60:-2", phone.await("60:"));

        host.mountHdd(AppHost.makeHdd(tmp.newFolder("hdd")));
        long end = System.currentTimeMillis() + 20000;
        // The wait ends only when the HDD scan is done and a catalogue title is shown, so later
        // commands reach a box with songs.
        while (!(karaoke.mTotalDataMng.isFindHDDDone() && AppHost.texts(karaoke).contains("MOT NGAY MOI"))
                && System.currentTimeMillis() < end) {
            host.run(200);
        }
        // No colon, or a command that is no number: dropped without an answer.
        phone.send("85");
        phone.send("play:1");
        // The phone's heartbeat is taken out of a line.
        phone.send("!!!!12399:1");
        // Awaiting the 99 reply pushes every earlier line into seen, so the loop below finds any
        // answer to the two malformed lines.
        assertNotNull(phone.await("99:"));
        for (String line : phone.seen) {
            assertFalse(line, line.startsWith("85:") || line.startsWith("60:"));
        }
        // The queue holds 100 songs.
        phone.send("3:" + b64("{\"id\":\"10002\"}"));
        // Together with the send above, 102 songs are sent (10002 and X0 to X100), which is more
        // than the queue's 100, so a "60:-4" refusal must come.
        for (int i = 0; i <= 100; i++) {
            phone.send("3:" + b64("{\"id\":\"X" + i + "\",\"f\":\"SONG " + i + "\",\"img\":\"X" + i + ".jpg\"}"));
        }
        assertEquals("60:-4", phone.await("60:"));
    }

    @Test
    public void tabletReadsAndChangesTheSettings() throws Exception {
        startAndConnect();
        Context app = AppHost.app();
        // The first line sets the name without being awaited. The bare "99:1" then returns all
        // settings as Base64 JSON after "99:", so substring(3) leaves only the Base64.
        phone.send("99:1|KaraBox7");
        phone.send("99:1");
        JSONObject all = new JSONObject(unb64(phone.await("99:").substring(3)));
        assertEquals("KaraBox7", all.getString("box_name"));
        assertEquals("KaraBox7", SettingManager.getBoxName(app));

        phone.send("99:2|true");
        assertEquals("99:2|true", phone.await("99:"));
        assertTrue(SettingManager.getScoreEnable(app));
        phone.send("99:3|false");
        assertEquals("99:3|false", phone.await("99:"));
        assertFalse(SettingManager.getAutoNextSong(app));
        // The 7 order is not answered on success, so the 4 reply confirms the box has handled it.
        // substring(5) drops "99:4|".
        phone.send("99:7|secret123");
        phone.send("99:4");
        assertTrue(unb64(phone.await("99:4|").substring(5)).contains("1900 0000"));
        assertEquals("secret123", SettingManager.getPassHotspot(app));
        phone.send("99:6");
        String cap = unb64(phone.await("99:6|").substring(5));
        assertTrue(cap, cap.contains(app.getString(R.string.title_hdd_storage)));
        // Some simulated time passes before "99:5", so the box finishes its reply to 6 first.
        host.run(500);
        phone.send("99:5");
        assertNotNull(phone.await("99:5|"));
    }

    @Test
    public void tabletOrdersAgainstTheRulesAreRefused() throws Exception {
        startAndConnect();
        Context app = AppHost.app();
        phone.send("99:1|Kara Box");
        assertEquals(app.getString(R.string.info_device_name_space), unb64(phone.await("60:").substring(3)));
        phone.send("99:1|Kara#Box");
        assertEquals(app.getString(R.string.info_device_name_special), unb64(phone.await("60:").substring(3)));
        phone.send("99:1|Kara");
        assertEquals(String.format(app.getString(R.string.format_device_name_too_short), "5"),
                unb64(phone.await("60:").substring(3)));
        assertEquals("PlayX", SettingManager.getBoxName(app));
        // "short" has five characters and is refused by the password length rule.
        phone.send("99:7|short");
        assertEquals(app.getString(R.string.info_password_too_short), unb64(phone.await("60:").substring(3)));

        // Warranty: refused while the box is not active, and before that while it is offline.
        SettingManager.setBoxActive(app, false);
        phone.send("99:5");
        assertEquals(app.getString(R.string.info_box_not_active), unb64(phone.await("60:").substring(3)));
        // With no active network, the offline message wins over the not-active one, which shows
        // the order of the two checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.send("99:5");
        assertEquals(app.getString(R.string.info_lose_internet), unb64(phone.await("60:").substring(3)));
    }

    @Test
    public void phoneChecksAndPullsTheDatabase() throws Exception {
        startAndConnect();
        File db = new File(hdd, "datas/karaoke_download.cblite");
        // Lowercase hex, as md5() builds it, must match the text the box reports byte for byte.
        String md5 = md5(db);
        // With a single field, the box answers its own md5 followed by the phone's text.
        phone.send("2:hello");
        assertEquals("2:" + md5 + "|hello", phone.await("2:"));
        // "<id>|<type>|<phone's md5>": the same database needs no zip (-2); another gets its type.
        phone.send("2:7|2|" + md5);
        assertEquals("98:7|-2", phone.await("98:"));
        phone.send("2:8|2|0000");
        assertEquals("98:8|2", phone.await("98:"));

        // The zip the phone then pulls from the HDD's HTTP server (the announced 77 port).
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:1995/datas/" + md5 + ".zip")
                .openConnection(Proxy.NO_PROXY);
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(new File(hdd, "datas/" + md5 + ".zip").toPath()), in.readAllBytes());
        }
        // A path with a bare percent sign cannot be decoded: it is refused.
        http = (HttpURLConnection) new URL("http://127.0.0.1:1995/datas/100%.zip").openConnection(Proxy.NO_PROXY);
        assertEquals(403, http.getResponseCode());
        // The Couchbase listener the phone replicates from.
        new Socket("127.0.0.1", 55000).close();
    }

    @Test
    public void phoneBrowsesTheUsbStickAndQueuesAFile() throws Exception {
        // Music13 is created under USB_ROOT before boot, and deleted in finally so later tests
        // list the stick without it.
        File music = new File(SyrevioFileManager.USB_ROOT, "Music13");
        File song = new File(music, "Em.mp4");
        music.mkdirs();
        Files.write(song.toPath(), new byte[64]);
        try {
            startAndConnect();
            // A first "19:" listing arrives without a request after connecting. It is consumed
            // here, so the next await reads the reply to the request.
            assertNotNull(phone.await("19:"));
            phone.send("19:" + music.getPath());
            JSONObject listing = new JSONObject(unzip(phone.await("19:")));
            assertEquals(music.getPath(), listing.getString("parent"));
            assertTrue(listing.toString().contains("Em.mp4"));
            phone.send("25:x");
            // 25 moves up to the stick's root, which lists the Music13 folder.
            assertTrue(unzip(phone.await("19:")).contains("Music13"));
            // A folder outside the stick lists the stick's root.
            phone.send("19:/etc");
            assertTrue(unzip(phone.await("19:")).contains("Music13"));

            phone.send("29:" + song.getPath());
            String added = unzip(phone.await("6:"));
            // The queued file's id is its path's hashCode with "_U" appended, for example a hash
            // of 12345 gives "12345_U".
            assertTrue(added, added.contains(song.getPath().hashCode() + "_U"));
        } finally {
            song.delete();
            music.delete();
        }
    }

    /**
     * No auto-next song, and songs as long as real ones: the queue holds what the phone sends and
     * its first song still plays while the test runs.
     */
    private static void onlyThePhonesSongs() {
        SettingManager.setAutoNextSong(AppHost.app(), false);
        // Every source reports a 240000 ms duration, so no song ends during the test's few
        // simulated seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 10));
    }

    /**
     * Waits for one datagram of up to 1024 bytes and decodes it as UTF-8, or returns null after
     * ms. The do-while makes at least one attempt even when ms is 0. Each 100 ms timeout pumps
     * host.run(100), so the box's timers can send while the test listens.
     */
    private String receive(MulticastSocket group, int ms) throws IOException {
        long end = System.currentTimeMillis() + ms;
        byte[] buffer = new byte[1024];
        do {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            group.setSoTimeout(100);
            try {
                group.receive(packet);
                return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            } catch (SocketTimeoutException e) {
                host.run(100);
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String unb64(String text) {
        // The MIME decoder skips line breaks that may appear inside the box's Base64.
        return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }

    /** The JSON of a "cmd:[type|]<gzip Base64>" line. */
    static String unzip(String line) throws IOException {
        // The payload starts after the last '|' when a '|' appears after index 0, otherwise after
        // the last ':'. For "6:55|H4s…" it starts at index 5. For "1:H4s…" there is no '|', so it
        // starts after the colon at index 2.
        String data = line.substring(line.lastIndexOf(line.indexOf('|') > 0 ? '|' : ':') + 1);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            // "%02x" keeps leading zeros, so each byte gives two characters and the digest gives
            // 32.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The phone app's side: lines in and out, heartbeats left out. */
    static final class Phone {
        final Socket socket;
        final PrintWriter out;
        /**
         * Filled by the reader thread and drained by await on the test thread. The blocking queue
         * makes this handoff between threads safe.
         */
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        /** The lines await passed over. */
        final List<String> seen = new ArrayList<>();
        final AppHost host;

        private Phone(AppHost host, Socket socket) throws IOException {
            this.host = host;
            this.socket = socket;
            // Autoflush makes each println reach the socket at once, without waiting for a buffer
            // to fill.
            out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        // Every "!!!!123" marker is removed. A line that held only markers becomes
                        // empty and is dropped.
                        line = line.replace("!!!!123", "");
                        if (!line.isEmpty()) {
                            lines.add(line);
                        }
                    }
                } catch (IOException ignored) {
                    // closed
                }
            });
            // As a daemon, the thread cannot keep the JVM alive if a socket is never closed.
            reader.setDaemon(true);
            reader.start();
        }

        /** Connects to the box's port 1989 once the karaoke screen has opened it. */
        static Phone connect(AppHost host) throws IOException {
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                // The host is run before each attempt, so the karaoke screen gets time to open the
                // port. After 10 s the last connect failure is rethrown.
                host.run(200);
                try {
                    return new Phone(host, new Socket("127.0.0.1", 1989));
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                }
            }
        }

        /** The next "6:" line (a song added to the queue) for the song id, or null. */
        String awaitSong(String id) throws IOException {
            // Each "6:" line that is for another id is unzipped and thrown away. The loop ends
            // with null once await times out.
            for (String line; (line = await("6:")) != null; ) {
                if (unzip(line).contains("\"id\":\"" + id + "\"")) {
                    return line;
                }
            }
            return null;
        }

        void send(String line) {
            out.println(line);
        }

        /** The next line that starts with prefix (the lines before it go to seen), or null. */
        String await(String prefix) {
            // All queued lines are drained before the host runs again. Lines that do not match go
            // to seen, and after 15 s of wall-clock time the method returns null, so the caller's
            // assertion fails.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                String line;
                while ((line = lines.poll()) != null) {
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                    seen.add(line);
                }
                host.run(100);
            }
            return null;
        }
    }
}
