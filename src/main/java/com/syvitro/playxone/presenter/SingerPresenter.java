/*
 * Builds leanback cards for a singer list, each showing a name and a photo loaded by Glide. The
 * photo location comes from the SingerObject, resolved against a root directory in mRootPath. That
 * directory is read from settings in the constructor and again on each refreshTab() call. Focus
 * reports and clicks go through focus(), which also switches the name between a large and a small
 * text size.
 */
package com.syvitro.playxone.presenter;

import android.graphics.Typeface;
import android.util.TypedValue;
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
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBCardView;

public class SingerPresenter extends Presenter {

    public final static String TAG = SingerPresenter.class.getSimpleName();

    private DBFragmentActivity mContext;
    private Typeface mTypefaceLight;

    private int mWidth;
    private int mHeight;
    private String mRootPath;

    public SingerPresenter(DBFragmentActivity context, Typeface typeface) {

        this.mContext = context;
        this.mTypefaceLight = typeface;

        // The root path is set before any bind can happen, because onBindViewHolder passes it to
        // getLinkImg.
        refreshTab();

        mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.width_singer);
        mHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.row_height_singer);
    }

    /**
     * Only later binds see the new directory; cards already bound keep their current image until
     * they are rebound.
     */
    public void refreshTab() {
        mRootPath = SettingManager.getMainDirectory(mContext);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        DBCardView cardView = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_singer, null);

        // Inflated with a null parent, so size is applied explicitly, and pivots sit at the center
        // for any scale on the card.
        cardView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        cardView.setPivotX(mWidth / 2);
        cardView.setPivotY(mHeight / 2);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        SingerHolder holder = new SingerHolder(cardView);

        // Card focus reports resize the name and toggle its selected state without writing the
        // card's own selected flag.
        cardView.setOnSelectedListener(new DBCardView.OnSelectedListener() {
            @Override
            public void onSelectView(boolean forcus) {
                focus(holder, forcus, false);
            }
        });

        // New cards start unselected, with the small text size.
        focus(holder, false, true);

        // A click marks the card selected and switches the name to the large text size.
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

        SingerHolder holder = (SingerHolder) viewHolder;

        SingerObject singerObject = (SingerObject) item;

        holder.mTvSinger.setText(singerObject.getFullName());

        String linkImg = singerObject.getLinkImg(mRootPath);

        // Clearing first cancels any load still pending for this recycled image view, so a
        // previous singer's image cannot arrive after the new one is requested.
        Glide.with(mContext).clear(holder.mImgSinger);
        // An empty link shows the default singer drawable at once; otherwise that drawable is only
        // the placeholder until Glide finishes.
        if (!StringUtils.isEmptyString(linkImg)) {
            linkImg.replace("http://", "");
            Glide.with(mContext).load(linkImg).placeholder(R.drawable.singer_default).into(holder.mImgSinger);
        } else {
            holder.mImgSinger.setImageResource(R.drawable.singer_default);

        }
    }


    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    public class SingerHolder extends ViewHolder {

        public LinearLayout mRootLayout;

        public TextView mTvSinger;
        public ImageView mImgSinger;

        /**
         * Child views are looked up once per card and reused on every bind.
         */
        public SingerHolder(View view) {
            super(view);

            mTvSinger = (TextView) view.findViewById(R.id.tv_singer);
            mTvSinger.setTypeface(mTypefaceLight);
            mImgSinger = (ImageView) view.findViewById(R.id.img_view);
            mRootLayout = (LinearLayout) view.findViewById(R.id.layout_root);

            mTvSinger.setTypeface(mTypefaceLight);
        }
    }

    /**
     * Text size is read from resources on every call, text_size_singer when focused and
     * text_small_size_singer otherwise; the name's selected state always follows forcus, while the
     * card's follows only when selected is true.
     */
    private void focus(SingerHolder holder, boolean forcus, boolean selected) {
        DBCardView view = (DBCardView) holder.view;

        float textSize = mContext.getResources().getDimension(forcus ? R.dimen.text_size_singer : R.dimen.text_small_size_singer);

        if (selected)
            view.setSelected(forcus);
        holder.mTvSinger.setSelected(forcus);
        // getDimension returns pixels, so the size is applied in pixel units.
        holder.mTvSinger.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
