package com.syvitro.playxone;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One entry of the language list: its 1-based id, display name, language code (see
 * ISyrevioConstants.LANGUAGE_CODES) and country code, plus the views of its row. The indicator
 * view shows the selection.
 */
public class LanguageObject {
    private int id;
    private String name;
    private String lanCode;
    private String countryCode;
    /**
     * setIndicatorView does not apply this value. The indicator follows it from the next
     * setIsSelected call.
     */
    private boolean isSelected;
    private ImageView mIndicatorView;
    private TextView mTextView;
    private View mRootLayout;

    public LanguageObject(int id, String name, String lanCode, String countryCode) {
        this.id = id;
        this.name = name;
        this.lanCode = lanCode;
        this.countryCode = countryCode;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLanCode() {
        return lanCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Also shows or hides the indicator once the row has been built.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (mIndicatorView != null) {
            // GONE rather than INVISIBLE, so an unselected row keeps no space for the indicator.
            mIndicatorView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    public void setIndicatorView(ImageView indicatorView) {
        this.mIndicatorView = indicatorView;
    }

    public void setTexView(TextView textView) {
        this.mTextView = textView;
    }

    public void setRootlayout(View rootLayout) {
        this.mRootLayout = rootLayout;
    }

    public View getRootlayout() {
        return mRootLayout;
    }
}
