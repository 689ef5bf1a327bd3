/*
 * Binds singer cards in a RecyclerView. onCreateViewHolder inflates item_singer and sets the name
 * typeface once per holder. onBindViewHolder sets the name and loads the image with Glide from a
 * link built with the main directory, read once in the constructor; it falls back to a default
 * drawable when the link is empty. Clicking a card passes its SingerObject to
 * OnSingerItemClickListener.
 */
package com.syvitro.playxone.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;

/**
 * RecyclerView adapter for singer cards. Every item must be a SingerObject even though the list is
 * typed as SyrevioDataObject.
 */
public class SingerAdapter extends RecyclerView.Adapter<SingerAdapter.ChanelHolder> implements ISyrevioConstants {

    public static final String TAG = SingerAdapter.class.getSimpleName();
    private Typeface mTypefaceLight;
    private DBFragmentActivity mContext;
    private ArrayList<SyrevioDataObject> listSingerObjects;
    private OnSingerItemClickListener onSingerItemClickListener;
    /**
     * Read once at construction, so a later change to the main directory does not reach this
     * adapter.
     */
    private String mRootPath;

    @Override
    public int getItemCount() {
        if (listSingerObjects != null) {
            return listSingerObjects.size();
        }
        return 0;
    }


    public SingerAdapter(DBFragmentActivity context, ArrayList<SyrevioDataObject> listObjects, Typeface typeface) {
        mContext = context;
        mTypefaceLight = typeface;
        listSingerObjects = listObjects;
        mRootPath = SettingManager.getMainDirectory(context);
        DBLog.d(TAG, "==============>mRootPath=" + mRootPath);
    }

    @Override
    public void onBindViewHolder(ChanelHolder holder, int position) {
        final SingerObject mSingerObjects = (SingerObject) listSingerObjects.get(position);
        holder.mTvSinger.setText(mSingerObjects.getFullName());
        // The image location is resolved by the item using mRootPath; an empty result means no
        // image.
        String imgUrl = mSingerObjects.getLinkImg(mRootPath);
        if (!StringUtils.isEmptyString(imgUrl)) {
            DBLog.e(TAG, TAG + "imgUrl====================> " + imgUrl);
            // The default drawable is shown while Glide loads the image, and also if the load
            // fails to finish.
            Glide.with(mContext).load(imgUrl).placeholder(R.drawable.singer_default).into(holder.mImgSinger);
        } else {
            // Clearing cancels a pending Glide load left by this holder's previous item. Without
            // it, an earlier singer's image could arrive after the default was set.
            Glide.with(mContext).clear(holder.mImgSinger);
            holder.mImgSinger.setImageResource(R.drawable.singer_default);
        }
        // A new listener is set on each bind, capturing the item now shown, so a recycled card
        // reports the right singer.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSingerItemClickListener != null) {
                    onSingerItemClickListener.selectSinger(mSingerObjects);
                }
            }
        });
    }

    /**
     * With a null listener, card clicks are ignored.
     */
    public void setOnSingerItemClickListener(OnSingerItemClickListener onSingerItemClickListener) {
        this.onSingerItemClickListener = onSingerItemClickListener;
    }

    @Override
    public ChanelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_singer, parent, false);
        ChanelHolder holder = new ChanelHolder(v);
        holder.mTvSinger.setTypeface(mTypefaceLight);
        // The selected state lets a marquee-ellipsized name scroll. It is set once per holder
        // because recycling keeps it.
        holder.mTvSinger.setSelected(true);
        return holder;
    }

    /*
     * Provide a reference to the type of views that you are using
     */
    public static class ChanelHolder extends RecyclerView.ViewHolder {

        public TextView mTvSinger;
        public LinearLayout mRootLayout;
        public ImageView mImgSinger;

        /**
         * Views are looked up once here and reused on every bind of this holder.
         */
        public ChanelHolder(View v) {
            super(v);
            mTvSinger = (TextView) v.findViewById(R.id.tv_singer);
            mImgSinger = (ImageView) v.findViewById(R.id.img_view);
            mRootLayout = (LinearLayout) v.findViewById(R.id.layout_root);

        }
    }

    public interface OnSingerItemClickListener {
        void selectSinger(SingerObject singerObject);
    }
}
