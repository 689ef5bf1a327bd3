/*
 * Builds the settings home screen as a leanback browse grid of four rows: device, other settings,
 * song data and personal. It also routes clicks on the grid's tiles to the matching screen or
 * update check. Each tile is a SystemSettingObject built from parallel id, string and drawable
 * arrays, shown by a SystemSettingPresenter and given this fragment as its callback.
 * onActivityCreated fills the string arrays, creates the top-level row adapter and then appends
 * the rows in display order. onClick switches on the tile id, then either starts an activity
 * through DirectionUtils or calls a check method on the host SettingActivity.
 */
package com.syvitro.playxone.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.syvitro.playxone.AboutUsActivity;
import com.syvitro.playxone.CheckUpdateActivity;
import com.syvitro.playxone.CheckWarrantyActivity;
import com.syvitro.playxone.DeleteActivity;
import com.syvitro.playxone.EditDeviceNameActivity;
import com.syvitro.playxone.ImportMusicActivity;
import com.syvitro.playxone.LanguageSettingActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.SettingActivity;
import com.syvitro.playxone.SettingAutoNextActivity;
import com.syvitro.playxone.SettingOnOffHotspotActivity;
import com.syvitro.playxone.SettingScoreActivity;
import com.syvitro.playxone.StorageActivity;
import com.syvitro.playxone.UserRegisterActivity;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.SystemSettingObject;
import com.syvitro.playxone.presenter.SystemSettingPresenter;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;

public class FragmentSettingHome extends BrowseFragment implements ISyrevioConstants, SettingActivity.ISettingCallback {

    public static final String TAG = FragmentSettingHome.class.getSimpleName();

    /**
     * Tile ids for the device row. Index i lines up with RES_DEVICE_IMGS[i] and
     * RES_DEVICE_STRS[i]. setUpSettingDevice loops over RES_DEVICE_IMGS.length, so all three
     * arrays must keep the same length (eight now). Each id also needs a case in onClick, or it
     * falls to the default and nothing happens.
     */
    private static final int[] RES_DEVICE_IDS = {
            85,
            86,
            87,
            88,
            89,
            103,
            102,
            104
    };

    /**
     * Drawables for the device tiles, in id order. The update tile and the three tiles after
     * about-us all use ic_setting_system_update.
     */
    private static final int[] RES_DEVICE_IMGS = {
            R.drawable.ic_setting_devicename,
            R.drawable.ic_setting_checkwarranty,
            R.drawable.ic_hdd,
            R.drawable.ic_setting_system_update,
            R.drawable.ic_about_us,
            R.drawable.ic_setting_system_update,
            R.drawable.ic_setting_system_update,
            R.drawable.ic_setting_system_update
    };

    /**
     * Ids for the other-settings row, in step with RES_OTHER_IMGS and RES_OTHER_STRS. That row's
     * loop is bounded by RES_OTHER_STRS.length, so these arrays must be at least as long (four
     * each now).
     */
    private static final int[] RES_OTHER_IDS = {96, 97, 131, 99};
    private static final int[] RES_OTHER_IMGS = {R.drawable.ic_setting_score, R.drawable.ic_setting_language,
            R.drawable.ic_setting_auto_next, R.drawable.ic_setting_hotspot};

    /**
     * Song-data row arrays, read at the same index. setUpSongData loops over RES_DATA_IMGS.length,
     * so the id and string arrays must be at least that long.
     */
    private static final int[] RES_DATA_IDS = {100, 101};
    private static final int[] RES_DATA_STRS = {R.string.title_import_data, R.string.title_delete_song};
    private static final int[] RES_DATA_IMGS = {R.drawable.ic_setting_import_data, R.drawable.ic_setting_song_delete};

    private ListRowPresenter mListRowsPresenter;
    /**
     * Top-level adapter holding one ListRow per section; rows appear on screen in the order they
     * are added.
     */
    private ArrayObjectAdapter mRowsAdapter;

    private ArrayObjectAdapter deviceAdapter;
    private ArrayObjectAdapter otherAdapter;
    private ArrayObjectAdapter personalAdapter;

    /**
     * Collects every tile added to any row, in the order added; onDestroy empties it and sets it
     * to null.
     */
    private ArrayList<SystemSettingObject> listSettingObjects = new ArrayList<>();

    /**
     * Host activity, cast once in onActivityCreated. It supplies the typeface for each row's
     * presenter and the check methods that onClick calls.
     */
    private SettingActivity mContext;
    /**
     * String resource ids for the device and other rows. They are filled in onActivityCreated,
     * before the row setup methods read them.
     */
    private int[] RES_DEVICE_STRS, RES_OTHER_STRS;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment must be hosted by a SettingActivity; any other host throws
        // ClassCastException here.
        mContext = (SettingActivity) getActivity();

