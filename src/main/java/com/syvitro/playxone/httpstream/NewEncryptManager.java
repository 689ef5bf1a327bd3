/*
 * Serves decrypted media through a local HTTP server. The constructor builds one AES decrypt
 * cipher from the password. On first use, getPath starts a LocalSingleHttpServer with that cipher
 * and returns the server's URL for a path. mServer and isServerStart change together. Each new
 * server gets the cipher and error listener held when it is created, so setOnErrorListener must
 * run before getPath for the server to see it.
 */
package com.syvitro.playxone.httpstream;

import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NewEncryptManager {

    public static final String TAG = NewEncryptManager.class.getSimpleName();

    public static final String TRANSFORMATION = "AES/CTR/NoPadding";
    public static final String ALGORITHM = "AES";
    private LocalSingleHttpServer mServer;
    private Cipher mCipher;
    private String mPassword;
    private boolean isServerStart;
    private onErrorListener onErrorListener;

    public NewEncryptManager(String password) {
        this.mPassword = password;
        initCipher();
    }

    /**
     * Returns null for an empty path, when no server is running, or when any step throws. Only a
     * thrown exception calls the listener.
     */
    public String getPath(String mPath) {
        try {
            onStartServer();
            if (!StringUtils.isEmptyString(mPath) && mServer != null && isServerStart) {
                mPath = mServer.getUrl(mPath);
                DBLog.d(TAG, "===========>getPath mPath=" + mPath);
                return mPath;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (onErrorListener != null) {
                onErrorListener.onError();
            }
        }
        return null;
    }

    public void onStopServer() {
        try {
            if (mServer != null) {
                mServer.stop();
                mServer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isServerStart = false;
    }

    public void onDestroy() {
        onStopServer();
        if (mCipher != null) {
            try {
                mCipher.doFinal();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Nothing in this class rebuilds the cipher, so a later getPath hands the new server a
        // null cipher.
        mCipher = null;
    }

    private void onStartServer() throws IOException {
        // Skipped while a server runs, so repeated getPath calls share one server. The flag is set
        // only after start() returns, so a failed start is retried on the next call.
        if (!isServerStart) {
            mServer = new LocalSingleHttpServer(onErrorListener);
            mServer.setCipher(mCipher);
            mServer.start();
            isServerStart = true;
        }
    }

    /**
     * Stops the server and re-initialises the same cipher with the same key and IV, so the next
     * server decrypts from the start of the keystream again. With no cipher, only the stop
     * happens.
     */
    public void reUseCipher() {
        onStopServer();
        if (mCipher != null) {
            try {
                mCipher.doFinal();
                final IvParameterSpec iv = new IvParameterSpec(new byte[16]);
                this.mCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mPassword.getBytes(), ALGORITHM), iv);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (onErrorListener != null) {
                    onErrorListener.onError();
                }
            }
        }
    }

    private void initCipher() {
        try {
            if (mCipher != null) {
                mCipher.doFinal();
                mCipher = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mCipher = Cipher.getInstance(TRANSFORMATION);
            final IvParameterSpec iv = new IvParameterSpec(new byte[16]);
            // getBytes uses the default charset, and AES takes only 16, 24 or 32 key bytes. A
            // 16-character ASCII password gives AES-128, while 10 characters throw
            // InvalidKeyException and leave mCipher created but uninitialised.
            mCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mPassword.getBytes(), ALGORITHM), iv);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            if (onErrorListener != null) {
                onErrorListener.onError();
            }
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public interface onErrorListener {
        void onError();
    }

    public void setOnErrorListener(NewEncryptManager.onErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }
}
