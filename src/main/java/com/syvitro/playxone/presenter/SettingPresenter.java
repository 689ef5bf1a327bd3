/*
 * Builds square leanback cards for a settings row, each showing an icon and a name from a
 * SettingObject. Cards get their size, focus handling and click handling once on creation and are
 * refilled per item on bind. Unlike the file and genre presenters, focus() here changes only the
 * card's selected state and never touches the background.
 */
package com.syvitro.playxone.presenter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.object.SettingObject;
import com.syvitro.theme.view.DBCardView;

public class SettingPresenter extends Presenter {

    public final static String TAG = SettingPresenter.class.getSimpleName();

    private DBFragmentActivity mContext;
    private Typeface mTypefaceLight;
    private int mHeight;
    private int mWidth;

    /**
     * Both sides come from row_height_setting, so every card is a square as tall as the settings
     * row.
     */
    public SettingPresenter(DBFragmentActivity context, Typeface typeface) {
        this.mContext = context;
        this.mTypefaceLight = typeface;
        mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.row_height_setting);
        mHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.row_height_setting);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        // The null parent drops the XML root's layout params, so size is set explicitly, with the
        // pivot at the center for any scale on the card.
        DBCardView cardView = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_setting, null);

        cardView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        cardView.setPivotX(mWidth / 2);
        cardView.setPivotY(mHeight / 2);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        SettingHolder holder = new SettingHolder(cardView);

        // Focus reports from the card reach focus() with selected false, which in this presenter
        // changes nothing.
        cardView.setOnSelectedListener(new DBCardView.OnSelectedListener() {
            @Override
            public void onSelectView(boolean forcus) {
                focus(holder, forcus, false);
            }
        });

        // Starts each new card with its selected state cleared.
        focus(holder, false, true);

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

        SettingHolder holder = (SettingHolder) viewHolder;
        SettingObject obj = (SettingObject) item;
        int resId = obj.getResIcon();
        // A zero icon id is skipped, and the image view is left unchanged.
        if (resId != 0) {
            holder.mImgApp.setImageResource(resId);
        }
        holder.mTvName.setText(obj.getName());

        // This call has no effect, because focus() only acts when its last argument is true.
        focus(holder, false, false);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    public class SettingHolder extends ViewHolder {

        public LinearLayout mRootLayout;
        public ImageView mImgApp;
        public TextView mTvName;

        public SettingHolder(View view) {
            super(view);

            mImgApp = (ImageView) view.findViewById(R.id.img_view);
            mTvName = (TextView) view.findViewById(R.id.tv_name);
            mRootLayout = (LinearLayout) view.findViewById(R.id.layout_root);

            mTvName.setTypeface(mTypefaceLight);
        }
    }

    /**
     * Writes forcus into the card's selected state only when selected is true; otherwise the call
     * does nothing.
     */
    private void focus(SettingHolder holder, boolean forcus, boolean selected) {

        DBCardView view = (DBCardView) holder.view;
        if (selected) view.setSelected(forcus);
    }
}
