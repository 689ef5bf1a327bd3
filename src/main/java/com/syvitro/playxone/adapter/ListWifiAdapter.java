/*
 * Builds ListView rows for scanned Wi-Fi networks on top of DBBaseAdapter. getNormalView inflates
 * a row once and caches its views in a tagged ViewHolder, or reuses a recycled row. It then fills
 * in the SSID, the lock or check icon, the status text, a signal icon picked from WIFI_RES by
 * strength, and the divider. Clicking the row root passes that row's WifiObject to the registered
 * OnWifiListener. selectedPosition hides the dividers around the selected row, and changing it
 * redraws every row.
 */
package com.syvitro.playxone.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.WifiObject;
import com.syvitro.theme.abtractclass.DBBaseAdapter;

import java.util.ArrayList;

public class ListWifiAdapter extends DBBaseAdapter implements ISyrevioConstants {

    public static final String TAG = ListWifiAdapter.class.getSimpleName();
    private Typeface mTypefaceLight;
    private OnWifiListener onPlaylistListener;
    /**
     * -1 means no row is selected; since positions start at 0, no divider is hidden.
     */
    private int selectedPosition=-1;

    public ListWifiAdapter(Activity context, ArrayList<WifiObject> listObjects, Typeface tfLight) {
        super(context, listObjects);
        mTypefaceLight = tfLight;
    }

    /**
     * Stored in the row's tag so a recycled convertView skips the findViewById lookups.
     */
    private static class ViewHolder {
        public TextView mTvWifiName;
        public TextView mTvStatusWifi;
        public ImageView mImgWifi;
        public ImageView mImgDivider;
        public ImageView mImgLock;
        public RelativeLayout mLayoutRoot;
    }

    @Override
    public View getNormalView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_wifi, null);
            rowView.setTag(holder);
            holder.mTvWifiName = (TextView) rowView.findViewById(R.id.tv_wifi_name);
            holder.mTvStatusWifi = (TextView) rowView.findViewById(R.id.tv_status_wifi);
            holder.mImgWifi = (ImageView) rowView.findViewById(R.id.img_wifi);
            holder.mImgDivider = (ImageView) rowView.findViewById(R.id.divider);
            holder.mImgLock = (ImageView)rowView.findViewById(R.id.img_lock);
            // The typeface is set only when a row is created; recycled rows keep it.
            holder.mTvWifiName.setTypeface(mTypefaceLight);
            holder.mLayoutRoot = (RelativeLayout) rowView.findViewById(R.id.layout_root);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        // Every item must be a WifiObject, or this cast throws.
        final WifiObject mWifiObject = (WifiObject) mListObjects.get(position);
        holder.mTvWifiName.setText(mWifiObject.getScanResult().SSID);
        // A new listener is built on each bind and captures this position's object, so a recycled
        // row reports its current network.
        holder.mLayoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPlaylistListener!=null){
                    onPlaylistListener.onGoToDetail(mWifiObject);
                }
            }
        });
        // Open networks show the icon only for type 5, where it is the check mark; secured
        // networks always show it, as a lock unless the type is 5.
        if (mWifiObject.isOpenNetwork()) {
            holder.mImgLock.setVisibility(mWifiObject.getTypeNetwork() == 5 ? View.VISIBLE : View.GONE);
        } else {
            holder.mImgLock.setVisibility(View.VISIBLE);
        }
        holder.mImgLock.setImageResource(mWifiObject.getTypeNetwork() == 5 ? R.drawable.ic_check : R.drawable.ic_lock);
        // Types 5 and 7 hide the status text, and type 6 shows a saved label chosen by whether
        // security equals "1". Any other type hides the status text.
        if(mWifiObject.getTypeNetwork() == 5 || mWifiObject.getTypeNetwork() == 7){
            holder.mTvStatusWifi.setVisibility(View.INVISIBLE);
            holder.mTvStatusWifi.setText(R.string.title_connected);
        }else if(mWifiObject.getTypeNetwork() == 6){
            holder.mTvStatusWifi.setVisibility(View.VISIBLE);
            // For type 6 rows, getSecurity() must not be null, since equalsIgnoreCase is called on
            // it.
            holder.mTvStatusWifi.setText(mWifiObject.getSecurity().equalsIgnoreCase(String.valueOf(1)) ? R.string.title_saved : R.string.title_secured_saved);
        }else{
            holder.mTvStatusWifi.setVisibility(View.INVISIBLE);
        }
        // getStrength() must be a valid index into WIFI_RES, or the array lookup throws.
        holder.mImgWifi.setImageResource(WIFI_RES[mWifiObject.getStrength()]);
        // The divider is hidden on the selected row and on the row above it. Example:
        // selectedPosition 3 hides the dividers of rows 2 and 3.
        holder.mImgDivider.setVisibility(position==selectedPosition || position==selectedPosition-1 ? View.GONE : View.VISIBLE);
        holder.mLayoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlaylistListener != null) {
                    onPlaylistListener.onGoToDetail(mWifiObject);
                }
            }
        });
        return rowView;
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }


    /**
     * While no listener is set, row clicks do nothing.
     */
    public void setOnWifiListener(OnWifiListener onPlaylistListener){
        this.onPlaylistListener = onPlaylistListener;
    }

    public interface OnWifiListener{
        void onGoToDetail(WifiObject wifiObject);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Refreshes every row, because a change affects the dividers of up to four rows (old and new
     * pairs).
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
