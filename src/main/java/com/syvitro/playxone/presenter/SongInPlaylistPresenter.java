/*
 * Leanback presenter for songs and singers in a playlist row, using a small card whose inner panel
 * grows on focus. onCreateViewHolder inflates a fixed-size card and connects selection and clicks
 * to focus(). onBindViewHolder fills the name, singer, artwork, a clicked marker and a progress
 * bar, then paints the background for the card's current selected state. Because focus() runs
 * without the item, bind caches the online flag and download percent on the SongHolder, and
 * onUnbindViewHolder clears them. Loading placeholder items show only the loading panel.
 */
package com.syvitro.playxone.presenter;

import android.graphics.Typeface;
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
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBCardView;

import java.util.Locale;

public class SongInPlaylistPresenter extends Presenter {
    public static final String TAG = SongInPlaylistPresenter.class.getSimpleName();

    /**
     * Activity used for inflation, strings and Glide, and whose mTotalDataMng decides each song's
     * artwork type.
     */
    private DBFragmentActivity mContext;
    private Typeface mTypefaceBold;
    private Typeface mTypefaceLight;

    private String mRootPath;

    /**
     * mWidth sizes both the card and a full progress bar. mHeight and mExpandHeight are the inner
     * panel's unfocused and focused heights, inside a card whose outer height is always
     * mRowHeightTotal.
     */
    private int mWidth;
    private int mHeight;
    private int mRowHeightTotal;
    private int mExpandHeight;

    /**
     * Each pair is a solid focused colour followed by its dimmed unfocused variant.
     */
    private final int mRedColor;
    private final int mAlphaRedColor;
    private final int mVoiceColor;
    private final int mAlphaVoiceColor;
    private final int mAlphaBlackColor;
    private final int mBlackColor;

