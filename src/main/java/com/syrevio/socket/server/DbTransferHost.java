/*
 * Serves one file to one client over TCP on a background thread. run opens a server socket on the
 * configured port, waits for a single connection, streams the file at dbPath to it and closes both
 * sockets. Progress goes to the listener on the Activity's UI thread through runOnUiThread:
 * onStartTransfer after accept, then onFinishTransfer after closing. Any exception closes the
 * opened sockets and posts onTransferError instead.
 */
package com.syrevio.socket.server;

import android.app.Activity;

import com.syrevio.socket.constants.ISyrevioSocketConstant;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class DbTransferHost extends Thread implements ISyrevioSocketConstant {
    public static final String TAG = DbTransferHost.class.getSimpleName();
    /**
     * Read when run starts, so setPort only takes effect if called before start.
     */
    private int port = DEFAULT_TRANSFER_PORT;
    private Socket sock;
    private ServerSocket servsock;
    private String dbPath;
    private HostTransferListener listener;
    private Activity context;

    public DbTransferHost(Activity context, String dbPath, HostTransferListener listener) {
        this.dbPath = dbPath;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            startTransfer();
        } catch (Exception e) {
            e.printStackTrace();
            if (sock != null) {
                try {
                    sock.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (servsock != null) {
                try {
                    servsock.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onTransferError(e);
                }
            });
        }
    }

    private void startTransfer() throws Exception {
        servsock = new ServerSocket(port);
        // Blocks until a client connects; only one connection is accepted per run.
        sock = servsock.accept();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onStartTransfer();
            }
        });
        InputStream in = new FileInputStream(dbPath);
        OutputStream out = sock.getOutputStream();
        copy(in, out);
        out.flush();
        out.close();
        in.close();
        sock.close();
        servsock.close();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFinishTransfer();
            }
        });
    }


    // Copy input stream to output stream
    private void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[8192];
        int read;
        // read returns -1 at end of stream, so a 20000-byte file goes out as writes of 8192, 8192
        // and 3616 bytes.
        while ((read = in.read(b)) > 0) {
            out.write(b, 0, read);
        }
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Each callback runs on the UI thread of the Activity given to the constructor.
     */
    public interface HostTransferListener {

        void onStartTransfer();

        void onFinishTransfer();

        void onTransferError(Exception e);
    }
}
