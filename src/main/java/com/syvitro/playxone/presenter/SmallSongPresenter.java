/*
 * Leanback presenter that draws song and singer items as fixed-size cards whose inner panel grows
 * when focused. onCreateViewHolder inflates the card, wires selection and clicks to focus(), and
 * applies the collapsed state. onBindViewHolder fills text, artwork, a status badge and a progress
 * bar from the item, then paints them to match the card's current selected state. focus() restyles
 * a holder without access to the item, so bind caches the online flag and percent on the
 * SongHolder and onUnbindViewHolder clears them. Items that report isLoadingObject show only a
 * loading panel.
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

public class SmallSongPresenter extends Presenter {
	public static final String TAG = SmallSongPresenter.class.getSimpleName();

	/**
	 * Activity used for inflation, strings and Glide, and whose mTotalDataMng bind queries for
	 * each song's type, download and selection state.
	 */
	private DBFragmentActivity mContext;
    private Typeface mTypefaceBold;
    private Typeface mTypefaceLight;

	/**
	 * Main directory from settings, read once and passed to getLinkImg so items can build their
	 * image location.
	 */
	private String mRootPath;

	/**
	 * Pixel sizes read once. mWidth is both the card width and the full width of the progress bar.
	 * mHeight and mExpandHeight are the inner panel's collapsed and focused heights.
	 * mRowHeightTotal is the card's fixed outer height.
	 */
	private int mWidth;
	private int mHeight;
	private int mRowHeightTotal;
	private int mExpandHeight;

	/**
	 * Background colours come in pairs: a solid one for focused and an alpha one for unfocused,
	 * covering online (pink), offline (voice or alpha black), the progress bar (voice) and the
	 * loading panel (black).
	 */
	private final int mVoiceColor;
	private final int mRedColor;
    private final int mAlphaRedColor;
	private final int mAlphaVoiceColor;
	private final int mAlphaBlackColor;
	private final int mBlackColor;

	public SmallSongPresenter(DBFragmentActivity context, Typeface typefaceBold, Typeface typefaceLight) {
		mContext = context;
        this.mTypefaceBold = typefaceBold;
        this.mTypefaceLight = typefaceLight;

		mRootPath = SettingManager.getMainDirectory(mContext);

		mWidth = context.getResources().getDimensionPixelOffset(R.dimen.width_img_song);
        mHeight = context.getResources().getDimensionPixelOffset(R.dimen.row_height_song);
		mRowHeightTotal = context.getResources().getDimensionPixelOffset(R.dimen.row_height_song_expand_total);
		mExpandHeight = context.getResources().getDimensionPixelOffset(R.dimen.row_height_song_expand);

		mVoiceColor = context.getResources().getColor(R.color.voice_color);
		mRedColor = context.getResources().getColor(R.color.pink);
		mAlphaRedColor = context.getResources().getColor(R.color.alpha_pink);
        mAlphaVoiceColor = context.getResources().getColor(R.color.alpha_voice_color);
		mAlphaBlackColor = context.getResources().getColor(R.color.alpha_album_black);
        mBlackColor = context.getResources().getColor(R.color.black);
    }

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		// Inflated with a null parent, so the layout's root params are dropped and replaced below
		// with a fixed width and the full expanded height; the card's outer size stays constant
		// while only the inner panels resize.
		DBCardView cardView = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_small_song, null);
		cardView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mRowHeightTotal));
		// Integer half width, e.g. 150 for a 300-pixel card, so scaling or rotation of the card is
		// centred horizontally.
		cardView.setPivotX(mWidth / 2);
		cardView.setFocusable(true);
		cardView.setFocusableInTouchMode(true);

        final SongHolder mHolder = new SongHolder(cardView);
        // Selection callbacks pass isUpdateTheme false, so focus() restyles the children without
        // calling setSelected on the card again.
        cardView.setOnSelectedListener(new DBCardView.OnSelectedListener() {
			@Override
			public void onSelectView(boolean selected) {
				focus(mHolder, selected, false);
			}
		});

		// Every new card starts in the collapsed, unselected state before any item is bound.
		focus(mHolder, false, true);
		// A click forces the expanded look and also marks the card selected, so a later bind reads
		// isSelected as true.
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

		// Loading placeholders and real items share a holder, and exactly one of the two panels is
		// visible.
		mHolder.mLoadingLayout.setVisibility(songObject.isLoadingObject() ? View.VISIBLE : View.GONE);
		mHolder.mRootLayout.setVisibility(songObject.isLoadingObject() ? View.GONE : View.VISIBLE);

		// Read from the card rather than the item, so colours set during bind agree with the focus
		// state of a recycled view.
		boolean isSelected = ((DBCardView)viewHolder.view).isSelected();
		if (!songObject.isLoadingObject()) {
			String imgUrl = songObject.getLinkImg(mRootPath);
			// Cancels any image request still attached to this recycled view, so a previous item's
			// artwork cannot arrive after the new one is set.
			Glide.with(mContext).clear(mHolder.mImgSong);
			if (songObject instanceof SongObject) {
				mHolder.mTvNameSong.setText(songObject.getFullName());
				mHolder.mTvSinger.setVisibility(View.VISIBLE);

				SongObject mSong = (SongObject) songObject;
				// Cached on the holder because focus() needs it later and has no item.
				mHolder.isOnline = mSong.isOnline();
                String singerName = mSong.getDescription();
                // Empty descriptions and the literal "unknow", in any letter case, both show the
                // localised unknown title.
                if (StringUtils.isEmptyString(singerName) || singerName.equalsIgnoreCase("unknow")) {
                    singerName = mContext.getString(R.string.title_unknown);
                }
                mHolder.mTvSinger.setText(singerName);
                // Artwork depends on the type the data manager reports for this song. Two types
                // get their own default image, and any other type loads the item image with the
                // song default as placeholder, or shows that default directly when the location is
                // empty.
                int typeSong = mContext.mTotalDataMng.getTypeSongData(mSong);
                if (typeSong == 112) {
                    if (!StringUtils.isEmptyString(imgUrl))
                        Glide.with(mContext).load(imgUrl).placeholder(R.drawable.song_default_import).into(mHolder.mImgSong);
                    else
                        mHolder.mImgSong.setImageResource(R.drawable.song_default_import);
                }
                else if (typeSong == 105) {
                    Glide.with(mContext).load(R.drawable.song_default_midi).into(mHolder.mImgSong);
                }
                else {
                    if (!StringUtils.isEmptyString(imgUrl)) {
                        DBLog.e(TAG, "small song: " + imgUrl);
                        Glide.with(mContext).load(imgUrl).placeholder(R.drawable.song_default).into(mHolder.mImgSong);
                    }
                    else
                        mHolder.mImgSong.setImageResource(R.drawable.song_default);
                }
                // For a song not flagged as clicked, a pending download wins over the selection
                // type. Selection codes 54 and 56 share one icon, 55 has another, and any other
                // value hides the badge. A clicked song instead shows a visible transparent image.
                if (!mSong.isClick()) {
                    if (mContext.mTotalDataMng.isInListDownload(mSong.getId())) {
                        mHolder.mImgStatus.setVisibility(View.VISIBLE);
                        mHolder.mImgStatus.setImageResource(R.drawable.ic_indicator_download);
                    }
                    else {
                        switch (mContext.mTotalDataMng.getTypeSelected(mSong)) {
                        case 54:
                        case 56:
                            mHolder.mImgStatus.setVisibility(View.VISIBLE);
                            mHolder.mImgStatus.setImageResource(R.drawable.ic_indicator_press);
                            break;
                        case 55:
                            mHolder.mImgStatus.setVisibility(View.VISIBLE);
                            mHolder.mImgStatus.setImageResource(R.drawable.ic_indicator_next);
                            break;
                        default:
                            mHolder.mImgStatus.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                else {
                    mHolder.mImgStatus.setVisibility(View.VISIBLE);
                    mHolder.mImgStatus.setImageResource(R.drawable.background_transparent);
                }

                // Cached so focus() can redraw the bar. The bar shows only for online songs with a
                // percent above zero; for example, an offline song at 50 still shows no bar.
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
				// Singers are never online and have no progress, so focus() paints them with
				// offline colours and keeps the bar hidden.
				mHolder.isOnline = false;
				mHolder.percent = 0;

				// Locale.US gives the same upper-casing on every device, whatever its language
				// setting.
				mHolder.mTvNameSong.setText(songObject.getFullName().toUpperCase(Locale.US));
				mHolder.mTvSinger.setVisibility(View.GONE);
				mHolder.mImgStatus.setVisibility(View.GONE);
				mHolder.mPercentView.setVisibility(View.GONE);

				// A failed load falls back to the smaller singer image. centerCrop scales the
				// image to fill the view and crops the overflow.
				if (!StringUtils.isEmptyString(imgUrl))
					Glide.with(mContext).load(imgUrl).placeholder(R.drawable.singer_default_big).error(R.drawable.singer_default).centerCrop().into(mHolder.mImgSong);
				else
					mHolder.mImgSong.setImageResource(R.drawable.singer_default_big);
			}

			// Same colour rule as focus(), applied here so a freshly bound card matches its
			// current selection. For a singer, isOnline was just set to false.
			if (mHolder.isOnline)
				mHolder.mRootLayout.setBackgroundColor(isSelected ? mRedColor : mAlphaRedColor);
			else
				mHolder.mRootLayout.setBackgroundColor(isSelected ? mVoiceColor : mAlphaBlackColor);
		}
		else {
            // Cleared so that a later focus() on this loading card uses offline colours.
            mHolder.isOnline = false;
			mHolder.mLoadingLayout.setBackgroundColor(isSelected ? mBlackColor : mAlphaBlackColor);
		}
	}

    /**
     * Sets the bar width to a share of the card width: with mWidth 300 and percent 40,
     * 40*300/100.0 gives 120 pixels. The bar's params must be RelativeLayout.LayoutParams, so it
     * must sit directly inside a RelativeLayout.
     */
    private void updatePercentView(int percent, View percentView) {
        int widthPercent = (int) (percent * mWidth / 100.0f);
        RelativeLayout.LayoutParams lParams = ((RelativeLayout.LayoutParams) percentView.getLayoutParams());
        lParams.width = widthPercent;
        percentView.setLayoutParams(lParams);
    }

    /**
     * Applies focused or unfocused styling from the holder's cached isOnline and percent. With
     * isUpdateTheme, it also sets the card's own selected flag, which bind later reads.
     */
    private void focus(SongHolder mHolder, boolean isFocus, boolean isUpdateTheme) {
		DBCardView mCardView = (DBCardView) mHolder.view;
		if (isUpdateTheme)
			mCardView.setSelected(isFocus);

		mHolder.mTvNameSong.setSelected(isFocus);
		mHolder.mTvSinger.setSelected(isFocus);

		RelativeLayout.LayoutParams lParams = ((RelativeLayout.LayoutParams) mHolder.mRootLayout.getLayoutParams());
		// Only the inner panels change height. The card keeps its fixed outer size of
		// mRowHeightTotal.
		lParams.height = isFocus ? mExpandHeight : mHeight;
		mHolder.mRootLayout.setLayoutParams(lParams);

		// Online rows get pink backgrounds and may show the progress bar, while all other rows
		// hide the bar.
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

		// loading more item
		RelativeLayout.LayoutParams lParams2 = (RelativeLayout.LayoutParams) mHolder.mLoadingLayout.getLayoutParams();
		// The loading panel is resized and recoloured even while hidden, so it is already correct
		// if a later bind shows it.
		lParams2.height = isFocus ? mExpandHeight : mHeight;
        mHolder.mLoadingLayout.setLayoutParams(lParams2);
        mHolder.mLoadingLayout.setBackgroundColor(isFocus ? mBlackColor : mAlphaBlackColor);
	}

	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder) {
		// Resets the cached state so a recycled holder does not carry an online flag or percent
		// into focus() calls before its next bind.
		SongHolder mHolder = (SongHolder) viewHolder;
        mHolder.isOnline = false;
		mHolder.mRootLayout.setBackgroundColor(mAlphaBlackColor);
		mHolder.percent = 0;
		mHolder.mPercentView.setVisibility(View.GONE);
	}

	/**
	 * Non-static inner class, so the constructor can reach the presenter's typefaces. Each view is
	 * looked up once per card and reused on every bind.
	 */
	public class SongHolder extends ViewHolder {
		public ImageView mImgSong, mImgStatus;
		public TextView mTvNameSong, mTvSinger;

		public View mPercentView;
		public boolean isOnline;
		public int percent;

		public LinearLayout mLoadingLayout;
		public RelativeLayout mRootLayout;

		public SongHolder(View view) {
			super(view);

            mTvNameSong = (TextView) view.findViewById(R.id.tv_song);
            mTvSinger = (TextView) view.findViewById(R.id.tv_singer);
            mImgSong = (ImageView) view.findViewById(R.id.img_view);
            mImgStatus = (ImageView) view.findViewById(R.id.img_status);
            mPercentView = view.findViewById(R.id.layout_percent);

            mRootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
            mLoadingLayout = (LinearLayout) view.findViewById(R.id.layout_loading);

			TextView mTvLoading = (TextView) view.findViewById(R.id.tv_loading_more);
            mTvLoading.setTypeface(mTypefaceBold);

            mTvNameSong.setTypeface(mTypefaceBold);
            mTvSinger.setTypeface(mTypefaceLight);
        }
	}
}
