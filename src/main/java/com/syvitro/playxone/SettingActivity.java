/*
 * Shows a settings screen that displays a PIN code fetched over the network and runs
 * download-and-install flows for APK files. A public check method, where one applies, returns
 * early while isInUpdateProgress is set. It then hops through the background executor back to the
 * UI thread, checks internet access, opens the download popup and calls a start method. That start
 * method builds a DBDownloadTask whose listener pushes progress into the popup. When the download
 * finishes, the listener renames the file and installs it through ShellUtils on a background
 * thread. On success it records the package with mTotalDataMng, then reports the result and hides
 * the popup 2000 ms later. The fields mDbDownloadTask, pathFileUpdated and isInUpdateProgress are
 * shared by all three flows, so only one download is tracked at a time.
 */
package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitro.playxone.download.DBDownloadListener;
import com.syvitro.playxone.download.DBDownloadTask;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.SystemSettingObject;
import com.syvitro.playxone.util.NetworkInfoSyrevio;
import com.syvitro.theme.shell.ShellUtils;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Handles clicks on both popup buttons itself, so the same onClick serves Cancel and OK.
 */
public class SettingActivity extends DBFragmentActivity implements View.OnClickListener {
    public static final String TAG = SettingActivity.class.getSimpleName();
    private Button btnCancel;
    private Button btnOk;
    private LinearLayout layoutDownloadPopup;
    private LinearLayout layoutProgressDownload;
    private LinearLayout llPinCode;
    /**
     * Holds the task started most recently by any of the three flows; the updateProcess callbacks
     * read the percent from this field rather than from their argument, so a newer task replaces
     * the one whose progress is shown.
     */
    private DBDownloadTask mDbDownloadTask;
    private DBDownloadTask mDbDownloadTaskGoogle;
    private ProgressBar mProgressBar;
    /**
     * Absolute path of the downloaded APK. The finish callback first sets it to the task's file,
     * then to the renamed target, and the install step reads it later on a background thread.
     */
    private String pathFileUpdated;
    private TextView tvPercent;
    private TextView tvStatus;
    private TextView txtPinCode;
    /**
     * Guard read by checkDownloadAppByID and checkUpdateAppFPT. It is set in preDownload, or
     * directly in startDownloadAppYoutube, and cleared by errorDownload, hideUIProgressDownload
     * and the end of the YouTube install step.
     */
    private boolean isInUpdateProgress = false;
    /**
     * Fixed name that the ByID and FPT flows rename each finished download to; deleteLastApk
     * removes the previous file of this name first.
     */
    private String apkName = "apk_fpt.apk";

    public interface ISettingCallback {
        void onClick(SystemSettingObject systemSettingObject);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, since initView looks every widget up in that layout.
        initView();
    }

