/*
 * Builds and fills leanback card views for song items, each with a cover image, the song name, a
 * singer line, a status indicator and, for online songs, a bar whose width follows the song's
 * percent. onCreateViewHolder routes card selection and clicks to focus(), which grows or shrinks
 * the inner layout and recolours it. onBindViewHolder fills the holder and applies the same
 * colours, based on whether the card is selected at bind time. The holder caches isOnline and
 * percent when bound, so focus() can redraw without the item. onUnbindViewHolder clears those
 * cached values, so a recycled holder starts offline with no bar.
 */
package com.syvitro.playxone.presenter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBCardView;

public class SongPresenter extends Presenter {

	private DBFragmentActivity mContext;
	/**
	 * Pixel sizes: card width, collapsed inner height, full card height, and inner height when
	 * expanded.
	 */
	private int mWidth, mHeight, mRowHeightTotal, mExpandHeight;
	private Typeface mTypefaceBold, mTypefaceLight;
	/**
	 * Base directory passed to getLinkImg when resolving cover paths.
	 */
	private String mRootPath;
	/**
	 * Each pair is a full colour, used when the card is selected, and an alpha colour, used when
	 * it is not.
	 */
	private final int mVoiceColor, mAlphaBlackColor, mBlackColor, mAlphaVoiceColor, mRedColor, mAlphaRedColor;
	public static final String TAG = SongPresenter.class.getSimpleName();

