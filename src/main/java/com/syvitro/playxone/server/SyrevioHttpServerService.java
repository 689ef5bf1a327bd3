/*
 * Runs a small file server. Each START_SERVER intent sets the root; the first one also binds the
 * port and starts an accept thread. Every accepted connection gets its own thread, which answers
 * one request and then closes the socket. Request lines and the Range header are read, and the
 * status and headers written, through LocalSingleHttpServer, while the body is copied from a
 * RandomAccessFile starting at the range start. The root is re-read for each request, so a later
 * intent redirects new requests without reopening the port.
 */
package com.syvitro.playxone.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syrevio.socket.constants.ISyrevioSocketConstant;
import com.syvitro.playxone.httpstream.LocalSingleHttpServer;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * Serves the files under the HDD root (extra "root_path" of the action
 * "<package>.action.START_SERVER") to the phone app over HTTP/1.1 on the LAN: GET and HEAD of
 * "/<path below the root>", with single byte ranges. The port is the sync port that the remote
 * server on 1989 announces to each client ("77:1995").
 */
public class SyrevioHttpServerService extends Service implements Runnable {

    public static final String TAG = SyrevioHttpServerService.class.getSimpleName();

    /**
     * Built from the remote server's port plus the shared offset constant, so a change to that
     * constant moves this port as well.
     */
    public static final int PORT = 1989 + ISyrevioSocketConstant.DELTA_PORT;

    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Socket read timeout in milliseconds; a client that sends nothing for 10 s gets a timeout,
     * which ends up in the IOException catch of serve.
     */
    private static final int READ_TIMEOUT = 10000;

    /**
     * Written by onStartCommand and read by client threads in resolveFile, hence volatile.
     */
    private volatile String mRootPath;
    private ServerSocket mServerSocket;
    private Thread mAcceptThread;
    private volatile boolean isRunning;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (getPackageName() + ".action.START_SERVER").equals(intent.getAction())) {
            String rootPath = intent.getStringExtra("root_path");
            if (!StringUtils.isEmptyString(rootPath)) {
                // A new HDD only changes the root; the port stays open.
                mRootPath = rootPath;
                startServer();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Synchronized with stopServer; while running, a second call returns at once so only the root
     * changes.
     */
    private synchronized void startServer() {
        if (isRunning) {
            return;
        }
        try {
            ServerSocket serverSocket = new ServerSocket();
            // Set before bind so the port can be bound again soon after a previous socket on it
            // was closed.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(PORT));
            mServerSocket = serverSocket;
            isRunning = true;
            mAcceptThread = new Thread(this, TAG);
            mAcceptThread.start();
            DBLog.d(TAG, "serving " + mRootPath + " on port " + PORT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void stopServer() {
        // Cleared before the close so the accept loop treats the resulting exception as a stop and
        // does not log it.
        isRunning = false;
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
                mServerSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mAcceptThread != null) {
            mAcceptThread.interrupt();
            mAcceptThread = null;
        }
    }

    @Override
    public void run() {
        // Local copy: stopServer nulls the field, but the loop keeps the socket it was started
        // with.
        ServerSocket serverSocket = mServerSocket;
        while (isRunning && serverSocket != null) {
            try {
                final Socket client = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, TAG + "-client").start();
            } catch (IOException e) {
                // Any accept failure ends the loop; it is logged only when no stop was asked for.
                if (isRunning) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void serve(Socket client) {
        try {
            client.setSoTimeout(READ_TIMEOUT);
            InputStream in = client.getInputStream();
            OutputStream out = new BufferedOutputStream(client.getOutputStream(), BUFFER_SIZE);

            // A null request line means nothing to answer; finally still closes the socket.
            String requestLine = LocalSingleHttpServer.readLine(in);
            if (requestLine == null) {
                return;
            }
            String range = null;
            String line;
            // Headers run to the first empty line; only Range is kept, its name is matched in any
            // letter case, and a repeated Range keeps the last one.
            while ((line = LocalSingleHttpServer.readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = line.substring(colon + 1).trim();
                }
            }

            // "GET /Music/a.mp4 HTTP/1.1" gives method, target and version; the version is not
            // checked and the method must be upper case.
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                LocalSingleHttpServer.writeHeader(out, "400 Bad Request", null, 0, null);
                return;
            }
            boolean isHead = "HEAD".equals(parts[0]);
            if (!isHead && !"GET".equals(parts[0])) {
                LocalSingleHttpServer.writeHeader(out, "405 Method Not Allowed", null, 0, null);
                return;
            }

            // Null covers a missing root, an undecodable path and a path outside the root alike.
            File file = resolveFile(parts[1]);
            if (file == null) {
                LocalSingleHttpServer.writeHeader(out, "403 Forbidden", null, 0, null);
                return;
            }
            if (!file.isFile() || !file.canRead()) {
                LocalSingleHttpServer.writeHeader(out, "404 Not Found", null, 0, null);
                return;
            }

            long length = file.length();
            long start = 0;
            // Without a range, a zero-length file gives end -1 and count 0: a 200 with an empty
            // body.
            long end = length - 1;
            boolean isPartial = false;
            // Null is read as no usable range, a negative first bound as unsatisfiable, anything
            // else as inclusive start and end.
            long[] bounds = LocalSingleHttpServer.parseRange(range, length);
            if (bounds != null) {
                if (bounds[0] < 0) {
                    LocalSingleHttpServer.writeHeader(out, "416 Range Not Satisfiable", null, 0, "bytes */" + length);
                    return;
                }
                start = bounds[0];
                end = bounds[1];
                isPartial = true;
            }
            // Example: bytes 100-199 of a 1000-byte file give count 100 and Content-Range "bytes
            // 100-199/1000".
            long count = end - start + 1;
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            LocalSingleHttpServer.writeHeader(out, isPartial ? "206 Partial Content" : "200 OK", contentType, count,
                    isPartial ? "bytes " + start + "-" + end + "/" + length : null);
            if (!isHead && count > 0) {
                writeFile(file, start, count, out);
            }
            out.flush();
        } catch (IOException e) {
            DBLog.d(TAG, "request ended: " + e.getMessage());
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file the request path names below the root, or null when there is no root, the path
     * cannot be decoded or it leads out of it.
     */
    private File resolveFile(String target) throws IOException {
        String rootPath = mRootPath;
        if (StringUtils.isEmptyString(rootPath)) {
            return null;
        }
        int query = target.indexOf('?');
        if (query >= 0) {
            target = target.substring(0, query);
        }
        // A "+" in a path is a plus sign, not a space.
        String path;
        try {
            // Marking every plus as %2B keeps it through decoding: "/A%20B+C.mp3" becomes "/A
            // B+C.mp3"; a bad escape such as "%zz" throws and yields null.
            path = URLDecoder.decode(target.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Canonical paths resolve ".." and symbolic links before the check; the trailing separator
        // rejects the root itself and siblings such as "/mnt/hdd2" for a root "/mnt/hdd".
        File root = new File(rootPath).getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            return null;
        }
        return file;
    }

    private static void writeFile(File file, long start, long count, OutputStream out) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(start);
            byte[] buffer = new byte[BUFFER_SIZE];
            long remaining = count;
            while (remaining > 0) {
                // Each read is capped at the bytes still owed, so the last chunk stops at the end
                // of the range; an early end of file stops the copy short.
                int read = raf.read(buffer, 0, (int) Math.min(BUFFER_SIZE, remaining));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                remaining -= read;
            }
        } finally {
            raf.close();
        }
    }
}
