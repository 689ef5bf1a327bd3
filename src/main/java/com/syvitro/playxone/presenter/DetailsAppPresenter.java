/*
 * Fills a Leanback details description for an app: the name as title in the given typeface, a
 * formatted version string of the installed package as subtitle, and the package name as body. A
 * null object leaves the views unchanged.
 */
package com.syvitro.playxone.presenter;

import android.content.Context;
import android.graphics.Typeface;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.syvitro.playxone.R;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.theme.utils.ApplicationUtils;

public class DetailsAppPresenter extends AbstractDetailsDescriptionPresenter {
    public static final String TAG = DetailsAppPresenter.class.getSimpleName();
    private Context mContext;
    private Typeface mTypeface;

    public DetailsAppPresenter(Context context, Typeface typeface) {
        mContext = context;
        mTypeface = typeface;
    }

    @Override
    protected void onBindDescription(ViewHolder holder, Object obj) {
        AppObject appObject = (AppObject) obj;
        if (appObject != null) {
            holder.getTitle().setTypeface(mTypeface);
            holder.getTitle().setText(appObject.getName());

            // The version name is looked up by package through ApplicationUtils and inserted into
            // the format_version string resource.
            String version = String.format(mContext.getString(R.string.format_version), ApplicationUtils.getVersionNameWithPackage(mContext, appObject.getPackageName()));
            holder.getSubtitle().setText(version);
            holder.getBody().setText(appObject.getPackageName());
        }
    }
}
