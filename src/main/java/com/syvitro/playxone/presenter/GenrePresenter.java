/*
 * Builds fixed-size leanback cards that each show one genre image. Glide loads the image from the
 * app's bundled assets, using the language code read at construction. Cards are set up once in
 * onCreateViewHolder and refilled in onBindViewHolder, which also resets them to the inactive
 * background. Focus reports and clicks both go through focus(), which swaps the root layout's
 * background between the active and home drawables.
 */
package com.syvitro.playxone.presenter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBCardView;

public class GenrePresenter extends Presenter implements ISyrevioConstants {

    public final static String TAG = GenrePresenter.class.getSimpleName();

    private DBFragmentActivity mContext;

    private int mHeight;
    private int mWidth;
    private final String mLanguageCode;
    /**
     * The language code is read once into a final field, so images keep coming from that
     * language's folder for the life of this presenter.
     */
    public GenrePresenter(DBFragmentActivity context) {
        this.mContext = context;
        mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.width_app);
        mHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.height_app);

        mLanguageCode = SettingManager.getLanguageCode(context);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // With a null parent the XML root's layout params are dropped, so size is set explicitly,
        // and the pivot is centered for any scale applied to the card.
        DBCardView cardView = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_genre, null);

        cardView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        cardView.setPivotX(mWidth / 2);
        cardView.setPivotY(mHeight / 2);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        GenreHolder holder = new GenreHolder(cardView);

        // Focus reports from the card repaint only the background and do not write the card's
        // selected state.
        cardView.setOnSelectedListener(new DBCardView.OnSelectedListener() {
            @Override
            public void onSelectView(boolean forcus) {
                focus(holder, forcus, false);
            }
        });

        // New cards start unselected, with the home background.
        focus(holder, false, true);

        // A click marks the card selected and shows the active background.
        setOnClickListener(holder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focus(holder, true, true);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        GenreHolder holder = (GenreHolder) viewHolder;
        GenreObject obj = (GenreObject) item;

        // Genre image bundled in assets, per language: term/<language>/imgs/<id>.png
        String path = String.format("file:///android_asset/term/%1$s/imgs/%2$s", mLanguageCode, String.valueOf(obj.getId()) + ".png");

        if (!StringUtils.isEmptyString(path)) {
            Uri uri = Uri.parse(path);
            Glide.with(mContext).load(uri).placeholder(R.drawable.ic_genre_default).into(holder.mImgFullApp);
        } else {
            holder.mImgFullApp.setImageResource(R.drawable.ic_genre_default);
        }
        // Reset to the inactive background on every bind, so a reused card last shown as active
        // does not carry that look to a new genre.
        focus(holder, false, false);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    public class GenreHolder extends ViewHolder {

        public RelativeLayout mRootLayout;
        public ImageView mImgFullApp;

        public GenreHolder(View view) {
            super(view);
            mImgFullApp = (ImageView) view.findViewById(R.id.img_full);
            mRootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
        }
    }

    /**
     * When selected is true, the card's selected state is also set to forcus; the background
     * always follows forcus.
     */
    private void focus(GenreHolder holder, boolean forcus, boolean selected) {
        DBCardView view = (DBCardView) holder.view;
        if (selected)
            view.setSelected(forcus);

        int id = forcus ? R.drawable.background_app_active : R.drawable.background_app_home;
        holder.mRootLayout.setBackgroundResource(id);
    }
}