    public SongInPlaylistPresenter(DBFragmentActivity context, Typeface typefaceBold, Typeface typefaceLight) {
        mContext = context;
        this.mTypefaceBold = typefaceBold;
        this.mTypefaceLight = typefaceLight;

        mRootPath = SettingManager.getMainDirectory(mContext);

        mWidth = context.getResources().getDimensionPixelOffset(R.dimen.width_img_song);
        mHeight = context.getResources().getDimensionPixelOffset(R.dimen.row_height_song);
        mRowHeightTotal = context.getResources().getDimensionPixelOffset(R.dimen.row_height_song_expand_total);
        mExpandHeight = context.getResources().getDimensionPixelOffset(R.dimen.row_height_song_expand);

        mRedColor = context.getResources().getColor(R.color.pink);
        mAlphaRedColor = context.getResources().getColor(R.color.alpha_pink);
        mVoiceColor = context.getResources().getColor(R.color.voice_color);
        mAlphaVoiceColor = context.getResources().getColor(R.color.alpha_voice_color);
        mAlphaBlackColor = context.getResources().getColor(R.color.alpha_album_black);
        mBlackColor = context.getResources().getColor(R.color.black);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // With a null parent the layout's own root params are ignored, which is why an explicit
        // size is set next.
        DBCardView cardView = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_small_song, null);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mRowHeightTotal));
        // Integer half width, so transforms on the card pivot on its horizontal centre.
        cardView.setPivotX(mWidth / 2);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        final SongHolder mHolder = new SongHolder(cardView);
        // Passes false for isUpdateTheme, so the card's selected flag is left as the card reported
        // it and only the children are restyled.
        cardView.setOnSelectedListener(new DBCardView.OnSelectedListener() {
            @Override
            public void onSelectView(boolean selected) {
                focus(mHolder, selected, false);
            }
        });

        // New cards start collapsed and unselected.
        focus(mHolder, false, true);
        // A click also sets the card selected, which the next bind reads to pick solid colours.
        setOnClickListener(mHolder, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            focus(mHolder, true, true);
            }
        });
        return mHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        final SongHolder mHolder = (SongHolder) viewHolder;
        SyrevioDataObject songObject = (SyrevioDataObject) item;

        // Exactly one of the two panels is visible for each item.
        mHolder.mLoadingLayout.setVisibility(songObject.isLoadingObject() ? View.VISIBLE : View.GONE);
        mHolder.mRootLayout.setVisibility(songObject.isLoadingObject() ? View.GONE : View.VISIBLE);

        // Taken from the reused card view, so colours chosen during bind agree with its current
        // focus.
        boolean isSelected = ((DBCardView)viewHolder.view).isSelected();
        // Computed for every item, loading placeholders included, but only the song and singer
        // branches use it.
        String imgUrl = songObject.getLinkImg(mRootPath);
        // Drops any pending load for this reused view, so an earlier item's image cannot replace
        // the new one.
        Glide.with(mContext).clear(mHolder.mImgSong);
        if (songObject instanceof SongObject) {
            mHolder.mTvNameSong.setText(songObject.getFullName());
            mHolder.mTvSinger.setVisibility(View.VISIBLE);

            SongObject mSong = (SongObject) songObject;
            // Kept on the holder for focus(), which has no item.
            mHolder.isOnline = mSong.isOnline();
            String singerName = mSong.getDescription();
            // Empty values and "unknow", in any letter case, both fall back to the localised
            // unknown title.
            if (StringUtils.isEmptyString(singerName) || singerName.equalsIgnoreCase("unknow")) {
                singerName = mContext.getString(R.string.title_unknown);
            }
            mHolder.mTvSinger.setText(singerName);

            // Two types reported by the data manager get their own default artwork. Every other
            // type loads the item's image with the song default as placeholder, or shows that
            // default directly when the location is empty.
            int typeSong = mContext.mTotalDataMng.getTypeSongData(mSong);
            if (typeSong == 112) {
                if (!StringUtils.isEmptyString(imgUrl))
                    Glide.with(mContext).load(imgUrl).placeholder(R.drawable.song_default_import).into(mHolder.mImgSong);
                else
                    mHolder.mImgSong.setImageResource(R.drawable.song_default_import);
            }
            else if (typeSong == 105) {
                mHolder.mImgSong.setImageResource(R.drawable.song_default_midi);
            }
            else {
                if (!StringUtils.isEmptyString(imgUrl)) {
                    DBLog.e(TAG, "imgUrl Song: " + imgUrl);
                    Glide.with(mContext).load(imgUrl).placeholder(R.drawable.song_default).into(mHolder.mImgSong);
                }
                else
                    mHolder.mImgSong.setImageResource(R.drawable.song_default);
            }

            // Only a clicked song shows the status view, with a transparent image; all other songs
            // hide it.
            if (mSong.isClick()) {
                mHolder.mImgStatus.setVisibility(View.VISIBLE);
                mHolder.mImgStatus.setImageResource(R.drawable.background_transparent);
            }
            else {
                mHolder.mImgStatus.setVisibility(View.GONE);
            }

            // The progress bar shows only for online songs with a percent above zero. For example,
            // an offline song at 50 still shows no bar.
            int per = mSong.getPercent();
            mHolder.percent = per;
            if (mHolder.isOnline) {
                mHolder.mPercentView.setVisibility(per > 0 ? View.VISIBLE : View.GONE);
                if (per > 0) {
                    updatePercentView(per, mHolder.mPercentView);
                    mHolder.mPercentView.setBackgroundColor(isSelected ? mVoiceColor : mAlphaVoiceColor);
                }
            }
            else {
                mHolder.mPercentView.setVisibility(View.GONE);
            }
        }
        else if (songObject instanceof SingerObject) {
            // Singers count as offline with no progress, so focus() hides the bar and uses offline
            // colours.
            mHolder.isOnline = false;
            mHolder.percent = 0;

            // Locale.US makes the upper-casing independent of the device language.
            mHolder.mTvNameSong.setText(songObject.getFullName().toUpperCase(Locale.US));
            mHolder.mTvSinger.setVisibility(View.GONE);
            mHolder.mImgStatus.setVisibility(View.GONE);
            mHolder.mPercentView.setVisibility(View.GONE);

            DBLog.e(TAG, "imgUrl: " + imgUrl);
            if (!StringUtils.isEmptyString(imgUrl))
                Glide.with(mContext).load(imgUrl).placeholder(R.drawable.singer_default).into(mHolder.mImgSong);
            else
                mHolder.mImgSong.setImageResource(R.drawable.singer_default);
        }

        // Applied on every bind, loading items included, although their root panel is hidden. This
        // is the same rule focus() uses.
        if (mHolder.isOnline)
            mHolder.mRootLayout.setBackgroundColor(isSelected ? mRedColor : mAlphaRedColor);
        else
            mHolder.mRootLayout.setBackgroundColor(isSelected ? mVoiceColor : mAlphaBlackColor);
    }

    /**
     * Restyles a holder for gaining or losing focus from its cached isOnline and percent. With
     * isUpdateTheme, it also sets the card's selected flag that bind reads.
     */
    private void focus(SongHolder mHolder, boolean isFocus, boolean isUpdateTheme) {
        DBCardView mCardView = (DBCardView) mHolder.view;
        if (isUpdateTheme)
            mCardView.setSelected(isFocus);
        mHolder.mTvNameSong.setSelected(isFocus);
        mHolder.mTvSinger.setSelected(isFocus);

        RelativeLayout.LayoutParams lParams = ((RelativeLayout.LayoutParams) mHolder.mRootLayout.getLayoutParams());
        // Only the inner panel changes height; the card itself keeps its fixed outer size.
        lParams.height = isFocus ? mExpandHeight : mHeight;
        mHolder.mRootLayout.setLayoutParams(lParams);

        if (mHolder.isOnline) {
            mHolder.mRootLayout.setBackgroundColor(isFocus ? mRedColor : mAlphaRedColor);
            int per = mHolder.percent;
            mHolder.mPercentView.setVisibility(per > 0 ? View.VISIBLE : View.GONE);
            if (per > 0) {
                updatePercentView(per, mHolder.mPercentView);
                mHolder.mPercentView.setBackgroundColor(isFocus ? mVoiceColor : mAlphaVoiceColor);
            }
        }
        else {
            mHolder.mPercentView.setVisibility(View.GONE);
            mHolder.mRootLayout.setBackgroundColor(isFocus ? mVoiceColor : mAlphaBlackColor);
        }

        // loading layout
        RelativeLayout.LayoutParams lParams2 = (RelativeLayout.LayoutParams) mHolder.mLoadingLayout.getLayoutParams();
        // The loading panel is resized and recoloured even when hidden, so it is already correct
        // if a later bind shows it.
        lParams2.height = isFocus ? mExpandHeight : mHeight;
        mHolder.mLoadingLayout.setLayoutParams(lParams2);
        mHolder.mLoadingLayout.setBackgroundColor(isFocus ? mBlackColor : mAlphaBlackColor);
    }

    /**
     * Width is a percent of mWidth: percent 25 with mWidth 200 gives 25*200/100.0 = 50 pixels. The
     * bar's params must be RelativeLayout.LayoutParams.
     */
    private void updatePercentView(int percent, View percentView) {
        int widthPercent = (int) (percent * mWidth / 100.0f);
        RelativeLayout.LayoutParams lParams = ((RelativeLayout.LayoutParams) percentView.getLayoutParams());
        lParams.width = widthPercent;
        percentView.setLayoutParams(lParams);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        SongHolder mHolder = (SongHolder) viewHolder;
        // Clears cached state so a recycled holder cannot drive focus() with a previous item's
        // online flag or percent before it is bound again.
        mHolder.isOnline = false;
        mHolder.percent = 0;
        mHolder.mRootLayout.setBackgroundColor(mAlphaBlackColor);
        mHolder.mPercentView.setVisibility(View.GONE);
    }

    /**
     * Non-static inner class, so it can apply the presenter's typefaces. Views are found once per
     * card and reused across binds.
     */
    public class SongHolder extends ViewHolder {
        public ImageView mImgSong, mImgStatus;
        public TextView mTvNameSong, mTvSinger;
        public RelativeLayout mRootLayout;
        public LinearLayout mLoadingLayout;

        public boolean isOnline;
        public int percent;
        public View mPercentView;

        public SongHolder(View view) {
            super(view);

            mTvNameSong = (TextView) view.findViewById(R.id.tv_song);
            mTvSinger = (TextView) view.findViewById(R.id.tv_singer);
            mImgSong = (ImageView) view.findViewById(R.id.img_view);
            mImgStatus = (ImageView) view.findViewById(R.id.img_status);
            mRootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
            mLoadingLayout = (LinearLayout) view.findViewById(R.id.layout_loading);
            mPercentView = view.findViewById(R.id.layout_percent);

            TextView mTvLoading = (TextView) view.findViewById(R.id.tv_loading_more);
            mTvLoading.setTypeface(mTypefaceBold);
            mTvNameSong.setTypeface(mTypefaceBold);
            mTvSinger.setTypeface(mTypefaceLight);

        }
    }
}
