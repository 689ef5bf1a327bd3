/*
 * Base activity that screens extend: onCreate loads shared fonts, screen size and singleton
 * managers, and registers a receiver that forwards storage-mount and recorder-state broadcasts to
 * a listener set through setSyrevioListener. It keeps its own list of shown fragments:
 * goToFragment adds a fragment, records it and hides the one named by id or tag, and backStack
 * later pops the newest entry. Hardware key presses go to an installed keyboard listener.
 * autoConnectHDD starts a one-minute timer on an IO thread whose ticks fetch a token or run
 * checkSomethingInBg, which pings the server, refreshes settings every fifth online tick and reads
 * a marker file. The activity also hosts progress dialogs, toasts and language switching, plus a
 * paged song deletion that repeats while free space stays above a bound.
 */
package com.syvitro.playxone;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.anylistic.IDBAnylisticConstants;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.PreLink;
import com.syvitro.playxone.object.SettingAdsObject;
import com.syvitro.playxone.object.SettingObjectV2;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.object.base.BaseResponse;
import com.syvitro.playxone.service.SyrevioManagerService;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.view.SyrevioToast;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.abtractclass.fragment.IDBFragmentConstants;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.task.IDBConstantURL;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBListExcuteAction;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.ResolutionUtils;
import com.syvitro.theme.utils.StorageUtils;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBKeyboardView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The constant interfaces supply the arrays used unqualified below, such as LANGUAGE_CODES,
 * REMOVE_GENRE_IDS and LIST_PREFIX_LICENSE.
 */
