package com.syvitro.playxone.httpstream;

import com.syvitro.theme.utils.DBLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * An HTTP/1.1 server on 127.0.0.1 that serves a local file decrypted through the given cipher
 * (AES/CTR, so the plain text has the length of the file), for the video view to play. It serves
 * one request at a time: a new request closes the one before, since all share the cipher. Range
 * requests are answered with 206; as the cipher can only be reset to its first counter, a range
 * starting at byte n first runs the key stream over n bytes.
 */
public class LocalSingleHttpServer implements Runnable {

    public static final String TAG = LocalSingleHttpServer.class.getSimpleName();

    private static final String HOST = "127.0.0.1";
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * readLine keeps at most 8 KiB of a line and drops the bytes past that, so a long header
     * cannot grow memory without bound.
     */
    private static final int MAX_LINE_LENGTH = 8 * 1024;
    /**
     * Ten seconds without bytes from the player while the request is read ends it with an
     * IOException.
     */
    private static final int READ_TIMEOUT = 10000;

    private final NewEncryptManager.onErrorListener mErrorListener;
    private final Object mCipherLock = new Object();
    /**
     * 130 random bits written in base 32. Every URL starts with it, and a path without it gets
     * 404.
     */
    private final String mToken = new BigInteger(130, new SecureRandom()).toString(32);
    private Cipher mCipher;
    private ServerSocket mServerSocket;
    private Thread mAcceptThread;
    private volatile boolean isRunning;
    private Socket mClientSocket;
    /**
     * Raised by each accepted request and by stop(). A serving thread compares its own id with it
     * to learn it has been superseded. It is volatile so the decrypt loop sees the new value
     * without taking a lock.
     */
    private volatile int mRequestId;

