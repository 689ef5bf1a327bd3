/*
 * Builds and fills fixed-size leanback cards for a file browser list, each showing a name and an
 * icon picked from the item's type. Each card gets its size, focus handling and click handling
 * once in onCreateViewHolder, and is then reused through onBindViewHolder. Focus reports and
 * clicks both go through focus(), which swaps the root layout's background between an active and
 * an inactive drawable.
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
import com.syvitro.playxone.object.FileObject;
import com.syvitro.theme.view.DBCardView;

public class FileManagerPresenter extends Presenter {

    public final static String TAG = FileManagerPresenter.class.getSimpleName();

    private DBFragmentActivity mContext;
    private Typeface mTypeface;
    private int mHeight;
    private int mWidth;

    /**
     * Card size is read once here in pixels, so every card created later shares it; later resource
     * changes do not reach this presenter.
     */
    public FileManagerPresenter(DBFragmentActivity context, Typeface typeface) {
        this.mContext = context;
        this.mTypeface = typeface;
        mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.width_app_manager);
        mHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.height_app_manager);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null parent drops the XML root's layout params, which is why explicit
        // width and height params are set just below.
        DBCardView cardView = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_app_manager, null);

        cardView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        // Pivot at the card's center so any scale or rotation on the view happens around its
        // middle; integer division rounds down, e.g. a width of 201 px gives a pivot of 100.
        cardView.setPivotX(mWidth / 2);
        cardView.setPivotY(mHeight / 2);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        FileHolder holder = new FileHolder(cardView);

        // Selection reports from the card only repaint the background; passing false as the last
        // argument leaves the card's own selected flag untouched.
        cardView.setOnSelectedListener(new DBCardView.OnSelectedListener() {
            @Override
            public void onSelectView(boolean select) {
                focus(holder, select, false);
            }
        });

        // New cards start unselected, with the inactive background.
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

        FileHolder holder = (FileHolder) viewHolder;
        FileObject obj = (FileObject) item;

        holder.mTvNameFile.setText(obj.getName());

        // 115 = folder, 117 = video, 116 = audio
        if (obj.getType() == 115) {
            holder.mImgSmall.setImageResource(R.drawable.ic_folder);
        } else if (obj.getType() == 117) {
            holder.mImgSmall.setImageResource(R.drawable.ic_video_file);
        } else if (obj.getType() == 116) {
            holder.mImgSmall.setImageResource(R.drawable.ic_audio_file);
        } else {
            // Any type value other than the three handled above gets the generic file icon.
            holder.mImgSmall.setImageResource(R.drawable.ic_file_normal);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    /**
     * The selected flag controls only whether the card's selected state is written; the background
     * always follows forcus, active when true and home when false.
     */
    private void focus(FileHolder holder, boolean forcus, boolean selected) {
        DBCardView view = (DBCardView) holder.view;
        if (selected)
            view.setSelected(forcus);

        int id = forcus ? R.drawable.background_app_active : R.drawable.background_app_home;
        holder.mRootLayout.setBackgroundResource(id);
    }

    public class FileHolder extends ViewHolder {

        public LinearLayout mRootLayout;

        public TextView mTvNameFile;

        public ImageView mImgSmall;

        /**
         * Child views are looked up once per card, so binding does not search the tree again; the
         * title gets the typeface passed to the presenter.
         */
        public FileHolder(View view) {
            super(view);

            mImgSmall = (ImageView) view.findViewById(R.id.img_small);
            mTvNameFile = (TextView) view.findViewById(R.id.tv_title_app);
            mTvNameFile.setTypeface(mTypeface);
            mTvNameFile.setSelected(true);
            mRootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
        }
    }
}