	public SongPresenter(DBFragmentActivity context, Typeface typefaceBold, Typeface typefaceLight) {
		mContext = context;
		mTypefaceBold = typefaceBold;
		mTypefaceLight = typefaceLight;
		// Sets mRootPath, which cover lookups in onBindViewHolder depend on.
		refreshTab();
		mWidth = context.getResources().getDimensionPixelOffset(R.dimen.width_img_song);
		mHeight = context.getResources().getDimensionPixelOffset(R.dimen.row_height_song);
		mRowHeightTotal = context.getResources().getDimensionPixelOffset(R.dimen.row_height_song_expand_total);
		mExpandHeight = context.getResources().getDimensionPixelOffset(R.dimen.row_height_song_expand);

		mVoiceColor = context.getResources().getColor(R.color.voice_color);
		mAlphaBlackColor = context.getResources().getColor(R.color.alpha_album_black);
		mBlackColor = context.getResources().getColor(R.color.black);
		mAlphaVoiceColor = context.getResources().getColor(R.color.alpha_voice_color);
		mRedColor = context.getResources().getColor(R.color.pink);
		mAlphaRedColor = context.getResources().getColor(R.color.alpha_pink);
	}
	/**
	 * Only items bound after this call use the new directory.
	 */
	public void refreshTab() {
		mRootPath = SettingManager.getMainDirectory(mContext);
	}
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		final DBCardView view = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_song, null);

		// The card keeps the total height, while focus() changes only the inner layout between
		// mHeight and mExpandHeight.
		view.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mRowHeightTotal));
		view.setPivotX(mWidth / 2);
		// The pivot sits at the centre of the collapsed height, not of the full card.
		view.setPivotY(mHeight / 2);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		final SongHolder mHolder = new SongHolder(view);
		// The card already holds its new state here, so isViewSelect is false and only the
		// contents are restyled.
		view.setOnSelectedListener(new DBCardView.OnSelectedListener() {
			@Override
			public void onSelectView(boolean selected) {
				focus(mHolder, selected, false);
			}
		});
		// Every new card starts unselected and collapsed.
		focus(mHolder, false, true);
		setOnClickListener(mHolder, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A click forces the selected, expanded state onto the card.
				focus(mHolder, true, true);
			}

		});
		return (mHolder);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, Object itemData) {
		SongHolder holder = (SongHolder) viewHolder;

		SyrevioDataObject syrevioObject = (SyrevioDataObject) itemData;
		SongObject object = (SongObject) syrevioObject;
		// The type picks which cover source and default image are used below.
		int typeData = mContext.mTotalDataMng.getTypeSongData(object);
		holder.mTvNameSong.setText(object.getFullName());
		holder.mTvSinger.setVisibility(View.VISIBLE);
		String textSinger = object.getDescription();
		// An empty description and the literal "unknow", in any case, both show the localized
		// unknown title.
		if (StringUtils.isEmptyString(textSinger) || textSinger.equalsIgnoreCase("unknow")) {
			textSinger = mContext.getString(R.string.title_unknown);
		}
		holder.mTvSinger.setText(textSinger);
		// 112: imported song, 105: MIDI song
		Glide.with(mContext).clear(holder.mImgSong);
		if (typeData == 112) {
			String url = syrevioObject.getLinkImg(mRootPath);
			if (!StringUtils.isEmptyString(url)) {
				// Imported covers use the import default only as a placeholder, with no error
				// image, unlike the general branch.
				Glide.with(mContext).load(url).placeholder(R.drawable.song_default_import).into(holder.mImgSong);
			} else {
				holder.mImgSong.setImageResource(R.drawable.song_default_import);
			}
		} else if (typeData == 105) {
			holder.mImgSong.setImageResource(R.drawable.song_default_midi);
		} else {
			// Any other type loads its own cover and falls back to the plain default both while
			// loading and on error.
			String url = object.getLinkImg(mRootPath);
			if (!StringUtils.isEmptyString(url)) {
				Glide.with(mContext).load(url).placeholder(R.drawable.song_default).error(R.drawable.song_default).into(holder.mImgSong);
			} else {
				holder.mImgSong.setImageResource(R.drawable.song_default);
			}
		}
		// Cached on the holder so that focus() can recolour the card without the item.
		holder.isOnline = object.isOnline();
		boolean isClick = object.isClick();
		
		// A clicked item keeps the status slot visible but shows a transparent image, hiding every
		// indicator.
		if (!isClick) {
			// A pending download takes priority over the selection-type indicators.
			if (mContext.mTotalDataMng.isInListDownload(object.getId())) {
				holder.mImgStatus.setVisibility(View.VISIBLE);
				holder.mImgStatus.setImageResource(R.drawable.ic_indicator_download);
			} else {
				int typeSelected = mContext.mTotalDataMng.getTypeSelected(object);

				// 54 and 56 show the pressed indicator, 55 the "next" indicator
				if (typeSelected == 54 || typeSelected == 56) {
					holder.mImgStatus.setVisibility(View.VISIBLE);
					holder.mImgStatus.setImageResource(R.drawable.ic_indicator_press);
				} else if (typeSelected == 55) {
					holder.mImgStatus.setVisibility(View.VISIBLE);
					holder.mImgStatus.setImageResource(R.drawable.ic_indicator_next);
				} else {
					holder.mImgStatus.setVisibility(View.GONE);
				}
			}
		} else {
			holder.mImgStatus.setVisibility(View.VISIBLE);
			holder.mImgStatus.setImageResource(R.drawable.background_transparent);
		}
		
		DBCardView view = (DBCardView) holder.view;
		// Colours follow the card's current selected state, so a focused card that is rebound
		// keeps its focused colours.
		boolean selected = view.isSelected();
		int percent = object.getPercent();
		holder.percent = percent;
		if (holder.isOnline) {
			// A percent of 0 or below hides the bar. For example, percent 40 with mWidth 300 gives
			// a bar 120 px wide.
			holder.mPercentView.setVisibility(percent <= 0 ? View.GONE : View.VISIBLE);
			if (percent > 0) {
				updatePercentView(percent, holder.mPercentView);
				holder.mPercentView.setBackgroundColor(selected ? mVoiceColor : mAlphaVoiceColor);
			}
			// Online songs use the pink pair for the background. Offline songs use the voice
			// colour when selected and alpha black otherwise.
			holder.mRootLayout.setBackgroundColor(selected ? mRedColor : mAlphaRedColor);
		} else {
			holder.mPercentView.setVisibility(View.GONE);
			holder.mRootLayout.setBackgroundColor(selected ? mVoiceColor : mAlphaBlackColor);
		}
	}

	private void updatePercentView(int percent, View percentView) {
		// Width is linear in percent: 25 percent of a 400 px card is 100 px. Values above 100 give
		// a bar wider than the card.
		int newWidth = (int) ((float) percent * mWidth / 100f);
		// The cast requires the bar to be a child of a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) percentView.getLayoutParams();
		layoutParams.width = newWidth;
		percentView.setLayoutParams(layoutParams);
	}
	/**
	 * Restyles a holder for a selection state. When isViewSelect is true, the state is also set on
	 * the card itself.
	 */
	private void focus(SongHolder holder, boolean selected, boolean isViewSelect) {
		DBCardView view = (DBCardView) holder.view;
		if (isViewSelect) {
			view.setSelected(selected);
		}
		// The text views share the card's selected state.
		holder.mTvNameSong.setSelected(selected);
		holder.mTvSinger.setSelected(selected);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mRootLayout.getLayoutParams();
		layoutParams.height = selected ? mExpandHeight : mHeight;
		holder.mRootLayout.setLayoutParams(layoutParams);
		if (holder.isOnline) {
			holder.mRootLayout.setBackgroundColor(selected ? mRedColor : mAlphaRedColor);
			// Uses the percent cached by the most recent bind.
			int percent = holder.percent;
			holder.mPercentView.setVisibility(percent > 0 ? View.VISIBLE : View.GONE);
			if (percent > 0) {
				updatePercentView(percent, holder.mPercentView);
				holder.mPercentView.setBackgroundColor(selected ? mVoiceColor : mAlphaVoiceColor);
			}
		} else {
			holder.mPercentView.setVisibility(View.GONE);
			holder.mRootLayout.setBackgroundColor(selected ? mVoiceColor : mAlphaBlackColor);
		}
	}

	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder) {
		SongHolder holder = (SongHolder) viewHolder;
		// Resets the cached state so that focus() on a recycled holder shows neither the previous
		// item's bar nor its pink colours.
		holder.isOnline = false;
		holder.mRootLayout.setBackgroundColor(mAlphaBlackColor);
		holder.percent = 0;
		holder.mPercentView.setVisibility(View.GONE);
	}

	/**
	 * Holds the child views plus the per-item values that focus() reads between bind and unbind.
	 */
	public class SongHolder extends ViewHolder {
		public TextView mTvNameSong, mTvSinger;
		public ImageView mImgSong, mImgStatus;
		public RelativeLayout mRootLayout;
		public View mPercentView;
		public boolean isOnline;
		public int percent;

		public SongHolder(View view) {
			super(view);
			mTvNameSong = (TextView) view.findViewById(R.id.tv_song);
			mTvSinger = (TextView) view.findViewById(R.id.tv_singer);
			mImgSong = (ImageView) view.findViewById(R.id.img_view);
			mRootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
			mPercentView = view.findViewById(R.id.layout_percent);

			// The typefaces come from the enclosing presenter, which is why the holder is an inner
			// class.
			mTvNameSong.setTypeface(mTypefaceBold);
			mTvSinger.setTypeface(mTypefaceLight);
			mImgStatus = (ImageView) view.findViewById(R.id.img_status);
		}
	}
}
