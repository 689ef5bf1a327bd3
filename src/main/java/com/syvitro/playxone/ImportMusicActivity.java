/*
 * Runs a music import. A home fragment from the layout starts it by opening FileManagerActivity to
 * pick a folder, and the chosen path goes to a checking fragment tagged "TAG_IMPORT_CHECKING".
 * goToImport stores the current type before launching request 1000. onActivityResult then passes
 * the returned "Data" path plus that stored type to the checking fragment. While the checking
 * fragment exists Enter is ignored, and Back is ignored while it is loading.
 */
package com.syvitro.playxone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.syvitro.playxone.fragment.FragmentImportChecking;
import com.syvitro.playxone.fragment.FragmentImportHome;
import com.syvitro.theme.listener.IDBKeyboardListener;

public class ImportMusicActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public static final String TAG = ImportMusicActivity.class.getSimpleName();
    private TextView mTvHeader;
    private FragmentImportHome mFragmentImportHome;
    private int mCurrentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_data);
        setDbKeyboardListener(this);
        mTvHeader = findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mTypefaceLight);
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);

        createArrayFragment();

        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mFragmentImportHome = (FragmentImportHome) fragmentManager.findFragmentById(R.id.fragment_import_home);
    }

    public void goToImport(int currentType, int type) {
        // Kept in a field because it must last until onActivityResult builds the checking
        // fragment's arguments.
        mCurrentType = currentType;
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("name", getString(R.string.title_select_folder));
        // Forwarded as "t"; FileManagerActivity shows its Select button only for 115.
        intent.putExtra("t", type);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the current wifi object held by mTotalDataMng when this screen is destroyed.
        mTotalDataMng.setCurrentWifiObject(null);
    }

    @Override
    public void onKeyEnter() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentImportChecking fragmentChecking = (FragmentImportChecking) fm.findFragmentByTag("TAG_IMPORT_CHECKING");
        if (fragmentChecking != null) {
            return;
        }
        mFragmentImportHome.onCheckImportEnter();
    }

    @Override
    public void onKeyBack() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentImportChecking fragmentChecking = (FragmentImportChecking) fm.findFragmentByTag("TAG_IMPORT_CHECKING");
        boolean isProcessByFragment = false;
        if (fragmentChecking != null) {
            if (fragmentChecking.isLoading()) {
                return;
            }
        }
        // The activity finishes only when backStack reports that it handled nothing.
        isProcessByFragment = backStack(null);

        if (!isProcessByFragment) {
            finish();
        }
    }

    @Override
    public void onKeyDelete() {

    }

    @Override
    public void onKeyDirection(int direction) {
        // Directions reach the home fragment only while it is visible and mListFragments is
        // non-null and empty.
        if (mFragmentImportHome != null && mFragmentImportHome.isVisible() && mListFragments != null && mListFragments.size() == 0) {
            mFragmentImportHome.onKeyDirection(direction);
        }
    }

    @Override
    public boolean onKeyOther(int keyCode) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            // A cancelled picker leaves the screen unchanged. Data is read only for RESULT_OK,
            // which FileManagerActivity sends with the path under "Data".
            if (resultCode == Activity.RESULT_OK) {
                String uriSelectedFolder = data.getStringExtra("Data");
                goToFragmentChecking(uriSelectedFolder);
            }
        }
    }

    private void goToFragmentChecking(String uriSelectedFolder) {
        Bundle bundle = new Bundle();
        bundle.putString("Data", uriSelectedFolder);
        bundle.putInt("t", mCurrentType);
        // Uses the same tag that onKeyEnter and onKeyBack look up to detect the checking step.
        goToFragment("TAG_IMPORT_CHECKING", R.id.layout_container, FragmentImportChecking.class.getName(), R.id.fragment_import_home, bundle);
    }
}
