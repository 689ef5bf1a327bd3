/*
 * Renders cards for a list of songs and singers whose items can be marked for deletion, plus
 * placeholder cards for loading objects. Each card keeps one fixed total height, and focus() grows
 * its inner root and loading layouts from a normal to an expanded height when selected.
 * onBindViewHolder chooses per item: a loading placeholder, a song (name, singer, artwork chosen
 * by the type code from the activity's mTotalDataMng, a delete indicator and, for online songs, a
 * progress bar), or a singer. The holder fields isOnline and percent are written by bind and read
 * by focus() on later selection changes; onUnbindViewHolder resets them. All colours are resolved
 * once in the constructor.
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
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBCardView;

import java.util.Locale;

public class DeletePresenter extends Presenter {

    private DBFragmentActivity mContext;
    private int mWidth;
    private int mHeight;
    /**
     * Fixed outer height of every card; the inner layouts switch between mHeight and mExpandHeight
     * inside it.
     */
    private int mRowHeightTotal;
    private int mExpandHeight;
    private Typeface mTypefaceLight;
    private Typeface mTypefaceBold;
    private String mRootPath;

    public DeletePresenter(DBFragmentActivity context, Typeface typefaceBold, Typeface typefaceLight) {
        mContext = context;
        mTypefaceBold = typefaceBold;
        mTypefaceLight = typefaceLight;
        // Base directory handed to getLinkImg to build each item's image path.
        mRootPath = SettingManager.getMainDirectory(context);
        mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.width_img_song);
        mHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.row_height_song);
        mRowHeightTotal = mContext.getResources().getDimensionPixelOffset(R.dimen.row_height_song_expand_total);
        mExpandHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.row_height_song_expand);
        // These colours are final fields declared further down, so Java requires each to be
        // assigned exactly once here.
        mVoiceColor = mContext.getResources().getColor(R.color.voice_color);
        mRedColor = mContext.getResources().getColor(R.color.pink);
        mAlphaRedColor = mContext.getResources().getColor(R.color.alpha_pink);
        mAlphaVoiceColor = mContext.getResources().getColor(R.color.alpha_voice_color);
        mAlphaBlackColor = mContext.getResources().getColor(R.color.alpha_album_black);
        mBlackColor = mContext.getResources().getColor(R.color.black);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        DBCardView cardView = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_small_song, null);
        // The card itself is sized to the total height and only its inner layouts resize, so a row
        // keeps its height when a card expands.
        cardView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mRowHeightTotal));
        cardView.setPivotX(mWidth / 2);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        // The holder is final so the listeners below can capture it.
        final SongHolder mHolder = new SongHolder(cardView);
        cardView.setOnSelectedListener(new DBCardView.OnSelectedListener() {
            @Override
            public void onSelectView(boolean isSelected) {
                focus(mHolder, isSelected, false);
            }
        });
        focus(mHolder, false, true);
        setOnClickListener(mHolder, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focus(mHolder, true, true);
            }
        });
        return mHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object obj) {
        SongHolder mHolder = (SongHolder) viewHolder;
        SyrevioDataObject data = (SyrevioDataObject) obj;

        // The loading layout and the content layout are shown exclusively, driven by the same
        // flag.
        mHolder.mLoadingLayout.setVisibility(data.isLoadingObject() ? View.VISIBLE : View.GONE);
        mHolder.mRootLayout.setVisibility(!data.isLoadingObject() ? View.VISIBLE : View.GONE);
        // The card's current selected state is read so a rebind while focused keeps the bright
        // colours instead of the faded ones.
        boolean isSelected = ((DBCardView) mHolder.view).isSelected();
        if (!data.isLoadingObject()) {
            String linkImage = data.getLinkImg(mRootPath);
            // Cancels any pending Glide load on the recycled image view so a stale picture cannot
            // arrive after this bind.
            Glide.with(mContext).clear(mHolder.mImgSong);
            if (data instanceof SongObject) {
                mHolder.mTvNameSong.setText(data.getFullName());
                mHolder.mTvSinger.setVisibility(View.VISIBLE);
                SongObject songObject = (SongObject) data;
                // Kept on the holder because focus() later picks colours and the progress bar from
                // it without access to the data object.
                mHolder.isOnline = songObject.isOnline();

                String singerName = songObject.getDescription();
                // An empty description or "unknow" in any letter case shows the localized
                // unknown-singer title.
                if (StringUtils.isEmptyString(singerName) || singerName.equalsIgnoreCase("unknow")) {
                    singerName = mContext.getString(R.string.title_unknown);
                }
                mHolder.mTvSinger.setText(singerName);

                // Type code 112 uses the import default artwork, 105 always shows the midi
                // drawable and ignores linkImage, and any other code uses the standard song
                // default.
                int typeSong = mContext.mTotalDataMng.getTypeSongData(songObject);
                if (typeSong == 112) {
                    if (!StringUtils.isEmptyString(linkImage)) {
                        Glide.with(mContext).load(linkImage).placeholder(R.drawable.song_default_import).into(mHolder.mImgSong);
                    } else {
                        mHolder.mImgSong.setImageResource(R.drawable.song_default_import);
                    }
                } else if (typeSong == 105) {
                    mHolder.mImgSong.setImageResource(R.drawable.song_default_midi);
                } else {
                    if (!StringUtils.isEmptyString(linkImage)) {
                        Glide.with(mContext).load(linkImage).placeholder(R.drawable.song_default).into(mHolder.mImgSong);
                    } else {
                        mHolder.mImgSong.setImageResource(R.drawable.song_default);
                    }
                }

                // When the song is not in its clicked state, the delete indicator appears only if
                // mTotalDataMng reports it chosen for deletion; in the clicked state the status
                // view stays visible with a transparent drawable.
                if (!songObject.isClick()) {
                    if (mContext.mTotalDataMng.isCheckSelectedDelete(songObject)) {
                        mHolder.mImgStatus.setVisibility(View.VISIBLE);
                        mHolder.mImgStatus.setImageResource(R.drawable.ic_indicator_delete);
                    } else {
                        mHolder.mImgStatus.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.mImgStatus.setVisibility(View.VISIBLE);
                    mHolder.mImgStatus.setImageResource(R.drawable.background_transparent);
                }
                // Stored for focus(), which redraws the bar on each selection change.
                mHolder.percent = songObject.getPercent();
                if (mHolder.isOnline) {
                    // The progress bar appears only for online songs with a percent above 0, in a
                    // solid colour when selected and a faded one otherwise.
                    mHolder.mPercentView.setVisibility(mHolder.percent > 0 ? View.VISIBLE : View.GONE);
                    if (mHolder.percent > 0) {
                        updatePercentView(mHolder.percent, mHolder.mPercentView);
                        mHolder.mPercentView.setBackgroundColor(isSelected ? mVoiceColor : mAlphaVoiceColor);
                    }
                } else {
                    mHolder.mPercentView.setVisibility(View.GONE);
                }
            } else if (data instanceof SingerObject) {
                // Singers clear the holder's online flag and percent so focus() shows no progress
                // bar carried over from a song bound earlier.
                mHolder.isOnline = false;
                mHolder.percent = 0;
                // Locale.US keeps the upper-casing independent of the device locale.
                mHolder.mTvNameSong.setText(data.getFullName().toUpperCase(Locale.US));
                mHolder.mTvSinger.setVisibility(View.GONE);
                mHolder.mImgStatus.setVisibility(View.GONE);
                mHolder.mPercentView.setVisibility(View.GONE);
                Glide.with(mContext).load(linkImage).placeholder(R.drawable.singer_default_big).into(mHolder.mImgSong);
            }

            // Online items use the pink pair of colours, others the voice colour when selected and
            // faded black when not.
            if (mHolder.isOnline) {
                mHolder.mRootLayout.setBackgroundColor(isSelected ? mRedColor : mAlphaRedColor);
            } else {
                mHolder.mRootLayout.setBackgroundColor(isSelected ? mVoiceColor : mAlphaBlackColor);
            }
        } else {
            // Loading items count as offline so later focus() calls apply the offline colours.
            mHolder.isOnline = false;
            mHolder.mLoadingLayout.setBackgroundColor(isSelected ? mBlackColor : mAlphaBlackColor);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Returns the recycled holder to a neutral, offline, no-progress state before it is
        // reused.
        SongHolder mHolder = (SongHolder) viewHolder;
        mHolder.isOnline = false;
        mHolder.mRootLayout.setBackgroundColor(mAlphaBlackColor);
        mHolder.percent = 0;
        mHolder.mPercentView.setVisibility(View.GONE);
    }

    /**
     * Resizes both inner layouts whichever one is visible, so switching a holder between content
     * and loading keeps the same height for the same selection state.
     */
    private void focus(SongHolder mHolder, boolean isSelected, boolean isFocus) {
        DBCardView cardView = (DBCardView) mHolder.view;
        if (isFocus) {
            cardView.setSelected(isSelected);
        }
        mHolder.mTvNameSong.setSelected(isSelected);
        mHolder.mTvSinger.setSelected(isSelected);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mHolder.mRootLayout.getLayoutParams();
        rlp.height = isSelected ? mExpandHeight : mHeight;
        mHolder.mRootLayout.setLayoutParams(rlp);
        // Repeats bind's colour and progress rules using the holder's stored isOnline and percent.
        if (mHolder.isOnline) {
            mHolder.mRootLayout.setBackgroundColor(isSelected ? mRedColor : mAlphaRedColor);
            mHolder.mPercentView.setVisibility(mHolder.percent > 0 ? View.VISIBLE : View.GONE);
            if (mHolder.percent > 0) {
                updatePercentView(mHolder.percent, mHolder.mPercentView);
                mHolder.mPercentView.setBackgroundColor(isSelected ? mVoiceColor : mAlphaVoiceColor);
            }
        } else {
            mHolder.mPercentView.setVisibility(View.GONE);
            mHolder.mRootLayout.setBackgroundColor(isSelected ? mVoiceColor : mAlphaBlackColor);
        }

        // The loading layout gets the same expanded or normal height as the content layout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHolder.mLoadingLayout.getLayoutParams();
        lp.height = isSelected ? mExpandHeight : mHeight;
        mHolder.mLoadingLayout.setLayoutParams(lp);
        mHolder.mLoadingLayout.setBackgroundColor(isSelected ? mBlackColor : mAlphaBlackColor);
    }

    private final int mVoiceColor;
    private final int mRedColor;
    private final int mAlphaRedColor;
    private final int mAlphaVoiceColor;
    private final int mAlphaBlackColor;
    private final int mBlackColor;

    /**
     * Bar width is percent of the card width, computed in float and truncated; e.g. percent 37
     * with mWidth 300 gives 111 px, and 100 gives the full 300.
     */
    private void updatePercentView(int percent, View percentView) {
        int w = (int) (((float) percent * mWidth) / 100f);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) percentView.getLayoutParams();
        lp.width = w;
        percentView.setLayoutParams(lp);
    }

    public class SongHolder extends ViewHolder {
        public TextView mTvNameSong;
        public TextView mTvSinger;
        public ImageView mImgSong;
        public ImageView mImgStatus;
        public View mPercentView;
        public boolean isOnline;
        public int percent;
        public RelativeLayout mRootLayout;
        public LinearLayout mLoadingLayout;

        public SongHolder(View view) {
            super(view);
            mTvNameSong = view.findViewById(R.id.tv_song);
            mTvSinger = view.findViewById(R.id.tv_singer);
            mImgSong = view.findViewById(R.id.img_view);
            mImgStatus = view.findViewById(R.id.img_status);
            mPercentView = view.findViewById(R.id.layout_percent);
            mRootLayout = view.findViewById(R.id.layout_root);

            mLoadingLayout = view.findViewById(R.id.layout_loading);
            // The loading text only needs its typeface set once, so it is not kept as a field.
            TextView mTvMoreLoading = view.findViewById(R.id.tv_loading_more);
            mTvMoreLoading.setTypeface(mTypefaceBold);
            mTvNameSong.setTypeface(mTypefaceBold);
            mTvSinger.setTypeface(mTypefaceLight);
        }
    }
}
