/*
 * Shows a static about screen: it applies the light or bold typeface to each label, fills in the
 * hotline and website text, and formats the app's version name and a fixed publish date into
 * string resources. Remote keys reach it through the keyboard listener registered in onCreate, and
 * only Back does anything, closing the screen.
 */
package com.syvitro.playxone;

import android.os.Bundle;
import android.widget.TextView;

import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.utils.ApplicationUtils;

public class AboutUsActivity extends DBFragmentActivity implements IDBKeyboardListener {

    public static final String TAG = AboutUsActivity.class.getSimpleName();
    private TextView mTvHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Registering this activity as the keyboard listener is what routes the onKey callbacks
        // below to it.
        setDbKeyboardListener(this);
        mTvHeader = (TextView) findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mTypefaceLight);

        ((TextView) findViewById(R.id.tv_enter)).setTypeface(mTypefaceLight);
        ((TextView) findViewById(R.id.tv_back)).setTypeface(mTypefaceLight);

        ((TextView) findViewById(R.id.tv_product_name)).setTypeface(mTypefaceBold);

        TextView tvHighlightInfo = (TextView) findViewById(R.id.tv_hotline);
        tvHighlightInfo.setTypeface(mTypefaceBold);
        tvHighlightInfo.setText("1900 0000");

        // The same local is reused for the website view, so the hotline label's typeface and text
        // must be set before it is reassigned.
        tvHighlightInfo = (TextView) findViewById(R.id.tv_website);
        tvHighlightInfo.setTypeface(mTypefaceBold);
        tvHighlightInfo.setText("http://karaoke-vendor.example/");

        ((TextView) findViewById(R.id.tv_title_hotline)).setTypeface(mTypefaceLight);
        ((TextView) findViewById(R.id.tv_title_website)).setTypeface(mTypefaceLight);
        ((TextView) findViewById(R.id.tv_info_support)).setTypeface(mTypefaceLight);

        // The version name is inserted into the format_version resource string through
        // String.format, so that resource must hold a matching placeholder.
        String version = String.format(getString(R.string.format_version),
                ApplicationUtils.getVersionName(this));

        TextView tvVersionName = (TextView) findViewById(R.id.tv_version_name);
        tvVersionName.setTypeface(mTypefaceLight);
        tvVersionName.setText(version);

        // Unlike the version, the publish date is a constant in code rather than read from the
        // installed package.
        String publishDate = String.format(getString(R.string.format_date_publish),
                "11/04/2023");

        TextView tvDatePublish = (TextView) findViewById(R.id.tv_date_publish);
        tvDatePublish.setTypeface(mTypefaceLight);
        tvDatePublish.setText(publishDate);
    }

    public void backToHome() {
        finish();
    }

    @Override
    public void onKeyBack() {
        backToHome();
    }

    /**
     * Direction, delete and enter keys have no effect on this screen, and onKeyOther returns false
     * for every other key.
     */
    @Override
    public void onKeyDirection(int directionKey) {

    }

    @Override
    public void onKeyDelete() {

    }

    @Override
    public void onKeyEnter() {

    }

    @Override
    public boolean onKeyOther(int keyCode) {
        return false;
    }
}
