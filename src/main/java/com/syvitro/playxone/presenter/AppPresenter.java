/*
 * Builds and binds focusable app cards in one of two modes: an app object with a nonzero drawable
 * resource id shows that image across the whole card, otherwise a custom layout shows the app's
 * name and its launcher icon looked up from the package in its URI. onCreateViewHolder sizes each
 * card and routes both the card's selection callback and clicks through focus(), which toggles the
 * title's selected state and the background drawable. Each bind ends by restoring the unselected
 * look, so a recycled holder never keeps the highlight of its earlier item.
 */
package com.syvitro.playxone.presenter;

import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBCardView;

public class AppPresenter extends Presenter {
    public static final String TAG = AppPresenter.class.getSimpleName();
    private Typeface mTypeface;
    private DBFragmentActivity mContext;
    private int mWidth;
    private int mHeight;

    public AppPresenter(DBFragmentActivity context, Typeface typeface) {
        mContext = context;
        mTypeface = typeface;
        // Read once in pixels; used for the layout params and pivot of every card.
        mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.width_app);
        mHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.height_app);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A null parent drops the XML root's layout attributes, so explicit params are set right
        // after.
        DBCardView cardView = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_app, null);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        // Centre pivot, e.g. (100, 60) for a 200x120 card; integer division rounds odd sizes down.
        cardView.setPivotX(mWidth / 2);
        cardView.setPivotY(mHeight / 2);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        final AppHolder mHolder = new AppHolder(cardView);
        // Only repaints (isFocus false) so the card's selected state is not set again from within
        // its own callback.
        cardView.setOnSelectedListener(new DBCardView.OnSelectedListener() {
            @Override
            public void onSelectView(boolean isSelected) {
                focus(mHolder, isSelected, false);
            }
        });
        focus(mHolder, false, true);
        // A click forces the card selected and repaints it active.
        setOnClickListener(mHolder, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focus(mHolder, true, true);
            }
        });
        return mHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Object obj) {
        final AppHolder mHolder = (AppHolder) viewHolder;
        AppObject appObject = (AppObject) obj;

        int resId = appObject.getResId();
        // A resource id of 0 is treated as "no image", which selects the name-and-icon layout.
        if (resId != 0) {
            // set image
            mHolder.mImgFullApp.setVisibility(View.VISIBLE);
            mHolder.mImgFullApp.setImageResource(resId);
            // Each branch sets both views' visibility, so a recycled holder never shows the full
            // image and the custom layout together.
            mHolder.mCustomLayout.setVisibility(View.GONE);
        } else {
            mHolder.mImgFullApp.setVisibility(View.GONE);
            mHolder.mCustomLayout.setVisibility(View.VISIBLE);
            // set tv name
            mHolder.mTvNameApp.setText(appObject.getName());

            // set image
            String uriPath = appObject.getUri();
            // Cancels a pending Glide load on the recycled icon view so an older result cannot
            // replace this app's icon.
            Glide.with(mContext).clear(mHolder.mImgSmallApp);
            if (!StringUtils.isEmptyString(uriPath)) {
                try {
                    uriPath = uriPath.replaceAll("apps://", "");
                    // Points at the package's application icon resource; an uninstalled package
                    // makes getApplicationInfo throw, which falls to the default icon below.
                    Uri path = Uri.parse("android.resource://" + uriPath + "/" + mContext.getPackageManager().getApplicationInfo(uriPath, 0).icon);
                    Glide.with(mContext).load(path).placeholder(R.drawable.ic_app_default_small).into(
                            mHolder.mImgSmallApp);
                } catch (Exception e) {
                    mHolder.mImgSmallApp.setImageResource(R.drawable.ic_app_default_small);
                }
            } else {
                mHolder.mImgSmallApp.setImageResource(R.drawable.ic_app_default_small);
            }
        }
        // Resets the title and background to unselected without changing the card's own selected
        // state.
        focus(mHolder, false, false);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    private void focus(AppHolder mHolder, boolean isSelected, boolean isFocus) {
        DBCardView cardView = (DBCardView) mHolder.view;
        if (isFocus) {
            cardView.setSelected(isSelected);
        }
        // Title selection follows the card, so marquee scrolling, if the layout enables it, runs
        // only on the selected card.
        mHolder.mTvNameApp.setSelected(isSelected);
        mHolder.mRootLayout.setBackgroundResource(isSelected ? R.drawable.background_app_active : R.drawable.background_app_home);
    }

    public class AppHolder extends ViewHolder {
        public ImageView mImgFullApp;
        public ImageView mImgSmallApp;
        public TextView mTvNameApp;
        public RelativeLayout mRootLayout;
        public LinearLayout mCustomLayout;

        public AppHolder(View view) {
            super(view);
            mImgFullApp = view.findViewById(R.id.img_full);

            mImgSmallApp = view.findViewById(R.id.img_small);
            mTvNameApp = view.findViewById(R.id.tv_title_app);
            mTvNameApp.setTypeface(mTypeface);
            mRootLayout = view.findViewById(R.id.layout_root);

            mCustomLayout = view.findViewById(R.id.layout_customize_app);
        }
    }
}
