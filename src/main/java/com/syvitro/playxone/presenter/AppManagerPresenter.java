/*
 * Builds and binds fixed-size, focusable Leanback cards for a list of apps, each showing an app
 * name and that app's launcher icon. onCreateViewHolder inflates and sizes a card, then routes two
 * events into focus(): the card's own selection callback only repaints the background, while a
 * click also pushes the selected state onto the card. onBindViewHolder fills the name and resolves
 * the icon from the package named in the object's URI, with a default drawable as fallback. The
 * typeface passed to the constructor is applied to each holder's title when the holder is built.
 */
package com.syvitro.playxone.presenter;

import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBCardView;

public class AppManagerPresenter extends Presenter {
    public static final String TAG = AppManagerPresenter.class.getSimpleName();
    private Typeface mTypeface;
    private DBFragmentActivity mContext;
    private int mWidth;
    private int mHeight;

    public AppManagerPresenter(DBFragmentActivity context, Typeface typeface) {
        mContext = context;
        mTypeface = typeface;
        // Card size is read once in pixels and reused for every card's layout params and pivot.
        mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.width_app_manager);
        mHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.height_app_manager);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null parent drops the XML root's layout attributes, which is why
        // explicit layout params are set on the next line.
        DBCardView cardView = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_app_manager, null);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        // Pivot at the card's centre so scale changes grow from the middle; for a 200x120 card the
        // pivot is (100, 60), and odd sizes round down through integer division.
        cardView.setPivotX(mWidth / 2);
        cardView.setPivotY(mHeight / 2);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        final AppHolder mHolder = new AppHolder(cardView);
        // Selection reported by the card only repaints the background (isFocus is false), so the
        // card's selected state is not written back from inside its own callback.
        cardView.setOnSelectedListener(new DBCardView.OnSelectedListener() {
            @Override
            public void onSelectView(boolean isSelected) {
                focus(mHolder, isSelected, false);
            }
        });
        // Each new card starts unselected with the inactive background.
        focus(mHolder, false, true);
        // Presenter.setOnClickListener attaches to the holder's view; a click forces the card
        // selected and shows the active background.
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

        // set name
        mHolder.mTvNameApp.setText(appObject.getName());

        // set image
        String uriPath = appObject.getUri();
        DBLog.e(TAG, TAG + "==========>uri: " + uriPath);
        // Cancels any Glide load still pending on this recycled view, so an icon from an earlier
        // bound app cannot land after the new one.
        Glide.with(mContext).clear(mHolder.mImgSmall);
        if (!StringUtils.isEmptyString(uriPath)) {
            try {
                uriPath = uriPath.replaceAll("apps://", "");
                Uri path = Uri.parse("android.resource://" + uriPath + "/" + mContext.getPackageManager().getApplicationInfo(uriPath, 0).icon);
                Glide.with(mContext).load(path).placeholder(R.drawable.ic_app_default_small).into(
                        mHolder.mImgSmall);
            } catch (Exception e) {
                e.printStackTrace();
                // On any lookup or parse failure the default small icon is loaded through Glide
                // instead.
                Glide.with(mContext).load(R.drawable.ic_app_default_small)
                        .into(mHolder.mImgSmall);
            }
        } else {
            // With no URI the default icon is set directly, without Glide.
            mHolder.mImgSmall.setImageResource(R.drawable.ic_app_default_small);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    /**
     * isSelected picks the active or home background; isFocus decides whether the card's selected
     * state is also set, which the selection callback skips.
     */
    private void focus(AppHolder mHolder, boolean isSelected, boolean isFocus) {
        DBCardView cardView = (DBCardView) mHolder.view;
        if (isFocus) {
            cardView.setSelected(isSelected);
        }
        mHolder.mRootLayout.setBackgroundResource(isSelected ? R.drawable.background_app_active : R.drawable.background_app_home);
    }

    public class AppHolder extends ViewHolder {
        public ImageView mImgSmall;
        public TextView mTvNameApp;
        public LinearLayout mRootLayout;

        public AppHolder(View view) {
            super(view);
            mImgSmall = view.findViewById(R.id.img_small);
            mTvNameApp = view.findViewById(R.id.tv_title_app);
            mTvNameApp.setTypeface(mTypeface);
            // A TextView only scrolls marquee text while selected, so selecting it once keeps a
            // long name scrolling whenever the layout uses marquee ellipsizing.
            mTvNameApp.setSelected(true);
            mRootLayout = view.findViewById(R.id.layout_root);
        }
    }
}
