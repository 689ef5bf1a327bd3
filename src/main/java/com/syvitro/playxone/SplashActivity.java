/*
 * Boots the app behind a splash screen, then sends the user to the first real screen. onCreate
 * starts the control service, resets several settings, installs a new CouchBaseManager, requests a
 * token, and posts a runnable that starts the disk check and startLoadData 12 seconds later.
 * startLoadData prepares files and keyboard data on a background executor, then moves to the UI
 * thread. There the sound-touch library is initialised and, on success, the next screen is chosen:
 * pre-install, help, karaoke or language setting. An init failure shows a long toast and leaves
 * the user on this screen.
 */
package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.SyrevioFileManager;
import com.syvitro.playxone.dataMng.PreInstallManager;
import com.syvitro.playxone.dataMng.JsonParsingUtils;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.KeyboardObject;
import com.syvitro.playxone.service.SyrevioControlService;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.shell.ShellUtils;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.IOUtils;
import com.syvitro.theme.utils.StringUtils;

/**
 * SplashActivity
 *
 * first activity of app
 *
 */

public class SplashActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public static final String TAG = SplashActivity.class.getSimpleName();

    // handler

    private Handler mHandler;

    /**
     * check for first time
     */

    private boolean isFirstTime;

    public SplashActivity() {
        // Created in the constructor without a looper argument, so it posts to the thread that
        // builds the activity; onDestroy clears every callback it holds.
        this.mHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Debug
        DBLog.setDebug(true);

        // mContentView
        setContentView(R.layout.activity_splash);

        // start service immediate
        SyrevioControlService.startServiceControl(this, true);

        // keyboard
        this.setDbKeyboardListener(this);

        // disable mount all
        SettingManager.setMountAll(this, false);

        // create couch base
        this.mTotalDataMng.setCouchBaseManager(new CouchBaseManager());

        // key directory
        SettingManager.setKeyDirectory(this, "");

        // Both flags are false here, so showLoading does nothing; loading actually starts from the
        // delayed runnable below.
        this.showLoading(false, false);

        // check for first time
        if (this.isFirstTime == false) {
            // isFirstTime is an instance field that starts false, so this guard only stops a
            // second scheduling on the same object; a recreated activity schedules again.
            this.isFirstTime = true;
            // 12000L is a 12 second delay before the disk check service and data loading begin;
            // removing callbacks in onDestroy keeps it from firing after the activity is gone.
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // start service to scan Hdd
                    startService(".action.ACTION_START_CHECK_HDD");

                    // start load data
                    startLoadData();
                }
            }, 12000L);
        }

        // active notify pin change
        SettingManager.setPinShow(this, true);

        // try to auth
        this.mTotalDataMng.getToken(getApplicationContext(), null);
    }

    /**
     * show or hide dialog progress loading
     *
     * @param isPinCorrect is pin correct
     * @param showLoading  is show
     */
    private void showLoading(boolean isPinCorrect, final boolean showLoading) {
        // Only the pair true and true triggers the disk check and data loading, the same two steps
        // the delayed runnable in onCreate performs.
        if (isPinCorrect && showLoading) {
            // start service to scan Hdd
            startService(".action.ACTION_START_CHECK_HDD");

            // start load data
            startLoadData();
        }
    }

    /**
     * load data before go to main activity
     */
    private void startLoadData() {
        // The fields of this runnable carry results from the background steps to the UI runnable
        // posted at the end, which reads them through the enclosing instance.
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            // is init cryptonite and is need go to pre install
            public boolean isInitCryptonite;
            // Set in the background step from the bundled apps list: true sends the finish step to
            // the pre-install instead of the main activity.
            public boolean isNeedGoToPreInstall;

            // path local file proxy google voice
            public String mPathGoogleVoice;

            @Override
            public void run() {
                // 1. disable scanner mounted
                if (!SettingManager.hasDisableScanner(SplashActivity.this)) {
                    // The flag is saved before the shell call, so a later run that finds
                    // hasDisableScanner true skips disabling the media scanner again.
                    SettingManager.setDisableScanner(SplashActivity.this, true);
                    // disable scanner
                    ShellUtils.disableMediaScanner();
                }

                // 2. start copy cryptonite
                this.isInitCryptonite = SyrevioFileManager.startCopyCryptonie(SplashActivity.this, "encfs");
                // Keyboard data is only read when the encfs copy succeeds; an empty asset or a
                // null parse result leaves the stored keyboard object unchanged.
                if (this.isInitCryptonite) {
                    // read keyboard full
                    String fullContent =
                            IOUtils.readStringFromAssets(SplashActivity.this, "keyboards/full_keyboard.dat");
                    if (!StringUtils.isEmptyString(fullContent)) {
                        KeyboardObject keyboard = JsonParsingUtils.parsingKeyboardObject(fullContent);
                        if (keyboard != null) {
                            mTotalDataMng.setKeyboardFullObject(keyboard);
                        }
                    }

                    // read keyboard number
                    String numberContent =
                            IOUtils.readStringFromAssets(SplashActivity.this, "keyboards/number_keyboard.dat");
                    if (!StringUtils.isEmptyString(numberContent)) {
                        KeyboardObject keyboard = JsonParsingUtils.parsingKeyboardObject(numberContent);
                        if (keyboard != null) {
                            mTotalDataMng.setKeyboardNumberObject(keyboard);
                        }
                    }
                }

                // Computed whatever the copy result was, but only read on the success path after
                // the sound-touch library is ready.
                this.isNeedGoToPreInstall = PreInstallManager.getInstance().needGoToPreInStall(SplashActivity.this);

                // 3. start copy proxy google voice
                this.mPathGoogleVoice =
                        SyrevioFileManager.startCopyProxyGoogleVoice(SplashActivity.this, "gvoice");
                // An empty result stores nothing, so the path already held by the data manager
                // stays as it was.
                if (!StringUtils.isEmptyString(this.mPathGoogleVoice)) {
                    mTotalDataMng.setPathShGoogleVoice(this.mPathGoogleVoice);
                }

                // back to ui thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the encfs copy failed, no library is loaded and no screen change
                        // happens; the user only sees the error toast.
                        if (isInitCryptonite) {
                            // init so libs of sound touch
                            mTotalDataMng.initSoundTouchLibrary(SplashActivity.this, new IDBCallback() {
                                // Success callback: libraries are loaded first, then the
                                // pre-install flag picks the next screen.
                                @Override
                                public void onAction() {
                                    // load all libs
                                    mTotalDataMng.loadLibs(SplashActivity.this);

                                    // start direction
                                    if (isNeedGoToPreInstall) {
                                        goToPreinstall();
                                    }
                                    else {
                                        startGoToMainActivity();
                                    }
                                }
                            }, new IDBCallback() {
                                @Override
                                public void onAction() {
                                    // The toast is posted through runOnUiThread so it is shown on
                                    // the UI thread whichever thread invokes this failure
                                    // callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // show toast
                                            showToastWithLongTime(R.string.info_init_error);
                                        }
                                    });
                                }
                            });

                        } else {
                            // error init cryptonie
                            // show toast
                            showToastWithLongTime(R.string.info_init_error);
                        }
                    }
                });
            }
        });
    }

    /**
     * go to pre install
     */
    private void goToPreinstall() {
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(
                this, PreInstallActivity.class));
    }

    /**
     * start go to main activity
     */
    private void startGoToMainActivity() {
        // anylistic
        SyrevioAnylisticManager anylistic = SyrevioAnylisticManager.getInstance();
        // The app start event is logged before any navigation, on every path through this method.
        anylistic.logEventGroupStartStop("GROUP_HEARTBEAT", "EVENT_APP_START");

        // check is activated
        if (SettingManager.getBoxActive(this)) {
            // check for show help
            if (SettingManager.hasShowHelp(this)) {
                // An active box goes to the karaoke screen once help has been shown, otherwise to
                // the help screen first.
                DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true,
                        new Intent(this, KaraokeActivity.class));
            }
            else {
                DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true,
                        new Intent(this, HelpActivity.class));
            }
        }
        else {
            // A box that is not active is sent to language setting, with the start_from extra set
            // to 20.
            final Intent intent = new Intent(this, LanguageSettingActivity.class);
            intent.putExtra("start_from", 20);
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);
        }
    }

    /**
     * @see FragmentActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Clearing with a null token drops every pending runnable, including the 12 second load
        // start if it has not run yet.
        super.onDestroy();
        // remove message handler
        this.mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keys from the keyboard listener are ignored while the splash is showing.
     */
    @Override
    public void onKeyEnter() {

    }

    @Override
    public void onKeyBack() {

    }

    @Override
    public void onKeyDelete() {

    }

    @Override
    public void onKeyDirection(int direction) {

    }

    @Override
    public boolean onKeyOther(int keyCode) {
        // Returning false reports any other key as not handled here.
        return false;
    }
}