    private void initView() {
        TextView textEnter = (TextView) findViewById(R.id.tv_enter);
        TextView textBacks = (TextView) findViewById(R.id.tv_back);
        textEnter.setTypeface(mTypefaceLight);
        textBacks.setTypeface(mTypefaceLight);
        this.layoutDownloadPopup = (LinearLayout) findViewById(R.id.layout_download_popup);
        this.layoutProgressDownload = (LinearLayout) findViewById(R.id.layout_progress_download);
        this.tvPercent = (TextView) findViewById(R.id.tv_percent);
        this.tvStatus = (TextView) findViewById(R.id.tv_status);
        this.btnCancel = (Button) findViewById(R.id.btn_cancel);
        Button button = (Button) findViewById(R.id.btn_ok);
        this.btnOk = button;
        button.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);
        this.mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_download);
        this.llPinCode = (LinearLayout) findViewById(R.id.layout_pin);
        this.txtPinCode = (TextView) findViewById(R.id.txt_pin_code);
        // The PIN callback may arrive off the UI thread, so the view update is posted; a null or
        // empty pin leaves llPinCode's visibility unchanged, otherwise it is made VISIBLE (0) with
        // the prefixed text.
        new NetworkInfoSyrevio(this).callApiPinCode(new NetworkInfoSyrevio.OnPinCodeApi() {
            @Override
            public void pinCodeBox(final String pinData) {
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(pinData)) {
                            SettingActivity.this.llPinCode.setVisibility(0);
                            SettingActivity.this.txtPinCode.setText(SettingActivity.this.getString(R.string.info_pin_code) + pinData);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Back key; it is consumed and replaced by a slide transition to
        // KaraokeActivity, while every other key takes the default handling.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        backToHome();
        return true;
    }

    private void backToHome() {
        Intent intent = new Intent(this, KaraokeActivity.class);
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, intent);
    }

    @Override
    public void onClick(View v) {
        // The default branch sits between the cases, but order does not matter in a switch: Cancel
        // stops any running task before hiding the popup, whereas OK only hides it.
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancelDownload();
                return;
            default:
                return;
            case R.id.btn_ok:
                hideUIProgressDownload();
                return;
        }
    }

    private void cancelDownload() {
        // Each non-null task gets onCancelled, then the popup is reset; onDestroy also calls this,
        // so leaving the screen cancels downloads.
        DBDownloadTask dBDownloadTask = this.mDbDownloadTask;
        if (dBDownloadTask != null) {
            dBDownloadTask.onCancelled();
        }
        DBDownloadTask dBDownloadTask2 = this.mDbDownloadTaskGoogle;
        if (dBDownloadTask2 != null) {
            dBDownloadTask2.onCancelled();
        }
        hideUIProgressDownload();
    }

    private void hideUIProgressDownload() {
        // Resets the popup to its starting state for the next run: status cleared, percent "0",
        // bar at 0 but VISIBLE (0), OK button GONE (8) and the guard cleared. It touches views
        // directly, so callers reach it from a click or from a runnable posted to the UI thread.
        this.tvStatus.setText("");
        this.layoutDownloadPopup.setVisibility(8);
        this.tvPercent.setText("0");
        this.mProgressBar.setProgress(0);
        this.mProgressBar.setVisibility(0);
        this.btnOk.setVisibility(8);
        this.isInUpdateProgress = false;
    }

    private void showUIProgressDownload() {
        // Posts its work with runOnUiThread, so it can be called from any thread; giving the popup
        // focus lets a remote's arrow keys reach the Cancel button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingActivity.this.layoutDownloadPopup.setVisibility(0);
                SettingActivity.this.layoutDownloadPopup.setFocusable(true);
                SettingActivity.this.layoutDownloadPopup.requestFocus();
                SettingActivity.this.layoutProgressDownload.setVisibility(0);
                SettingActivity.this.btnCancel.setFocusable(true);
                SettingActivity.this.tvStatus.setText(R.string.waiting_for_download_app);
                SettingActivity.this.btnOk.setVisibility(8);
                SettingActivity.this.mProgressBar.setVisibility(0);
            }
        });
    }

    /**
     * Clears the fixed apkName slot so the rename that follows does not meet an older file of the
     * same name; a missing file is simply skipped.
     */
    private void deleteLastApk(String targetPath, String fileName) {
        File lastApk = new File(targetPath, fileName);
        if (lastApk.exists()) {
            lastApk.delete();
        }
    }

    /**
     * Keeps the popup open with the waiting-for-install text but hides the progress row while the
     * install runs.
     */
    private void changeUIWaitingInstall() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingActivity.this.tvStatus.setText(R.string.waiting_install_app);
                SettingActivity.this.layoutProgressDownload.setVisibility(8);
            }
        });
    }

    /**
     * Shows a fixed success message both as a long toast (1) and in the status line; it reveals OK
     * and hides the bar, and the popup stays up until OK is pressed or the delayed hide runs.
     */
    private void showUIDownloadSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SettingActivity.this.getApplicationContext(), "Cập nhật thành công", 1).show();
                SettingActivity.this.tvStatus.setText("Cập nhật thành công");
                SettingActivity.this.btnOk.setVisibility(0);
                SettingActivity.this.mProgressBar.setVisibility(8);
            }
        });
    }

    /**
     * Same layout change as the success case, but with the caller's message, so failures from
     * background threads can call it directly.
     */
    private void showUIDownloadFailed(final String mess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SettingActivity.this.getApplicationContext(), mess, 1).show();
                SettingActivity.this.tvStatus.setText(mess);
                SettingActivity.this.btnOk.setVisibility(0);
                SettingActivity.this.mProgressBar.setVisibility(8);
            }
        });
    }

    /**
     * For example, 42 becomes the text "42%" and progress 42 on the bar, set on the UI thread
     * because download callbacks may come from elsewhere.
     */
    private void updateUIProgress(final int downloadPercent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingActivity.this.tvPercent.setText(downloadPercent + "%");
                SettingActivity.this.mProgressBar.setProgress(downloadPercent);
            }
        });
    }

    /**
     * The executor step only posts back to the UI thread, so the internet check, URL choice and
     * start all run on the UI thread.
     */
    public void checkDownloadAppByID(final int appID) {
        if (this.isInUpdateProgress) {
            return;
        }
        Log.e("appupdate", "checkDownloadAppByID");
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String fileDownloadUrl;
                        Log.e("appupdate", "internet = " + ApplicationUtils.checkInternet());
                        if (ApplicationUtils.checkInternet()) {
                            SettingActivity.this.showUIProgressDownload();
                            // Maps the ID to a fixed URL: 104, 103 and 102 each have one, for
                            // example 103 selects the youtubefamily APK. Any other ID yields an
                            // empty URL, which is still passed on.
                            if (appID == 104) {
                                fileDownloadUrl = "http://downloads.example/google.apk";
                            } else if (appID == 103) {
                                fileDownloadUrl = "http://downloads.example/youtubefamily.apk";
                            } else if (appID == 102) {
                                fileDownloadUrl = "http://downloads.example/FPT.apk";
                            } else {
                                fileDownloadUrl = "";
                            }
                            SettingActivity.this.startDownloadAppByID(appID, fileDownloadUrl);
                            return;
                        }
                        Toast.makeText(SettingActivity.this.getApplicationContext(), SettingActivity.this.getString(R.string.info_lose_internet), 1).show();
                    }
                });
            }
        });
    }

    private void startDownloadAppByID(final int appID, String fileDownloadUrl) {
        Log.e("appupdate", "startDownloadAppFPT");
        // Nothing starts when the download path is empty. A MalformedURLException from the task
        // constructor is only printed, so no task runs in that case.
        final String targetPath = this.mTotalDataMng.getDownloadUpdatePath(getApplicationContext());
        if (!StringUtils.isEmptyString(targetPath)) {
            try {
                this.mDbDownloadTask = new DBDownloadTask(this, fileDownloadUrl, targetPath, new DBDownloadListener() {
                    @Override
                    public void preDownload(DBDownloadTask dbDownloadTask) {
                        // The guard is raised only once the task reports it is starting, not when
                        // check is called.
                        SettingActivity.this.isInUpdateProgress = true;
                    }

                    @Override
                    public void updateProcess(DBDownloadTask dbDownloadTask) {
                        // Reads the percent from the mDbDownloadTask field, which is this task
                        // unless another flow has replaced it.
                        DBLog.e(SettingActivity.TAG, "processDownload: " + SettingActivity.this.mDbDownloadTask.getDownloadPercent());
                        SettingActivity.this.updateUIProgress(SettingActivity.this.mDbDownloadTask.getDownloadPercent());
                    }

                    @Override
                    public void preFinishDownload(DBDownloadTask dbDownloadTask) {
                    }

                    @Override
                    public void finishDownload(DBDownloadTask dbDownloadTask) {
                        Log.e("appupdate", "FPT finishDownload");
                        // The order matters: the old apkName file is deleted before the rename,
                        // and pathFileUpdated is pointed at the target even if the rename fails or
                        // the source is missing.
                        SettingActivity.this.changeUIWaitingInstall();
                        SettingActivity.this.deleteLastApk(targetPath, SettingActivity.this.apkName);
                        SettingActivity.this.pathFileUpdated = dbDownloadTask.getDownloadFile().getAbsolutePath();
                        if (new File(targetPath).exists()) {
                            File f1 = new File(SettingActivity.this.pathFileUpdated);
                            File f2 = new File(targetPath, SettingActivity.this.apkName);
                            if (f1.exists()) {
                                f1.renameTo(f2);
                            }
                            SettingActivity.this.pathFileUpdated = f2.getAbsolutePath();
                        }
                        // The install runs on a background thread, and results go back to the UI
                        // through runOnUiThread or through helpers that post themselves.
                        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                String packageName;
                                if (ShellUtils.installAPKFromHDD(SettingActivity.this.pathFileUpdated)) {
                                    // Chooses the package to record after install: 102 and 103
                                    // each map to a fixed package name, while 104 and any other ID
                                    // give an empty name, so no app entry is added.
                                    if (appID == 102) {
                                        packageName = "net.fptplay.ottbox";
                                    } else if (appID == 103) {
                                        packageName = "com.liskovsoft.videomanager";
                                    } else {
                                        packageName = "";
                                    }
                                    if (!StringUtils.isEmptyString(packageName)) {
                                        SettingActivity.this.mTotalDataMng.addAppObjectByPackageName(SettingActivity.this.getApplicationContext(), packageName);
                                    }
                                    SettingActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SettingActivity.this.showUIDownloadSuccess();
                                            Log.e("appupdate", "App updated");
                                        }
                                    });
                                } else {
                                    // showUIDownloadFailed posts to the UI thread itself, so it is
                                    // called straight from this background thread.
                                    SettingActivity.this.showUIDownloadFailed("Cập nhật thất bại");
                                    Log.e("appupdate", "App updated error");
                                }
                                // On both outcomes the popup is hidden 2000 ms later. The Handler
                                // is created inside the UI runnable, so it binds to the main
                                // thread's looper.
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SettingActivity.this.hideUIProgressDownload();
                                            }
                                        }, 2000L);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void errorDownload(DBDownloadTask dbDownloadTask, Throwable throwable) {
                        // A failed download clears the guard at once, shows the failure message
                        // and hides the popup after 2000 ms.
                        SettingActivity.this.isInUpdateProgress = false;
                        SettingActivity.this.showUIDownloadFailed("Có lỗi khi download");
                        Log.e("appupdate", "App download error");
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SettingActivity.this.hideUIProgressDownload();
                                    }
                                }, 2000L);
                            }
                        });
                    }
                });
                // Starts the task; from here the listener above drives the UI and the install.
                this.mDbDownloadTask.execute(new Void[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same guard as checkDownloadAppByID. The download path is fetched on the background thread,
     * and only the internet check and start run on the UI thread.
     */
    public void checkUpdateAppFPT() {
        if (this.isInUpdateProgress) {
            return;
        }
        Log.e("appupdate", "checkUpdateAppFPT");
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                final String dirStr = SettingActivity.this.mTotalDataMng.getDownloadUpdatePath(SettingActivity.this.getApplicationContext());
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("appupdate", "internet = " + ApplicationUtils.checkInternet());
                        if (ApplicationUtils.checkInternet()) {
                            SettingActivity.this.showUIProgressDownload();
                            SettingActivity.this.startDownloadAppFPT(dirStr);
                            return;
                        }
                        Toast.makeText(SettingActivity.this.getApplicationContext(), SettingActivity.this.getString(R.string.info_lose_internet), 1).show();
                    }
                });
            }
        });
    }

    /**
     * Works like startDownloadAppByID with a fixed URL. On a successful install it always records
     * the same fixed package name, and it reuses the apkName slot, deleting the old file and
     * renaming the new download into it.
     */
    private void startDownloadAppFPT(final String dirStr) {
        Log.e("appupdate", "startDownloadAppFPT");
        if (!StringUtils.isEmptyString(dirStr)) {
            try {
                this.mDbDownloadTask = new DBDownloadTask(this, "http://downloads.example/FPT.apk", dirStr, new DBDownloadListener() {
                    @Override
                    public void preDownload(DBDownloadTask dbDownloadTask) {
                        SettingActivity.this.isInUpdateProgress = true;
                    }

                    @Override
                    public void updateProcess(DBDownloadTask dbDownloadTask) {
                        DBLog.e(SettingActivity.TAG, "processDownload: " + SettingActivity.this.mDbDownloadTask.getDownloadPercent());
                        SettingActivity.this.updateUIProgress(SettingActivity.this.mDbDownloadTask.getDownloadPercent());
                    }

                    @Override
                    public void preFinishDownload(DBDownloadTask dbDownloadTask) {
                    }

                    @Override
                    public void finishDownload(DBDownloadTask dbDownloadTask) {
                        Log.e("appupdate", "FPT finishDownload");
                        SettingActivity.this.changeUIWaitingInstall();
                        SettingActivity.this.deleteLastApk(dirStr, SettingActivity.this.apkName);
                        SettingActivity.this.pathFileUpdated = dbDownloadTask.getDownloadFile().getAbsolutePath();
                        if (new File(dirStr).exists()) {
                            File f1 = new File(SettingActivity.this.pathFileUpdated);
                            File f2 = new File(dirStr, SettingActivity.this.apkName);
                            if (f1.exists()) {
                                f1.renameTo(f2);
                            }
                            SettingActivity.this.pathFileUpdated = f2.getAbsolutePath();
                        }
                        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (ShellUtils.installAPKFromHDD(SettingActivity.this.pathFileUpdated)) {
                                    SettingActivity.this.mTotalDataMng.addAppObjectByPackageName(SettingActivity.this.getApplicationContext(), "net.fptplay.ottbox");
                                    SettingActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SettingActivity.this.showUIDownloadSuccess();
                                            Log.e("appupdate", "FPT updated");
                                        }
                                    });
                                } else {
                                    SettingActivity.this.showUIDownloadFailed("Cập nhật thất bại");
                                    Log.e("appupdate", "FPT updated error");
                                }
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SettingActivity.this.hideUIProgressDownload();
                                            }
                                        }, 2000L);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void errorDownload(DBDownloadTask dbDownloadTask, Throwable throwable) {
                        SettingActivity.this.isInUpdateProgress = false;
                        SettingActivity.this.showUIDownloadFailed("Có lỗi khi download");
                        Log.e("appupdate", "FPT download error");
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SettingActivity.this.hideUIProgressDownload();
                                    }
                                }, 2000L);
                            }
                        });
                    }
                });
                this.mDbDownloadTask.execute(new Void[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No isInUpdateProgress check here, and the path lookup receives the Activity itself rather
     * than the application context.
     */
    public void checkDownloadAppYoutube() {
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                final String dirStr = SettingActivity.this.mTotalDataMng.getDownloadUpdatePath(SettingActivity.this);
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ApplicationUtils.checkInternet()) {
                            SettingActivity.this.startDownloadAppYoutube(dirStr);
                        } else {
                            Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.info_lose_internet), 1).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the other flows, the popup is shown and the guard raised here before dirStr is
     * checked, so preDownload has nothing to do.
     */
    public void startDownloadAppYoutube(final String dirStr) {
        showUIProgressDownload();
        this.isInUpdateProgress = true;
        if (!StringUtils.isEmptyString(dirStr)) {
            try {
                this.mDbDownloadTask = new DBDownloadTask(this, "http://downloads.example/youtubefamily.apk", dirStr, new DBDownloadListener() {
                    @Override
                    public void preDownload(DBDownloadTask dbDownloadTask) {
                    }

                    @Override
                    public void updateProcess(DBDownloadTask dbDownloadTask) {
                        DBLog.e(SettingActivity.TAG, "processDownload: " + SettingActivity.this.mDbDownloadTask.getDownloadPercent());
                        SettingActivity.this.updateUIProgress(SettingActivity.this.mDbDownloadTask.getDownloadPercent());
                    }

                    @Override
                    public void preFinishDownload(DBDownloadTask dbDownloadTask) {
                    }

                    @Override
                    public void finishDownload(DBDownloadTask dbDownloadTask) {
                        SettingActivity.this.changeUIWaitingInstall();
                        SettingActivity.this.pathFileUpdated = dbDownloadTask.getDownloadFile().getAbsolutePath();
                        if (new File(dirStr).exists()) {
                            File f1 = new File(SettingActivity.this.pathFileUpdated);
                            // Each download gets a fresh name from the current millisecond clock,
                            // for example 123456 gives apk_123456.apk, so no earlier file is
                            // deleted first.
                            File f2 = new File(dirStr, "apk_" + System.currentTimeMillis() + ".apk");
                            if (f1.exists()) {
                                f1.renameTo(f2);
                            }
                            SettingActivity.this.pathFileUpdated = f2.getAbsolutePath();
                        }
                        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (ShellUtils.installAPKFromHDD(SettingActivity.this.pathFileUpdated)) {
                                    SettingActivity.this.mTotalDataMng.addAppObjectByPackageName(SettingActivity.this.getApplicationContext(), "com.liskovsoft.videomanager");
                                    SettingActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success only a toast is shown via showToast; the
                                            // status line and OK button stay as
                                            // changeUIWaitingInstall left them until the delayed
                                            // hide.
                                            SettingActivity.this.showToast("youtube updated!");
                                        }
                                    });
                                } else {
                                    SettingActivity.this.showUIDownloadFailed("Cập nhật thất bại");
                                }
                                // This flow clears the guard itself, on the background thread,
                                // whatever the install result, before the 2000 ms hide is
                                // scheduled.
                                SettingActivity.this.isInUpdateProgress = false;
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SettingActivity.this.hideUIProgressDownload();
                                            }
                                        }, 2000L);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void errorDownload(DBDownloadTask dbDownloadTask, Throwable throwable) {
                        SettingActivity.this.isInUpdateProgress = false;
                        // Uses the download_error string resource rather than a literal message.
                        SettingActivity.this.showUIDownloadFailed(SettingActivity.this.getString(R.string.download_error));
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SettingActivity.this.hideUIProgressDownload();
                                    }
                                }, 2000L);
                            }
                        });
                    }
                });
                this.mDbDownloadTask.execute(new Void[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any running download and resets the popup when the screen is destroyed.
        super.onDestroy();
        cancelDownload();
    }
}