    public LocalSingleHttpServer(NewEncryptManager.onErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    public void setCipher(Cipher cipher) {
        synchronized (mCipherLock) {
            this.mCipher = cipher;
        }
    }

    /**
     * Binds a free port on 127.0.0.1 and starts accepting requests.
     */
    public synchronized void start() throws IOException {
        if (isRunning) {
            return;
        }
        // Port 0 lets the system pick a free port, with a backlog of 4. Binding to loopback keeps
        // the port off the network.
        mServerSocket = new ServerSocket(0, 4, InetAddress.getByName(HOST));
        isRunning = true;
        mAcceptThread = new Thread(this, TAG);
        mAcceptThread.start();
    }

    /**
     * The address of the file on this server, "http://127.0.0.1:<port>/<token>/<path>". The port is 0
     * when the server is not started.
     */
    public String getUrl(String filePath) {
        ServerSocket serverSocket = mServerSocket;
        int port = serverSocket != null ? serverSocket.getLocalPort() : 0;
        return "http://" + HOST + ":" + port + "/" + mToken + encodePath(filePath);
    }

    /**
     * Closes the port and the request being served, and returns once the cipher is free again.
     */
    public void stop() {
        Socket client;
        synchronized (this) {
            isRunning = false;
            // This invalidates the id of the request in progress, so its decrypt loop returns at
            // its next 64 KiB chunk.
            mRequestId++;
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
            // The socket is taken under the lock but closed outside it.
            client = mClientSocket;
            mClientSocket = null;
        }
        closeQuietly(client);
        // The request in progress sees the new request id (or its closed socket) and lets go of
        // the cipher, which the caller may reset right after.
        synchronized (mCipherLock) {
            DBLog.d(TAG, "stopped");
        }
    }

    @Override
    public void run() {
        // Read once: stop() nulls the field, and closing this socket makes accept() throw so the
        // loop ends.
        ServerSocket serverSocket = mServerSocket;
        while (isRunning && serverSocket != null) {
            try {
                final Socket client = serverSocket.accept();
                final int requestId;
                Socket previous;
                synchronized (this) {
                    if (!isRunning) {
                        closeQuietly(client);
                        break;
                    }
                    previous = mClientSocket;
                    mClientSocket = client;
                    // The socket and the id are set under one lock, so the newest socket always
                    // belongs to the largest id.
                    requestId = ++mRequestId;
                }
                // Closing the old socket makes its blocked reads or writes throw. With its id
                // stale, it lets go of mCipherLock.
                closeQuietly(previous);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client, requestId);
                    }
                }, TAG + "-" + requestId).start();
            } catch (IOException e) {
                // With isRunning false, stop() closed the socket, which is an expected end and not
                // an error.
                if (isRunning) {
                    e.printStackTrace();
                    isRunning = false;
                    onError();
                }
                break;
            }
        }
    }

    private void serve(Socket client, int requestId) {
        try {
            client.setSoTimeout(READ_TIMEOUT);
            InputStream in = client.getInputStream();
            OutputStream out = new BufferedOutputStream(client.getOutputStream(), BUFFER_SIZE);

            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String range = null;
            String line;
            // Headers end at the empty line or at the end of the stream. Only Range is kept, and a
            // later Range line wins.
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = line.substring(colon + 1).trim();
                }
            }

            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                writeHeader(out, "400 Bad Request", null, 0, null);
                return;
            }
            String method = parts[0];
            boolean isHead = "HEAD".equals(method);
            if (!isHead && !"GET".equals(method)) {
                writeHeader(out, "405 Method Not Allowed", null, 0, null);
                return;
            }

            String prefix = "/" + mToken + "/";
            if (!parts[1].startsWith(prefix)) {
                writeHeader(out, "404 Not Found", null, 0, null);
                return;
            }
            // prefix.length() - 1 keeps the slash after the token, so "/<token>/sdcard/a.mp4"
            // gives the absolute path "/sdcard/a.mp4".
            File file = new File(decodePath(parts[1].substring(prefix.length() - 1)));
            if (!file.isFile() || !file.canRead()) {
                DBLog.e(TAG, "not found: " + file.getAbsolutePath());
                writeHeader(out, "404 Not Found", null, 0, null);
                return;
            }

            long length = file.length();
            long start = 0;
            // For an empty file end is -1 and count 0, so only the header is sent.
            long end = length - 1;
            boolean isPartial = false;
            long[] bounds = parseRange(range, length);
            if (bounds != null) {
                if (bounds[0] < 0) {
                    writeHeader(out, "416 Range Not Satisfiable", null, 0, "bytes */" + length);
                    return;
                }
                start = bounds[0];
                end = bounds[1];
                isPartial = true;
            }
            // bytes=100-199 of a 1000-byte file gives count 100.
            long count = end - start + 1;
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            writeHeader(out, isPartial ? "206 Partial Content" : "200 OK", contentType, count,
                    isPartial ? "bytes " + start + "-" + end + "/" + length : null);
            if (!isHead && count > 0) {
                synchronized (mCipherLock) {
                    // Checked again under the lock: a request accepted while this one waited has a
                    // newer id, and this one sends no body.
                    if (requestId == mRequestId) {
                        writeDecrypted(file, start, count, out, requestId);
                    }
                }
            }
            out.flush();
        } catch (GeneralSecurityException | IllegalStateException e) {
            // The cipher could not decrypt: the song cannot be played.
            e.printStackTrace();
            onError();
        } catch (IOException e) {
            // The player closed the connection, e.g. to seek: a new request follows.
            DBLog.d(TAG, "request " + requestId + " ended: " + e.getMessage());
        } finally {
            synchronized (this) {
                // Only cleared if it is still this request's socket, since a newer request may
                // already have replaced it.
                if (mClientSocket == client) {
                    mClientSocket = null;
                }
            }
            closeQuietly(client);
        }
    }

    /**
     * Decrypts count bytes of the file from offset start. The cipher is reset to its first
     * counter, and the key stream is run over the bytes before start.
     */
    private void writeDecrypted(File file, long start, long count, OutputStream out, int requestId)
            throws IOException, GeneralSecurityException {
        // Read under mCipherLock, the same lock setCipher takes.
        Cipher cipher = mCipher;
        if (cipher == null) {
            throw new IllegalStateException("no cipher");
        }
        // doFinal leaves the cipher as it was initialised, at the first counter block.
        cipher.doFinal();
        byte[] input = new byte[BUFFER_SIZE];
        // Room for one chunk's output, plus 32 spare bytes.
        byte[] output = new byte[cipher.getOutputSize(BUFFER_SIZE) + 32];

        // Only the key stream position matters here, and the output is discarded. start 200000
        // runs three updates of 65536 bytes and one of 3392.
        long skip = start;
        while (skip > 0) {
            // Checked per chunk, so a superseded request seeking far into the file stops early.
            if (requestId != mRequestId) {
                return;
            }
            int n = (int) Math.min(BUFFER_SIZE, skip);
            cipher.update(input, 0, n, output);
            skip -= n;
        }

        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(start);
            long remaining = count;
            while (remaining > 0) {
                if (requestId != mRequestId) {
                    return;
                }
                int read = raf.read(input, 0, (int) Math.min(BUFFER_SIZE, remaining));
                // A file shorter than count, for example one that shrank since its length was
                // read, ends the loop early.
                if (read < 0) {
                    break;
                }
                int decrypted = cipher.update(input, 0, read, output);
                out.write(output, 0, decrypted);
                remaining -= read;
            }
        } finally {
            raf.close();
        }
    }

    /**
     * Parses a single "bytes=a-b", "bytes=a-" or "bytes=-n" range. Returns null when there is no
     * usable range (the whole file is sent), {-1, -1} when it cannot be satisfied.
     */
    public static long[] parseRange(String range, long length) {
        // Several ranges, such as "bytes=0-1,5-9", are not served: the whole file goes out with
        // 200.
        if (range == null || !range.toLowerCase(Locale.US).startsWith("bytes=") || range.contains(",")) {
            return null;
        }
        // 6 is the length of "bytes=".
        String spec = range.substring(6).trim();
        int dash = spec.indexOf('-');
        if (dash < 0) {
            return null;
        }
        try {
            String first = spec.substring(0, dash).trim();
            String last = spec.substring(dash + 1).trim();
            long start;
            long end;
            if (first.length() == 0) {
                // "bytes=-n": the last n bytes.
                if (last.length() == 0) {
                    return null;
                }
                long suffix = Long.parseLong(last);
                // "bytes=-0", or any suffix of an empty file, cannot be satisfied.
                if (suffix <= 0 || length == 0) {
                    return new long[]{-1, -1};
                }
                // For length 1000, "bytes=-300" gives 700-999 and "bytes=-5000" gives 0-999.
                start = Math.max(0, length - suffix);
                end = length - 1;
            } else {
                start = Long.parseLong(first);
                end = length - 1;
                if (last.length() > 0) {
                    long lastByte = Long.parseLong(last);
                    // "bytes=500-100" is ignored and the whole file is sent, rather than a 416.
                    if (lastByte < start) {
                        return null;
                    }
                    // "bytes=900-5000" of 1000 bytes gives 900-999.
                    end = Math.min(lastByte, length - 1);
                }
            }
            // "bytes=1000-" of a 1000-byte file gives 416.
            if (start >= length) {
                return new long[]{-1, -1};
            }
            return new long[]{start, end};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Content-Length is always written, 0 for error replies. Each connection carries one request,
     * hence Connection: close.
     */
    public static void writeHeader(OutputStream out, String status, String contentType, long length,
                                    String contentRange) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(status).append("\r\n");
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        sb.append("Accept-Ranges: bytes\r\n");
        if (contentRange != null) {
            sb.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        sb.append("Content-Length: ").append(length).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        // Flushed here so the header goes out even when no body follows.
        out.write(sb.toString().getBytes("ISO-8859-1"));
        out.flush();
    }

    /**
     * Reads one CRLF (or LF) ended header line; null at the end of the stream.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Bytes are read one at a time, so nothing past this line is taken from the stream.
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            // CR is dropped anywhere in the line. Bytes past MAX_LINE_LENGTH are skipped, but the
            // line is still read up to its LF.
            if (c != '\r' && line.size() < MAX_LINE_LENGTH) {
                line.write(c);
            }
        }
        // A last line without LF is still returned. null only comes when the stream ended before
        // any byte.
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    /**
     * Each path segment URL-encoded, spaces as %20, so the player gets a plain URL.
     */
    private static String encodePath(String filePath) {
        StringBuilder sb = new StringBuilder();
        String path = filePath == null ? "" : filePath;
        // A relative path still gets the slash that follows the token.
        if (!path.startsWith("/")) {
            sb.append('/');
        }
        try {
            // The -1 limit keeps empty segments, so double and trailing slashes stay. "/sdcard/My
            // Song+1.mp4" becomes "/sdcard/My%20Song%2B1.mp4".
            String[] segments = path.split("/", -1);
            for (int i = 0; i < segments.length; i++) {
                if (i > 0) {
                    sb.append('/');
                }
                sb.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static String decodePath(String target) throws UnsupportedEncodingException {
        // The query string is not part of the file path.
        int query = target.indexOf('?');
        if (query >= 0) {
            target = target.substring(0, query);
        }
        // A "+" in a path is a plus sign, not a space.
        return URLDecoder.decode(target.replace("+", "%2B"), "UTF-8");
    }

    private void onError() {
        if (mErrorListener != null) {
            mErrorListener.onError();
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