        // Eight titles matching RES_DEVICE_IDS by position. For example, index 2 pairs id 87 with
        // R.string.title_storage and R.drawable.ic_hdd.
        RES_DEVICE_STRS = new int[]{R.string.title_device_name,
                R.string.title_check_warranty,
                R.string.title_storage,
                R.string.title_check_update, R.string.title_about_us,
                R.string.check_update_youtube,
                R.string.check_update_fpt,
                R.string.check_update_google
        };
        RES_OTHER_STRS = new int[]{R.string.title_score, R.string.title_language, R.string.title_auto_next, R.string.title_hotspot};

        // setupUIElements must run first because it creates mRowsAdapter, which each setUp method
        // appends to. The four calls below then fix the on-screen row order: device, other, song
        // data, personal.
        setupUIElements();

        setUpSettingDevice();
        setUpOtherSetting();
        setUpSongData();
        setUpPersonal();
    }

    private void setupUIElements() {
        setTitle(getString(R.string.title_settings));

        // Only the rows pane is shown, with no side list of headers.
        setHeadersState(HEADERS_DISABLED);

        // A single ListRowPresenter, with shadows on, presents every row held by mRowsAdapter.
        mListRowsPresenter = new ListRowPresenter();
        mListRowsPresenter.setShadowEnabled(true);
        mRowsAdapter = new ArrayObjectAdapter(mListRowsPresenter);

        // Clicks on anything other than a SystemSettingObject are ignored. A setting tile runs its
        // own implementCallBack, with this fragment registered as its callback.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof SystemSettingObject) {
                    ((SystemSettingObject) item).implementCallBack();
                }
            }
        });

        // mRowsAdapter is still empty here; the rows that the setUp methods add afterwards appear
        // through the adapter's change notifications.
        setAdapter(mRowsAdapter);
    }

    // region setup UI
    private void setUpSettingDevice() {
        HeaderItem headerItem = new HeaderItem(0, getString(R.string.title_device));

        SystemSettingPresenter systemSettingPresenter = new SystemSettingPresenter(mContext, mContext.mTypefaceNormal);
        deviceAdapter = new ArrayObjectAdapter(systemSettingPresenter);

        // The loop bound comes from RES_DEVICE_IMGS, and the id and title are read at the same
        // index. For example, i = 0 gives id 85 with R.string.title_device_name.
        for (int i = 0; i < RES_DEVICE_IMGS.length; i++) {
            int id = RES_DEVICE_IDS[i];
            SystemSettingObject object = new SystemSettingObject(id, getString(RES_DEVICE_STRS[i]), RES_DEVICE_IMGS[i]);
            deviceAdapter.add(object);
            listSettingObjects.add(object);

            // Makes this fragment the tile's ISettingCallback, whose onClick dispatches on the
            // tile id.
            object.setCallback(this);
        }

        mRowsAdapter.add(new ListRow(headerItem, deviceAdapter));
    }

    private void setUpOtherSetting() {
        HeaderItem headerItem = new HeaderItem(0, getString(R.string.title_other_setting));

        SystemSettingPresenter systemSettingPresenter = new SystemSettingPresenter(mContext, mContext.mTypefaceNormal);
        otherAdapter = new ArrayObjectAdapter(systemSettingPresenter);

        // Bounded by RES_OTHER_STRS.length (four), so RES_OTHER_IDS and RES_OTHER_IMGS must be at
        // least that long. For example, i = 2 gives id 131, the auto-next tile.
        for (int i = 0; i < RES_OTHER_STRS.length; i++) {
            int id = RES_OTHER_IDS[i];
            SystemSettingObject object = new SystemSettingObject(id,
                    getString(RES_OTHER_STRS[i]), RES_OTHER_IMGS[i]);
            otherAdapter.add(object);
            listSettingObjects.add(object);

            object.setCallback(this);
        }

        mRowsAdapter.add(new ListRow(headerItem, otherAdapter));
    }

    private void setUpPersonal() {
        HeaderItem headerItem = new HeaderItem(0, getString(R.string.title_personal));

        SystemSettingPresenter systemSettingPresenter = new SystemSettingPresenter(mContext, mContext.mTypefaceNormal);
        personalAdapter = new ArrayObjectAdapter(systemSettingPresenter);

        // The single account tile is titled with the saved email, or with the login label when
        // none is stored. Because the title is fixed here, the label shows the login state as it
        // was when the fragment was created.
        String email = SettingManager.getEmail(mContext);
        if (StringUtils.isEmptyString(email)) {
            email = getString(R.string.title_login);
        }

        // Id 98 is written inline rather than taken from an array; onClick's case 98 opens
        // UserRegisterActivity.
        SystemSettingObject object = new SystemSettingObject(98,
                email, R.drawable.ic_setting_account);
        personalAdapter.add(object);
        listSettingObjects.add(object);
        mRowsAdapter.add(new ListRow(headerItem, personalAdapter));
        object.setCallback(this);
    }

    private void setUpSongData() {
        HeaderItem headerItemSongData = new HeaderItem(0, getString(R.string.title_songs_data));

        SystemSettingPresenter systemSettingPresenter = new SystemSettingPresenter(mContext, mContext.mTypefaceNormal);
        // This adapter is local rather than a field, so onDestroy does not clear it directly; only
        // the row holding it is removed when mRowsAdapter is cleared.
        ArrayObjectAdapter adapterSongData = new ArrayObjectAdapter(systemSettingPresenter);

        // For example, i = 1 gives id 101 with R.string.title_delete_song and the song-delete
        // icon, which onClick maps to DeleteActivity.
        for (int i = 0; i < RES_DATA_IMGS.length; i++) {
            SystemSettingObject object = new SystemSettingObject(RES_DATA_IDS[i],
                    getString(RES_DATA_STRS[i]), RES_DATA_IMGS[i]);
            adapterSongData.add(object);
            listSettingObjects.add(object);

            object.setCallback(this);
        }

        mRowsAdapter.add(new ListRow(headerItemSongData, adapterSongData));
    }

    // endregion
    @Override
    public void onDestroy() {
        // Each adapter is cleared and then nulled. listSettingObjects becomes null too, so the
        // setUp methods must not run again on this instance afterwards.
        super.onDestroy();
        if (deviceAdapter != null) {
            deviceAdapter.clear();
            deviceAdapter = null;
        }

        if (otherAdapter != null) {
            otherAdapter.clear();
            otherAdapter = null;
        }

        if (personalAdapter != null) {
            personalAdapter.clear();
            personalAdapter = null;
        }

        if (listSettingObjects != null) {
            listSettingObjects.clear();
            listSettingObjects = null;
        }

        if (mRowsAdapter != null) {
            mRowsAdapter.clear();
            mRowsAdapter = null;
        }
    }

    @Override
    public void onClick(SystemSettingObject object) {
        Intent intent;
        switch (object.getId()) {
            case 85:
                intent = new Intent(mContext, EditDeviceNameActivity.class);
                // Only the device-name screen gets the extra "t", set to 104, instead of
                // "start_from".
                intent.putExtra("t", 104);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
                break;
            case 86:
                intent = new Intent(mContext, CheckWarrantyActivity.class);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
                break;
            case 87:
                intent = new Intent(mContext, StorageActivity.class);
                // The storage, about, score, language, auto-next and account screens all receive
                // "start_from" = 71. The warranty, update, hotspot, import and delete screens get
                // no extra.
                intent.putExtra("start_from", 71);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
                break;
            case 88:
                intent = new Intent(mContext, CheckUpdateActivity.class);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
                break;
            case 89:
                intent = new Intent(mContext, AboutUsActivity.class);
                intent.putExtra("start_from", 71);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
                break;
            case 96:
                intent = new Intent(mContext, SettingScoreActivity.class);
                intent.putExtra("start_from", 71);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
                break;
            case 97:
                DBLog.e(TAG, "ID_SETTING_LANGUAGE");
                intent = new Intent(mContext, LanguageSettingActivity.class);
                intent.putExtra("start_from", 71);
                // Language and account (case 98) are the only launches that pass true as the
                // fourth changeActivity argument; every other launch passes false.
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);
                break;
            case 131:
                intent = new Intent(mContext, SettingAutoNextActivity.class);
                intent.putExtra("start_from", 71);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
                break;
            case 99:
                intent = new Intent(mContext, SettingOnOffHotspotActivity.class);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
                break;
            case 98:
                intent = new Intent(mContext, UserRegisterActivity.class);
                intent.putExtra("start_from", 71);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);
                break;
            case 100:
                intent = new Intent(mContext, ImportMusicActivity.class);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
                break;
            case 101:
                intent = new Intent(mContext, DeleteActivity.class);
                DirectionUtils.changeActivity(mContext,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
                break;
            case 103:
                // The null checks cover the case where onActivityCreated has not yet set mContext.
                if (mContext != null) {
                    mContext.checkDownloadAppYoutube();
                }
                // falls through to the Google check as well
            case 104:
                // Choosing id 104 directly skips the YouTube check and runs only
                // checkDownloadAppByID(104).
                if (mContext != null) {
                    mContext.checkDownloadAppByID(104);
                }
                break;
            // Id 102 runs checkUpdateAppFPT on the host and starts no activity from here.
            case 102:
                if (mContext != null) {
                    mContext.checkUpdateAppFPT();
                }
                break;
            default:
                break;
        }
    }
}