public class DBFragmentActivity extends FragmentActivity
        implements IDBConstantURL, ISyrevioConstants, IDBFragmentConstants, IDBAnylisticConstants {

    public static final String TAG = DBFragmentActivity.class.getSimpleName();

    /**
     * Spinner dialog built in onCreate, so every show or dismiss call made after onCreate finds it
     * non-null.
     */
    private Dialog mProgressDialog;

    /**
     * Null until createShimmerProgressDialog runs; the shimmer show and dismiss paths skip it
     * while it is null.
     */
    private Dialog mShimmerProgressDialog;

    /**
     * Animation on the shimmer dialog's text. A new one is created on each show, and cancelShimmer
     * stops it and clears the field on dismiss and on destroy.
     */
    private Shimmer mShimmer;

    /**
     * The four typefaces are loaded from assets once in onCreate and are public, so fragments and
     * subclasses share these instances.
     */
    public Typeface mTypefaceLight;

    public Typeface mTypefaceNormal;

    public Typeface mTypefaceBold;

    public Typeface mTypefaceItalic;

    /**
     * Width and height stay 0 unless ResolutionUtils returns exactly two values, width first.
     */
    private int screenWidth;

    private int screenHeight;

    public TotalDataManager mTotalDataMng;

    private AudioManager audioManager;

    /**
     * Recorder state, true until a RECODER_STATE broadcast or setCurrentStateRecord changes it.
     */
    private boolean currentState = true;

    private SyrevioToast mCustomToast;

    /**
     * Non-null exactly while registered, which lets startRegisterSyrevioManagerReceiver skip a
     * second registration.
     */
    private SyrevioManagerReceiver mSyrevioManagerReceiver;

    private Handler mAutoConnectHDDHandler = new Handler();

    /**
     * Makes checkSomethingInBg read storage fullness only on the first online tick; later pings
     * reuse the value cached in isStorageFull.
     */
    private boolean isFirstTimeCheckPing = true;

    private boolean isStorageFull;

    /**
     * Counts background ticks that run while a main directory is set, held at 10 at most;
     * isTimeout and cancelTimeOut treat 10 as the timed-out state.
     */
    private int timeOut;

    public SyrevioAnylisticManager mAnylisticMng;

    public IDBKeyboardListener dbKeyboardListener;

    private IDBHDDListener mSyrevioListener;

    /**
     * Each receiver field is null until its register method runs, so each one is registered at
     * most once; unRegisterSyrevioManagerReceiver unregisters and clears whichever are set.
     */
    private ConnectionChangeReceiver mNetworkBroadcast;
    private INetworkListener mNetworkListener;
    private SyrevioUpdateReceiver mUpdateReceiver;
    private IDownloadListener mDownloadListener;

    /**
     * Rewritten on every background tick from ApplicationUtils.isOnline: true while online, false
     * otherwise.
     */
    public boolean isGoodNetwork;

    /**
     * Stack of fragments added through goToFragment, null until createArrayFragment runs;
     * addFragment and backStack do nothing while it is null, and onDestroy sets it back to null.
     */
    public ArrayList<Fragment> mListFragments;
    /**
     * Page index for startAutoDelete; the delete loop increments it on the UI thread before each
     * further batch.
     */
    public int page;

    /**
     * Holds the one-minute timer. It is cleared before a new timer starts and again in onDestroy,
     * so no tick outlives the activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Online ticks since the last settings refresh; reaching 5 triggers getSettingV2 and resets
     * the count to 0.
     */
    private int timeCheckGetDevices = 0;

    /**
     * Sets up the window, shared resources, the manager receiver and the saved language.
     * Subclasses rely on the fonts, managers and spinner dialog existing once this returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide keyboard in first time
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Creating the spinner dialog here means any later showIndicatorProgressDialog call finds
        // it ready.
        createIndicatorProgressDialog();

        mTypefaceLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        mTypefaceNormal = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        mTypefaceBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        mTypefaceItalic = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Italic.ttf");

        // A null array or one of any other length leaves both dimensions at 0.
        int[] resS = ResolutionUtils.getDeviceResolution(this);
        if (resS != null && resS.length == 2) {
            screenWidth = resS[0];
            screenHeight = resS[1];
        }

        // Both managers are process-wide singletons, so state written through them is seen by
        // every activity built on this class.
        mTotalDataMng = TotalDataManager.getInstance();

        mAnylisticMng = SyrevioAnylisticManager.getInstance();

        // Fetched before disableSystemSound, which uses it on the next call.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Register receiver
        startRegisterSyrevioManagerReceiver();

        disableSystemSound();

        // A saved code replaces the resource locale; an empty code leaves the system locale in
        // place.
        String code = SettingManager.getLanguageCode(this);
        if (!StringUtils.isEmptyString(code)) {
            changeLanguage(code);
        }
    }

    /**
     * Installs a process-wide handler that, on any uncaught exception, releases data, schedules
     * the given intent one second later through AlarmManager and then kills the process. A null
     * intent returns early and leaves the existing handler in place.
     */
    private void initUnCaughtException(final PendingIntent restartAlarmPendingIntent) {
        if (restartAlarmPendingIntent == null) {
            return;
        }

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                // Data teardown is wrapped on its own, so an exception there cannot keep the
                // restart alarm from being set.
                try {
                    // Destroy data
                    mTotalDataMng.onDestroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Schedule the restart in 1 seconds
                alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartAlarmPendingIntent);
                // The alarm has to be set before this line, because nothing after killProcess
                // runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });
    }

    /**
     * Type 41 launches the app's package directly. Any other type stores the result of cloneObject
     * as the current app in TotalDataManager and slides to DetailAppActivity, which can read it
     * from there. A null object does nothing.
     */
    public void openApp(AppObject song) {
        if (song != null) {
            if (song.getType() == 41) {
                ApplicationUtils.openApp(this, song.getPackageName());
            } else {
                Intent intent = new Intent(this, DetailAppActivity.class);
                mTotalDataMng.setCurrentAppObject(song.cloneObject());
                DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
            }
        }
    }

    /**
     * Create a ArrayList to save any fragment are show
     */
    public void createArrayFragment() {
        mListFragments = new ArrayList<Fragment>();
    }

    /**
     * Null fragments are ignored, and nothing is stored before createArrayFragment; the add holds
     * the list's lock, as backStack's removal does.
     */
    public void addFragment(Fragment fragment) {
        if (fragment != null && mListFragments != null) {
            synchronized (mListFragments) {
                mListFragments.add(fragment);
            }
        }
    }

    /**
     * Removes the most recently added fragment and calls its backToHome. Returns true only when
     * that entry is a DBFragment; any other entry is still removed but the result is false, as it
     * is for an empty or null list. Example: with [A, B] stored, B is removed and B.backToHome
     * runs.
     */
    public boolean backStack(IDBCallback callback) {
        if (mListFragments != null && mListFragments.size() > 0) {
            int size = mListFragments.size();
            if (size > 0) {
                synchronized (mListFragments) {
                    Fragment fragment = mListFragments.remove(size - 1);
                    if (fragment != null && fragment instanceof DBFragment) {
                        ((DBFragment) fragment).backToHome(this);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Stops the shimmer, clears pending handler work and the timer, and unregisters all receivers
     * so none fires into a destroyed activity. Nulling the fragment list turns later addFragment
     * and backStack calls into no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelShimmer();

        if (mAutoConnectHDDHandler != null) {
            mAutoConnectHDDHandler.removeCallbacksAndMessages(null);
        }

        disposables.clear();

        unRegisterSyrevioManagerReceiver();

        if (mListFragments != null) {
            mListFragments.clear();
            mListFragments = null;
        }
    }

    /**
     * Does nothing when no shimmer exists. Clearing the field makes the next shimmer show build a
     * fresh animation.
     */
    private void cancelShimmer() {
        try {
            if (mShimmer != null) {
                mShimmer.cancel(); // make sure that it's stopped
                mShimmer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroyData() {

    }

    /**
     * Overload without a parent id; passing 0 skips the lookup by id.
     */
    public void goToFragment(String tag, int container, String classFragment, String nameFragment, Bundle args) {
        goToFragment(tag, container, classFragment, 0, nameFragment, args);
    }

    /**
     * Overload without a parent tag, so only the id decides which fragment is hidden.
     */
    public void goToFragment(String tag, int container, String classFragment, int idFragment, Bundle args) {
        goToFragment(tag, container, classFragment, idFragment, null, args);
    }

    /**
     * Adds a new fragment of the named class into the container, unless a fragment with the same
     * non-empty tag already exists. When args is non-null, a non-zero id is stored as id_fragment
     * and a non-empty name as name_fragment. The parent found by id and the one found by tag are
     * each marked not visible, if they are DBFragments, and hidden in the same transaction as the
     * add. Example: a non-zero idFragment with a null name adds the new fragment and hides only
     * the fragment with that id.
     */
    public void goToFragment(String tag, int container, String classFragment, int idFragment, String nameFragment, Bundle args) {
        // A tag that is already present returns early, so repeated calls do not stack copies of
        // the same screen.
        if (!StringUtils.isEmptyString(tag)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                return;
            }
        }

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // With null args nothing is stored, but the id and name still decide below which fragments
        // get hidden.
        if (args != null) {
            if (idFragment != 0) {
                args.putInt("id_fragment", idFragment);
            }

            if (!StringUtils.isEmptyString(nameFragment)) {
                args.putString("name_fragment", nameFragment);
            }
        }

        // The fragment is recorded in the back list before the transaction commits, so backStack
        // can pop it even before it is attached.
        Fragment newFragment = Fragment.instantiate(this, classFragment, args);
        addFragment(newFragment);

        fm.add(container, newFragment, tag);

        // A zero id skips the lookup by id.
        if (idFragment != 0) {
            Fragment parentFragment = getSupportFragmentManager().findFragmentById(idFragment);
            if (parentFragment != null) {
                if (parentFragment instanceof DBFragment) {
                    DBFragment dbFragment = (DBFragment) parentFragment;
                    // Only DBFragments get the visibility flag; fragments of other types are
                    // hidden without it.
                    dbFragment.setIsDBVisibleFragment(false);
                }

                fm.hide(parentFragment);
            }
        }

        if (!StringUtils.isEmptyString(nameFragment)) {
            Fragment parentFragment = getSupportFragmentManager().findFragmentByTag(nameFragment);
            if (parentFragment != null) {
                if (parentFragment instanceof DBFragment) {
                    DBFragment dbFragment = (DBFragment) parentFragment;
                    dbFragment.setIsDBVisibleFragment(false);
                }

                fm.hide(parentFragment);
            }
        }

        // commit schedules the transaction to run later on the main thread rather than at once.
        fm.commit();
    }

    /**
     * Routes only ACTION_DOWN events. Back is always consumed: it is swallowed while isChecking is
     * true and otherwise goes to the listener if one is set. With no listener, every other key
     * falls to default handling. With a listener, up, down, left and right send direction codes 8,
     * 9, 16 and 17, forward delete and enter have their own callbacks, and any other key returns
     * what onKeyOther decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isChecking()) {
                    return true;
                }

                if (dbKeyboardListener != null)
                    dbKeyboardListener.onKeyBack();
                return true;

            } else if (dbKeyboardListener == null) {
                // Without a listener, every key except Back reaches the default handling.
                return super.onKeyDown(keyCode, event);

            } else if (DBKeyboardView.isUpKey(keyCode)) {
                if (dbKeyboardListener != null)
                    dbKeyboardListener.onKeyDirection(8);
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                if (dbKeyboardListener != null)
                    dbKeyboardListener.onKeyDelete();
                return true;

            } else if (DBKeyboardView.isDownKey(keyCode)) {
                if (dbKeyboardListener != null)
                    dbKeyboardListener.onKeyDirection(9);
                return true;

            } else if (DBKeyboardView.isEnterKey(keyCode)) {
                if (dbKeyboardListener != null)
                    dbKeyboardListener.onKeyEnter();
                return true;

            } else if (DBKeyboardView.isLeftKey(keyCode)) {
                if (dbKeyboardListener != null)
                    dbKeyboardListener.onKeyDirection(16);
                return true;

            } else if (DBKeyboardView.isRightKey(keyCode)) {
                if (dbKeyboardListener != null)
                    dbKeyboardListener.onKeyDirection(17);
                return true;

            } else if (dbKeyboardListener != null) {
                // The listener decides whether an unmapped key counts as handled; returning false
                // passes it on to the system.
                return dbKeyboardListener.onKeyOther(keyCode);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is not cancelable, and its key listener consumes Back while it shows; other keys
     * are not consumed by it.
     */
    private void createIndicatorProgressDialog() {
        mProgressDialog = new Dialog(this, R.style.DialogCustomTheme);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.item_progress_bar);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for Back stops it from dismissing the dialog or reaching the
                // activity.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
    }

    /**
     * Must run before showProgressDialogShimmer, which skips a null dialog. It reads
     * mTypefaceLight, so it belongs after onCreate has loaded the fonts.
     */
    public void createShimmerProgressDialog() {
        mShimmerProgressDialog = new Dialog(this);
        mShimmerProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShimmerProgressDialog.setContentView(R.layout.item_shimmer_progress_bar);
        // A transparent window background leaves only the layout's own content visible.
        mShimmerProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ShimmerTextView message = (ShimmerTextView) mShimmerProgressDialog.findViewById(R.id.tv_message);
        message.setTypeface(mTypefaceLight);
        mShimmerProgressDialog.setCancelable(false);
        mShimmerProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
    }

    public void showIndicatorProgressDialog() {
        showIndicatorProgressDialog(getString(R.string.info_loading));
    }

    public void showIndicatorProgressDialog(int resource) {
        showIndicatorProgressDialog(getString(resource));
    }

    public void showProgressDialogShimmer(int resource) {
        showProgressDialogShimmer(getString(resource));
    }

    /**
     * True only when the background counter has reached 10 and the shimmer dialog is on screen at
     * the same time.
     */
    public boolean isShowIngDialogWhenTimeOut() {
        return isTimeout() && mShimmerProgressDialog != null && mShimmerProgressDialog.isShowing();
    }

    /**
     * Shows the spinner only if it is not already up, so repeated calls do not stack dialogs. Any
     * exception from show is caught and logged.
     */
    public void showIndicatorProgressDialog(String message) {
        try {
            if (mProgressDialog != null) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is shown upper-cased with the US locale, so the casing does not depend on the
     * device language. A new 2000 ms shimmer starts only when the dialog is hidden; if it is
     * already showing, only the text changes. A null message throws inside the try and is logged.
     */
    public void showProgressDialogShimmer(String message) {
        try {
            if (mShimmerProgressDialog != null) {
                ShimmerTextView msg = mShimmerProgressDialog.findViewById(com.syvitro.playxone.R.id.tv_message);
                msg.setText(message.toUpperCase(Locale.US));

                if (!mShimmerProgressDialog.isShowing()) {
                    mShimmer = new Shimmer();
                    mShimmer.setDuration(2000L);
                    mShimmer.start(msg);
                    mShimmerProgressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shimmer is cancelled before the dialog is dismissed, so its animation stops with it.
     * Both dialogs are dismissed in one call.
     */
    public void dismissProgressDialog() {
        try {
            if (mShimmerProgressDialog != null) {
                cancelShimmer();
                mShimmerProgressDialog.dismiss();
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void showToast(int id) {
        showToast(getString(id));
    }

    /**
     * Posts the toast to the UI thread, so callers running on other threads can use it.
     */
    public void showToastWithRunnable(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    public void showToastWithRunnable(final int msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    /**
     * Shows a centred short toast with the whole text scaled to 1.35 times its normal size. msg
     * must be non-null because its length is read for the span.
     */
    public void showToast(String msg) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        ssb.setSpan(new RelativeSizeSpan(1.35f), 0, msg.length(), 0);
        Toast toast = Toast.makeText(this, ssb, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToastWithLongTime(int id) {
        showToastWithLongTime(getString(id));
    }

    public void showToastWithLongTimeRunnable(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastWithLongTime(getString(id));
            }
        });
    }

    /**
     * Same scaling and centring as showToast, with the long duration.
     */
    public void showToastWithLongTime(String msg) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        ssb.setSpan(new RelativeSizeSpan(1.35f), 0, msg.length(), 0);
        Toast toast = Toast.makeText(this, ssb, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToastWithLongTimeRunnable(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastWithLongTime(msg);
            }
        });
    }

    /**
     * Checks only the spinner dialog; the shimmer dialog is not consulted.
     */
    public boolean isDialogShowing() {
        if (mProgressDialog != null) {
            return mProgressDialog.isShowing();
        }
        return false;
    }

    /**
     * The listener receives every key that onKeyDown routes; setting null hands keys other than
     * Back back to default handling.
     */
    public void setDbKeyboardListener(IDBKeyboardListener dbKeyboardListener) {
        this.dbKeyboardListener = dbKeyboardListener;
    }

    /**
     * Listens for two actions built by prefixing the package name. A second call while registered
     * does nothing, and a registration failure is logged and leaves the field set.
     */
    public void startRegisterSyrevioManagerReceiver() {
        try {
            if (mSyrevioManagerReceiver == null) {
                mSyrevioManagerReceiver = new SyrevioManagerReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(getPackageName() + ".action.ACTION_SYREVIO_MANAGER");
                intentFilter.addAction(getPackageName() + ".action.RECODER_STATE");
                registerReceiver(mSyrevioManagerReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters and nulls each of the three receivers that is currently set.
     */
    private void unRegisterSyrevioManagerReceiver() {
        try {
            if (mSyrevioManagerReceiver != null) {
                unregisterReceiver(mSyrevioManagerReceiver);
                mSyrevioManagerReceiver = null;
            }
            if (mNetworkBroadcast != null) {
                unregisterReceiver(mNetworkBroadcast);
                mNetworkBroadcast = null;
            }
            if (mUpdateReceiver != null) {
                unregisterReceiver(mUpdateReceiver);
                mUpdateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the new state; the previous state arrives with the broadcast but is not stored.
     */
    synchronized public void onReceiveSateRecord(boolean currentState, boolean lastState) {

        this.currentState = currentState;
    }

    public boolean isCurrentStateRecord() {
        return currentState;
    }

    public void setCurrentStateRecord(boolean currentState) {
        this.currentState = currentState;
    }

    /**
     * The action is appended to the package name, so callers pass only the part that follows it.
     */
    public void startService(String action) {
        Intent startService = new Intent(this, SyrevioManagerService.class);
        startService.setAction(getPackageName() + action);
        startService(startService);
    }

    /**
     * Same as above, with the extra string added under the key Data.
     */
    public void startService(String action, String expansions) {
        Intent startService = new Intent(this, SyrevioManagerService.class);
        startService.setAction(getPackageName() + action);
        startService.putExtra("Data", expansions);
        startService(startService);
    }

    /**
     * Static, so any view can be made focusable and focused, or unfocusable and cleared, without
     * an activity reference.
     */
    public static void focusView(View view, boolean isFocus) {
        view.setFocusable(isFocus);
        view.setFocusableInTouchMode(isFocus);
        if (isFocus) {
            view.requestFocus();
        } else {
            view.clearFocus();
        }
    }

    /**
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that are
     * stopped; the on or off value travels under onOrOff.
     */
    public void setEnableRecord(boolean isEnable) {
        Intent intent = new Intent("com.sagetech.voice.action.RECODER_ENABLE");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("onOrOff", isEnable);
        sendBroadcast(intent);
    }

    public void setSyrevioListener(IDBHDDListener syrevioListener) {
        mSyrevioListener = syrevioListener;
    }

    /**
     * Sets the notification and alarm streams to volume 0 at startup. A failure is logged and does
     * not stop onCreate.
     */
    private void disableSystemSound() {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_PLAY_SOUND);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a code in LANGUAGE_CODES, compared without case, to the entry at the same index in
     * EXTRA_LANGUAGE_CODES_NORMAL. An empty or unknown code returns en-US. The loop is bounded by
     * the second array, so LANGUAGE_CODES must be at least as long.
     */
    public String getExtraLanguageCode(String language) {
        if (!StringUtils.isEmptyString(language)) {
            for (int i = 0; i < EXTRA_LANGUAGE_CODES_NORMAL.length; i++) {
                String code = LANGUAGE_CODES[i];
                if (language.equalsIgnoreCase(code)) {
                    code = EXTRA_LANGUAGE_CODES_NORMAL[i];
                    return code;
                }
            }
        }

        return "en-US";
    }

    /**
     * Splits on runs of underscores: pt_BR becomes language pt with country BR, and only the
     * language part is lower-cased. A code without an underscore becomes a language-only locale.
     * The resource configuration is changed in place, so strings loaded afterwards use the new
     * locale, while text already set on views keeps its old value.
     */
    public void changeLanguage(String language) {
        try {
            // change language of app resources
            Locale myLocale = null;
            String[] locale = language.split("\\_+");
            if (locale.length >= 2) {
                myLocale = new Locale(locale[0].toLowerCase(), locale[1]);
            } else {
                myLocale = new Locale(language);
            }

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeVolume(int direction) {
        // Direction 9 raises and 10 lowers the music stream by one step and shows the system
        // volume UI; any other value leaves the volume as it is.
        if (direction == 9) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (direction == 10) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }

        calculatePercentVolumne();
    }

    public void calculatePercentVolumne() {
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Broadcast Receiver
     */
    public class SyrevioManagerReceiver extends BroadcastReceiver {

        public SyrevioManagerReceiver() {

        }

        /**
         * Forwards storage events to the HDD listener. Mounting or unmounting the drive passes
         * isHDD true with no banned flag; a long toast shows on every unmount, but on mount only
         * for a new mount. External storage passes isHDD false plus the banned_song extra and
         * shows no toast. Recorder broadcasts update currentState. Any exception is logged, so a
         * bad extra does not crash the receiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (!StringUtils.isEmptyString(action)) {
                        String pkName = getPackageName();
                        if (action.equals(pkName + ".action.ACTION_SYREVIO_MANAGER")) {
                            String currentAction = intent.getStringExtra("action");
                            String path = intent.getStringExtra("path");
                            // Missing extras default to false, so a mount broadcast without
                            // new_mount shows no toast.
                            boolean isNewMount = intent.getBooleanExtra("new_mount", false);
                            boolean hasBannedSongs = intent.getBooleanExtra("banned_song", false);

                            if (!StringUtils.isEmptyString(currentAction)) {
                                if (currentAction.equals(pkName + ".action.ACTION_MOUNT_HDD")) {
                                    if (isNewMount) {
                                        showToastWithLongTime(R.string.info_mount_hdd);
                                    }
                                    if (mSyrevioListener != null) {
                                        mSyrevioListener.mountHDD(path, true, false);
                                    }
                                } else if (currentAction.equals(pkName + ".action.ACTION_UNMOUNT_HDD")) {
                                    showToastWithLongTime(R.string.info_unmount_hdd);
                                    if (mSyrevioListener != null) {
                                        mSyrevioListener.unMountHDD(path, true, false);
                                    }
                                } else if (currentAction.equals(pkName + ".action.ACTION_MOUNT_EXTERNAL_STORAGE")) {
                                    if (mSyrevioListener != null) {
                                        mSyrevioListener.mountHDD(path, false, hasBannedSongs);
                                    }
                                } else if (currentAction.equals(pkName + ".action.ACTION_UNMOUNT_EXTERNAL_STORAGE")) {
                                    if (mSyrevioListener != null) {
                                        mSyrevioListener.unMountHDD(path, false, hasBannedSongs);
                                    }
                                }
                            }
                        } else if (action.equalsIgnoreCase(pkName + ".action.RECODER_STATE")) {
                            // Missing state extras default to false, so a bare recorder broadcast
                            // sets currentState to false.
                            boolean currentState = intent.getBooleanExtra("currentState", false);
                            boolean lastState = intent.getBooleanExtra("lastState", false);
                            onReceiveSateRecord(currentState, lastState);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * isHDD tells the drive apart from other external storage; the receiver in this class passes
     * false for hasBannedSong on drive events.
     */
    public interface IDBHDDListener {
        public void mountHDD(String path, boolean isHDD, boolean hasBannedSong);

        public void unMountHDD(String path, boolean isHDD, boolean hasBannedSong);
    }

    public interface ISelectSongListener {
        public void onSelectedLimit();

        public void onShowAddInformation(SongObject song, int position);

        public void onSongAlreadySelected(SongObject song, int position);
    }

    /**
     * Registers only once, and a second call returns before assigning, so the first listener stays
     * in place. The listener receives the current online state on every connectivity change.
     */
    public void registerNetworkBroadcastReceiver(INetworkListener listener) {
        if (mNetworkBroadcast != null) {
            return;
        }
        mNetworkBroadcast = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkBroadcast, intentFilter);

        mNetworkListener = listener;
    }

    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mNetworkListener != null) {
                // Reports the state read from ApplicationUtils when the broadcast is delivered;
                // the intent's own extras are not used.
                mNetworkListener.onNetworkState(ApplicationUtils.isOnline(DBFragmentActivity.this));
            }
        }
    }

    /**
     * Registers only once, like the network receiver; a later call keeps the first listener.
     */
    public void registerUpdateBroadcastReceiver(IDownloadListener listener) {
        if (mUpdateReceiver != null) {
            return;
        }

        mUpdateReceiver = new SyrevioUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ".action.DOWNLOAD");
        registerReceiver(mUpdateReceiver, intentFilter);

        mDownloadListener = listener;
    }

    public interface INetworkListener {
        public void onNetworkState(boolean isStatus);
    }

    /**
     * Callbacks delivered by SyrevioUpdateReceiver, keyed by song id; a broadcast that has no id
     * reaches none of them.
     */
    public interface IDownloadListener {
        public void onDownloadPercent(String songId, int percent);

        public void onDownloadDone(String songId);

        public void onDownloadError(String songId);

        public void onDownloadPrepaire(String songId);
    }

    /**
     * Receives download progress broadcasts tagged with the package name and dispatches them by
     * type.
     */
    public class SyrevioUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (!StringUtils.isEmptyString(action)) {
                        if (action.equals(getPackageName() + ".action.DOWNLOAD")) {
                            String songId = intent.getStringExtra("id");
                            if (!StringUtils.isEmptyString(songId)) {
                                int typeDownload = intent.getIntExtra("t", -1);
                                // The t extra picks the callback: 82 done, 83 error, 84 prepare,
                                // 81 percent. Any other value, including the -1 default for a
                                // missing extra, is ignored.
                                if (typeDownload == 82) {
                                    if (mDownloadListener != null) {
                                        mDownloadListener.onDownloadDone(songId);
                                    }
                                } else if (typeDownload == 83) {
                                    if (mDownloadListener != null) {
                                        mDownloadListener.onDownloadError(songId);
                                    }
                                } else if (typeDownload == 84) {
                                    if (mDownloadListener != null) {
                                        mDownloadListener.onDownloadPrepaire(songId);
                                    }
                                } else if (typeDownload == 81) {
                                    // Progress arrives as a string under bo. A missing or
                                    // non-numeric value throws, the catch logs it, and that update
                                    // is skipped.
                                    int percent = Integer.parseInt(intent.getStringExtra("bo"));
                                    if (mDownloadListener != null) {
                                        mDownloadListener.onDownloadPercent(songId, percent);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a timer that fires at once and then every minute on an IO thread. Clearing the
     * composite first means a repeat call replaces the old timer instead of running two. Example:
     * a first tick with no saved token only asks TotalDataManager for one; a tick a minute later,
     * once a token is saved, runs checkSomethingInBg.
     */
    public void autoConnectHDD() {
        DBLog.e(TAG, "autoConnectHDD");
        disposables.clear();
        disposables.add(Observable.interval(0, 1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long value) {
                        DBLog.e(TAG, "autoConnectHDD ---> onNext");

                        // The token is re-read on every tick, so a token saved by an earlier
                        // tick's request is picked up on the next one.
                        String token = SettingManager.getToken(getApplicationContext());

                        if (StringUtils.isEmptyString(token)) {
                            mTotalDataMng.getToken(DBFragmentActivity.this.getApplicationContext(), null);
                        } else {
                            checkSomethingInBg();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e(TAG, "autoConnectHDD ---> onError");
                    }

                    @Override
                    public void onComplete() {
                        DBLog.e(TAG, "autoConnectHDD ---> onComplete");

                    }
                }));
    }

    /**
     * True once ten background checks have passed without the counter being reset.
     */
    public boolean isTimeout() {
        return timeOut >= 10;
    }

    /**
     * Resets the counter and dismisses both dialogs only once the timeout has been reached; below
     * 10 it does nothing.
     */
    public void cancelTimeOut() {
        if (timeOut >= 10) {
            timeOut = 0;
            dismissProgressDialog();
        }
    }

    /**
     * Linear search of REMOVE_GENRE_IDS; true means the genre id is in the list of genres not to
     * display.
     */
    public boolean isNoNeedDisplayGenres(int genreId) {
        try {
            int size = REMOVE_GENRE_IDS.length;
            for (int i = 0; i < size; i++) {
                if (REMOVE_GENRE_IDS[i] == genreId) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs on the timer's IO thread and does nothing unless a main directory is saved. Each call
     * raises timeOut; once it would pass 10 it is held at 10 and DBListExcuteAction is torn down.
     * Example: after ten calls timeOut is 10 and isTimeout turns true; call eleven raises it to
     * 11, clamps it back and runs the teardown, which then repeats every minute until
     * cancelTimeOut resets the count.
     */
    private void checkSomethingInBg() {
        String path = SettingManager.getMainDirectory(this);
        if (!StringUtils.isEmptyString(path)) {
            timeOut++;
            if (timeOut > 10) {
                timeOut = 10;
                DBListExcuteAction.getInstance().onDestroy();
            }

            if (ApplicationUtils.isOnline(this)) {
                ApplicationUtils.testConnectToUrl("api.vendor.example");
                isGoodNetwork = true;
                if (isGoodNetwork) {
                    if (isFirstTimeCheckPing) {
                        isFirstTimeCheckPing = false;
                        isStorageFull = mTotalDataMng.isStorageFull(this);
                    }

                    // Counted only on online ticks, so offline minutes do not bring the settings
                    // refresh closer.
                    timeCheckGetDevices++;

                    SyrevioNetUtils.pingDevice(this, ApplicationUtils.getSerialNumber(), isStorageFull);

                    // Example: online ticks one to four only ping; tick five also resets the
                    // counter and refreshes settings with the device serial.
                    if (timeCheckGetDevices == 5) {
                        timeCheckGetDevices = 0;
                        getSettingV2(ApplicationUtils.getSerialNumber());
                    }
                }
            } else {
                // Offline ticks skip the ping, but the counter and the marker read below still
                // run.
                isGoodNetwork = false;
            }

            // Read the marker file to keep the HDD awake
            File file = new File(path);
            // Reads the first 1024 bytes of HDDChecking.dat in the main directory and discards
            // them. A missing file, or one shorter than 1024 bytes, throws and is logged.
            if (file.exists() && file.isDirectory()) {
                try {
                    final File autoConnectHDD = new File(file, "HDDChecking.dat");
                    RandomAccessFile f = new RandomAccessFile(autoConnectHDD, "r");
                    byte[] b = new byte[1024];
                    f.readFully(b);
                    f.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns free space for the main directory in the unit StorageUtils reports, or 0 when no
     * directory is saved or it does not exist; a 0 result stops the auto-delete loop.
     */
    public long checkTotalSpaceHDD() {
        String path = SettingManager.getMainDirectory(this);
        if (!StringUtils.isEmptyString(path)) {
            File file = new File(path);
            if (file.exists()) {
                return StorageUtils.getTotalFreeSpace(StorageUtils.getSizeStorage(path));
            }
        }

        return 0;
    }

    /**
     * Fetches up to 150 of the newest documents for the given page, casts each one to SongObject
     * and passes the list to startDelete. Every document returned must be a SongObject, or the
     * cast throws on the calling thread.
     */
    public void startAutoDelete(int page) {
        ArrayList<SyrevioDataObject> docs = mTotalDataMng.getCouchBaseManager().getNewestDatas(-1, page, 150);
        ArrayList<SongObject> listSongs = new ArrayList<SongObject>();
        DBLog.e(TAG, "startAutoDelete " + docs.size() + " page : " + page);
        for (SyrevioDataObject doc : docs) {
            listSongs.add((SongObject) doc);
        }
        startDelete(listSongs);
    }

    /**
     * Deletes on a background executor, one song at a time in list order, and then decides whether
     * to fetch another page. A null list does nothing; an empty list ends the loop.
     */
    public void startDelete(final ArrayList<SongObject> listSong) {
        if (listSong != null) {
            try {
                DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (SongObject songObject : listSong) {
                            // The type is looked up for each song before deleteSongObject is
                            // called with it.
                            int resultType = mTotalDataMng.getTypeSongData(songObject);
                            boolean result = deleteSongObject(DBFragmentActivity.this, songObject, mTotalDataMng.getCouchBaseManager(), resultType);
                            DBLog.e(TAG, " Delete list song. " + result + " id: " + songObject.getId());
                        }
                        // The loop continues one page at a time, 150 songs each, while a page
                        // holds songs and free space stays above 5120 in the unit StorageUtils
                        // reports; page is incremented
                        // on the UI thread before the next batch.
                        if (!listSong.isEmpty() && checkTotalSpaceHDD() > 5120L) {
                            // Example: after a page of 150 with 6000 free, page moves from 2 to 3
                            // and the next batch is fetched. With exactly 5120 free the loop
                            // stops, because the test is strictly greater.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    page++;
                                    startAutoDelete(page);
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean deleteSongObject(Context activity, SongObject data, CouchBaseManager controller, int resultType) {
        boolean result = false;
        try {
            final String path = mTotalDataMng.checkSongDBvsSongFile(activity, data);
            DBLog.d(TAG, "=========> Path = " + path);
            // Khong xoa duoc file

            if (!deleteSongFile(path)) {
                result = controller.deleteDocumentWithoutQuery(data);
                DBLog.d(TAG, "=========> Delete song ==========> Delete song = " + data.getFullName() + "\n=========> result = " + result);

                // If can't delete video, we check if we can delete image thumbnail
                deleteSongFile(data.getLinkImg(SettingManager.getMainDirectory(activity)).replace("file://", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns true when the file was deleted, did not exist, or the path is empty. A path starting
     * with http is never touched and returns false, as do a failed delete and any exception.
     */
    public boolean deleteSongFile(String path) {
        boolean result = false;
        try {
            if (!StringUtils.isEmptyString(path)) {
                // Remote links are skipped, so only local files are deleted here.
                if (!path.startsWith("http")) {
                    File file = new File(path);
                    if (file.exists()) {
                        result = file.delete();
                    } else {
                        result = true;
                    }

                    DBLog.e(TAG, "deleteSongFile: path = " + path + "\nisDeleteFile = " + String.valueOf(result));
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends the current Unix time in whole seconds as the first argument; for example, a clock
     * reading of 123456789 ms sends 123456. On the main thread the image download domain is saved
     * only when the reply includes download settings; errors are only logged.
     */
    public void getPreLink() {
        String uri = System.currentTimeMillis() / 1000L + "";
        SyrevioNetUtils.getPreLink(uri, ApplicationUtils.getSerialNumber(), "family")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PreLink>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e("dev", "onSubscribe + " + "PreLink");
                    }

                    @Override
                    public void onNext(PreLink value) {
                        if (value.getSettingDownload() != null) {
                            String domain = value.getSettingDownload().getDownloadImage();
                            SettingManager.setDomainImage(domain);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e("dev", "onError + " + "getSettingv2" + " : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Fetches server settings using the saved token and the given serial, then, on the main
     * thread, stores the data object in TotalDataManager and copies its sections into
     * SettingManager. A reply without data changes nothing, and each missing section is skipped,
     * so the values it would set keep their previous stored values.
     */
    public void getSettingV2(String certify) {
        String token = SettingManager.getToken(getApplicationContext());
        SyrevioNetUtils.getSettingsV2(token, certify)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<SettingObjectV2>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e(TAG, "onSubscribe + " + "getSettingv2");

                    }

                    @Override
                    public void onNext(BaseResponse<SettingObjectV2> value) {

                        // The whole response is serialised with Gson only for the log line.
                        String json = new Gson().toJson(value);
                        DBLog.e(TAG, "getSetting2: onNext  " + json);
                        if (value.getData() == null) {
                            return;
                        }
                        mTotalDataMng.setServerSettingObject(value.getData());
                        SettingAdsObject settingAdsObject = value.getData().getSettingAdsObject();

                        // The ads enable flag and volume are always saved; the next-song count and
                        // the banner, idle and SoundCloud sub-settings are written only when
                        // enable is 1, so turning ads off keeps the last stored sub-values.
                        if (settingAdsObject != null) {
                            SettingManager.setAllowAds(DBFragmentActivity.this.getApplicationContext(), value.getData().getSettingAdsObject().getEnable() == 1);
                            SettingManager.setVolumeAds(DBFragmentActivity.this.getApplicationContext(), value.getData().getSettingAdsObject().getVol());

                            if (value.getData().getSettingAdsObject().getEnable() == 1) {
                                if (value.getData().getSettingAdsObject().getAsd_next() != null) {
                                    SettingManager.setCountNextSong(DBFragmentActivity.this.getApplicationContext(), value.getData().getSettingAdsObject().getAsd_next().getCountnextsong());
                                }
                                if (value.getData().getSettingAdsObject().getBannerAds() != null) {

                                    DBLog.e(TAG, "onSubscribe + " + "getSettingv2" + value.getData().getSettingAdsObject().getBannerAds().getEnable() + "__second: " + value.getData().getSettingAdsObject().getBannerAds().getSecond());
                                    SettingManager.setEnableAdsBanner(DBFragmentActivity.this.getApplicationContext(), value.getData().getSettingAdsObject().getBannerAds().getEnable() == 1);
                                    SettingManager.setSecondSongBanner(DBFragmentActivity.this.getApplicationContext(), value.getData().getSettingAdsObject().getBannerAds().getSecond());
                                }
                                if (value.getData().getSettingAdsObject().getAds_idle() != null) {
                                    DBLog.e(TAG, "onSubscribe + " + "getSettingv2" + value.getData().getSettingAdsObject().getAds_idle().getEnable() + "__Duration: " + value.getData().getSettingAdsObject().getAds_idle().getDuration());
                                    SettingManager.setEnableAdsIdle(DBFragmentActivity.this.getApplicationContext(), value.getData().getSettingAdsObject().getAds_idle().getEnable() == 1);
                                    SettingManager.setDurationAdsIdle(DBFragmentActivity.this.getApplicationContext(), value.getData().getSettingAdsObject().getAds_idle().getDuration());
                                }
                                if (value.getData().getSettingAdsObject().getSoundCloudAdsSetting() != null) {
                                    DBLog.e(TAG, "onSubscribe + " + "getSettingv2 add_fullScreen: " + value.getData().getSettingAdsObject().getSoundCloudAdsSetting().getEnable() + "__Duration: " + value.getData().getSettingAdsObject().getSoundCloudAdsSetting().getDuration());
                                    SettingManager.setEnableAdsSongSoundCloud(DBFragmentActivity.this.getApplicationContext(), value.getData().getSettingAdsObject().getSoundCloudAdsSetting().getEnable() == 1);
                                    SettingManager.setDurationAdsSoundCloud(DBFragmentActivity.this.getApplicationContext(), value.getData().getSettingAdsObject().getSoundCloudAdsSetting().getDuration());
                                }
                            }
                        }

                        // The YouTube enable flag is always saved; safe search, stream link,
                        // server and player flags update only while it is 1.
                        if (value.getData().getYoutube() != null) {
                            SettingManager.setAllowYoutube(DBFragmentActivity.this.getApplicationContext(), value.getData().getYoutube().getEnable() == 1);
                            if (value.getData().getYoutube().getEnable() == 1) {
                                SettingManager.setSafeSearch(DBFragmentActivity.this.getApplicationContext(), value.getData().getYoutube().getSafe_search());
                                SettingManager.setEnableGetLinkStreamYoutube(DBFragmentActivity.this.getApplicationContext(), value.getData().getYoutube().getApp_enable() == 1);
                                SettingManager.setEnableServerSyrevioYoutube(DBFragmentActivity.this.getApplicationContext(), value.getData().getYoutube().getServer_enable() == 1);
                                SettingManager.setShowYoutubeApp(DBFragmentActivity.this.getApplicationContext(), value.getData().getYoutube().isPlayer() == 1);
                            }

                        }

                        if (value.getData().getSoundCloudSettings() != null) {
                            SettingManager.setAllowSoundCloud(DBFragmentActivity.this.getApplicationContext(), value.getData().getSoundCloudSettings().getEnable() == 1);
                        }

                        // The online assistant flag and its three speed timings are all written
                        // whenever this section is present, whatever its enable value.
                        if (value.getData().getKaiObject() != null) {
                            SettingManager.setUseAssistantOnline(DBFragmentActivity.this.getApplicationContext(), value.getData().getKaiObject().getEnable() == 1);
                            SettingManager.setTimeSpeedComplete(DBFragmentActivity.this.getApplicationContext(), value.getData().getKaiObject().getSpeed_complete());
                            SettingManager.setTimeSpeedMinimum(DBFragmentActivity.this.getApplicationContext(), value.getData().getKaiObject().getSpeed_minimum());
                            SettingManager.setTimeSpeedPossibly(DBFragmentActivity.this.getApplicationContext(), value.getData().getKaiObject().getSpeed_possibly());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e(TAG, "onError + " + "getSettingv2" + " : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Case-insensitive prefix test against each entry of LIST_PREFIX_LICENSE, lower-cased with the
     * US locale so the result does not depend on the device language. Example: serial ab123
     * matches an entry AB. An empty serial, no match or an exception returns false.
     */
    public boolean isCorrectPrefixForSerial(String serialNumber) {
        try {
            boolean isValidSerial = false;
            if (!StringUtils.isEmptyString(serialNumber)) {
                int length = LIST_PREFIX_LICENSE.length;
                for (int i = 0; i < length; i++) {
                    if (serialNumber.toLowerCase(Locale.US).startsWith(LIST_PREFIX_LICENSE[i].toLowerCase(Locale.US))) {
                        isValidSerial = true;
                        break;
                    }
                }
            }

            if (isValidSerial) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * True only when a song is set as playing and reports itself as online.
     */
    public boolean isPlayingOnline() {
        SongObject currentSong = mTotalDataMng.getPlaySong();
        return currentSong != null && currentSong.isOnline();
    }

    /**
     * Returns false in this class, so Back reaches the keyboard listener unless a subclass
     * overrides this.
     */
    public boolean isChecking() {
        return false;
    }

}
