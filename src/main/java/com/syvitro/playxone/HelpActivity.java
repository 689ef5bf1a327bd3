/*
 * Shows a pager of help pages, one FragmentHelpItem per entry of HELP_IMAGES_RESOURCE, each given
 * its index under "key_resouce". Opening the screen records through SettingManager that help has
 * been shown. Left/Right keys page through it, and Enter closes it only on the last page. Leaving
 * either finishes the screen or switches to KaraokeActivity, depending on "start_from". Page moves
 * are posted to a Handler and guarded by isNextItem, so only one is pending at a time.
 */
package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvitro.playxone.fragment.FragmentHelpItem;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragmentAdapter;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DirectionUtils;

import java.util.ArrayList;

public class HelpActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public static final String TAG = HelpActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private DBFragmentAdapter mPagerAdapter;
    private ArrayList<Fragment> mListFragments = new ArrayList<>();
    private Handler mHandler = new Handler();
    private int mType;
    /**
     * Set by onPageSelected, and true only while the last page is shown, so Enter works only
     * there.
     */
    private boolean isAllowToPressOk;
    private boolean isNextItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Intent intent = getIntent();

        if (intent != null) {
            // Stays -1 without the extra, so backToHome takes the KaraokeActivity path.
            mType = intent.getIntExtra("start_from", -1);
        }
        mViewPager = findViewById(R.id.view_pager);
        SettingManager.setShowHelp(this, true);
        setDbKeyboardListener(this);
        setUpFragment();
    }

    public void setUpFragment() {
        int size = HELP_IMAGES_RESOURCE.length;
        DBLog.e(TAG, "size: " + size);
        for (int index = 0; index < size; index++) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_resouce", index);
            Fragment fragment = Fragment.instantiate(this, FragmentHelpItem.class.getName(), bundle);
            mListFragments.add(fragment);
        }
        mPagerAdapter = new DBFragmentAdapter(getSupportFragmentManager(), mListFragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == mListFragments.size() - 1) {
                    isAllowToPressOk = true;
                } else {
                    isAllowToPressOk = false;
                }
                // A selected page also clears isNextItem, so the next key press can post another
                // move.
                isNextItem = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
    }


    protected void onDestroy() {
        super.onDestroy();
        // Drops any page move still queued, so it cannot run after the pager is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mListFragments != null) {
            mListFragments.clear();
            mListFragments = null;
        }

    }

    public void backToHome() {
        // For start_from 71 or 56 the screen just finishes. Any other value, including the -1
        // default, opens KaraokeActivity with a slide animation.
        if (mType == 71 || mType == 56){
            finish();
        }else{
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(this, KaraokeActivity.class));
        }
    }

    @Override
    public void onKeyEnter() {
        if (isAllowToPressOk) {
            backToHome();
        }
    }

    @Override
    public void onKeyBack() {
        backToHome();
    }

    @Override
    public void onKeyDelete() {

    }

    // keyCode: 16 moves left, 17 moves right
    @Override
    public void onKeyDirection(int keyCode) {
        if (keyCode == 16) {
            // Left on the first page computes -1 and does nothing.
            int position = mViewPager.getCurrentItem() - 1;
            if (position >= 0) {
                goToPage(position);
            }
        } else if (keyCode == 17) {
            int position = mViewPager.getCurrentItem() + 1;
            // Right past the end asks for the last page and leaves the screen. For example, from
            // the last of 4 pages, index 3 gives 4. So Right on the last page acts like Enter.
            if (position >= mListFragments.size()) {
                goToPage(mListFragments.size() - 1);
                backToHome();
            } else {
                goToPage(position);
            }
        }
    }

    private void goToPage(final int currentItem) {
        // isNextItem blocks further page moves until the posted one runs, so repeated key presses
        // don't queue moves. The move runs on the next pass of the main loop.
        if (!isNextItem) {
            isNextItem = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(currentItem, true);
                    isNextItem = false;
                }
            });
        }
    }

    @Override
    public boolean onKeyOther(int keyCode) {
        return false;
    }
}
