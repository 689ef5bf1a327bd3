/*
 * Shows song rows in the selectable base adapter, with a focus animation. onBindViewHolder fills
 * in the title, the description (or an unknown label), and the cover image, then calls the base
 * bind. The base bind picks startAnimWhenFocus or startAnimLostFocus from the selected position.
 * Both hooks go through startCheckFocus, which animates the root layout's scale and alpha, so
 * moving the selection by key or click shrinks and dims the old row and restores the new one.
 */
package com.syvitro.playxone.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;

public class SongAdapter extends DBRecyclerViewAdapter<SongAdapter.SongHolder> implements ISyrevioConstants {

    public static final String TAG = SongAdapter.class.getSimpleName();
    /**
     * One interpolator is shared by every row animation.
     */
    protected AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private Typeface mTypefaceBold, mTypefaceLight;
    private OnSongItemClickListener onSongItemClickListener;
    private String mRootPath;
    /**
     * The same activity as the base class's mContext, kept here as a plain Context for inflation,
     * strings and Glide.
     */
    private Context mContext;

    public SongAdapter(DBFragmentActivity context, ArrayList<SyrevioDataObject> listObjects, Typeface tfBold, Typeface tfLight) {
        super(context, listObjects);
        mContext = context;
        mTypefaceBold = tfBold;
        mTypefaceLight = tfLight;
        mRootPath = SettingManager.getMainDirectory(context);
        DBLog.d(TAG, "==============>mRootPath=" + mRootPath);
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        // Every item must be a SongObject, or this cast throws.
        final SongObject mSongObject = (SongObject) mListObjects.get(position);
        holder.mTvNameSong.setText(mSongObject.getFullName());
        String description = mSongObject.getDescription();
        if (StringUtils.isEmptyString(description)) {
            description = mContext.getString(R.string.title_unknown);
        }
        holder.mTvSinger.setText(description);
        String imgUrl = mSongObject.getLinkImg(mRootPath);
        // Clears before both branches so a load pending from this holder's previous song cannot
        // overwrite the new image or the default.
        Glide.with(mContext).clear(holder.mImgSong);
        if (!StringUtils.isEmptyString(imgUrl)) {
            DBLog.e(TAG, TAG + "imgUrl====================> " + imgUrl);
            Glide.with(mContext).load(imgUrl).placeholder(R.drawable.song_default).into(holder.mImgSong);
        } else {
            holder.mImgSong.setImageResource(R.drawable.song_default);
        }
        // Must run after the views are filled, since it sets the row's selected state and starts
        // the focus or lost-focus animation; without it rows never animate.
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void startAnimWhenFocus(SongHolder songHolder, int position) {
        DBLog.d(TAG, "=============>focus position=" + position);
        startCheckFocus(songHolder.mRootLayout, true);
    }

    @Override
    protected void startAnimLostFocus(SongHolder songHolder, int position) {
        DBLog.d(TAG, "=============>unfocus position=" + position);
        startCheckFocus(songHolder.mRootLayout, false);

    }

    /**
     * Focused rows animate to scale 1 and alpha 1; unfocused rows go to scale 0.9 and alpha 0.5.
     * Each animation runs for 300 ms after a 100 ms delay. Because views are animated rather than
     * set directly, a rebound row eases into its new state.
     */
    private void startCheckFocus(View view, boolean isFocused) {
        float scale = 1f, alpha = 1f;
        if (!isFocused) {
            scale = 0.9f;
            alpha = 0.5f;
        }
        ViewPropertyAnimator animator = view.animate().scaleX(scale).scaleY(scale).alpha(alpha).setDuration(300).setInterpolator(mInterpolator);
        animator.setStartDelay(100);
        animator.start();
    }

    public void setOnSongItemClickListener(OnSongItemClickListener onSongItemClickListener) {
        this.onSongItemClickListener = onSongItemClickListener;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_song, parent, false);
        // The SongHolder constructor has already run findView, so these views exist here.
        SongHolder holder = new SongHolder(v);
        holder.mTvNameSong.setTypeface(mTypefaceBold);
        // Selected state lets marquee-ellipsized text scroll and is set once per holder.
        holder.mTvNameSong.setSelected(true);
        holder.mTvSinger.setTypeface(mTypefaceLight);
        holder.mTvSinger.setSelected(true);
        return holder;
    }


    /*
     * Provide a reference to the type of views that you are using
     */
    public class SongHolder extends DBRecyclerViewAdapter.ViewHolder {

        public TextView mTvNameSong;
        public TextView mTvSinger;
        public RelativeLayout mRootLayout;
        public ImageView mImgSong;

        /**
         * The view lookups happen in findView, which the base ViewHolder constructor calls.
         */
        public SongHolder(View v) {
            super(v);

        }

        /**
         * Runs during the base constructor, before any SongHolder field initializers, which is why
         * these fields have none.
         */
        @Override
        public void findView(View v) {
            mTvNameSong = (TextView) v.findViewById(R.id.tv_song);
            mTvSinger = (TextView) v.findViewById(R.id.tv_singer);
            mImgSong = (ImageView) v.findViewById(R.id.img_view);
            mRootLayout = (RelativeLayout) v.findViewById(R.id.layout_root);
        }
    }

    public interface OnSongItemClickListener {
        void playSong(SongObject songObject);
    }
}
