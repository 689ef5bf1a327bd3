/*
 * A base RecyclerView adapter that keeps one selected row and moves it with D-pad keys or clicks.
 * On attach it stores the layout manager and puts a key listener on the RecyclerView. For a
 * LinearLayoutManager, left/right keys (horizontal) or up/down keys (vertical) call
 * onChangeSelectedItem, which clamps the new index and passes it to setSelectedItem.
 * setSelectedItem scrolls to the new row and rebinds the old and new rows, so onBindViewHolder
 * runs the subclass focus or lost-focus hook on each. The isAllowNext flag lets only one key-down
 * through per key-up, and setListObjects swaps the data and forces selection back to row 0.
 */
package com.syvitro.playxone.adapter;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.view.DBKeyboardView;

import java.util.ArrayList;

public abstract class DBRecyclerViewAdapter<VH extends DBRecyclerViewAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final String TAG = DBRecyclerViewAdapter.class.getSimpleName();
    /**
     * Direction codes for onChangeSelectedItem; any other value leaves the index unchanged but
     * still reselects it.
     */
    public static final int INCREASE_SELECTED = 1;
    public static final int DECREASE_SELECTED = 2;
    public DBFragmentActivity mContext;
    /**
     * Subclasses read items from this list, and getItemCount and onChangeSelectedItem size the
     * selection by it.
     */
    public ArrayList<? extends Object> mListObjects;
    private RecyclerView mRecyclerView;
    /**
     * Captured when the adapter is attached; while it is null, selection changes rebind rows
     * without scrolling.
     */
    private RecyclerView.LayoutManager mLayoutMng;
    private int selectedItem = 0;
    /**
     * Set by the first key-down and cleared by key-up or a new list; while it is set, every
     * further key-down is consumed unhandled.
     */
    private boolean isAllowNext;

    public int getSelectedItem() {
        return selectedItem;
    }
    /**
     * Rejects indexes outside 0..getItemCount()-1, such as the -1 RecyclerView reports for an
     * unpositioned view, and repeats of the current index unless forced. Example: moving from 2 to
     * 3 scrolls to 3, then rebinds 3 and 2.
     */
    private void setSelectedItem(int selectedItem, boolean isForceChangeItem) {
        if (!((selectedItem < 0) || (selectedItem >= getItemCount())) && ((selectedItem != this.selectedItem) || isForceChangeItem)) {
            int oldItem = this.selectedItem;
            this.selectedItem = selectedItem;
            if (mLayoutMng != null) {
                mLayoutMng.smoothScrollToPosition(mRecyclerView, null, selectedItem);
            }
            // Rebinding both rows makes onBindViewHolder give the new row the focus animation and
            // the old row the lost-focus animation.
            notifyItemChanged(selectedItem);
            notifyItemChanged(oldItem);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Subclasses call this after filling their views, so the row's selected state and
        // animation follow selectedItem.
        boolean isFocusView = (position == selectedItem);
        holder.itemView.setSelected(isFocusView);
        if (isFocusView) {
            startAnimWhenFocus(holder, position);
        } else {
            startAnimLostFocus(holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for smooth scrolling and for looking up the position of clicked rows.
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            mLayoutMng = mRecyclerView.getLayoutManager();
            mRecyclerView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mLayoutMng != null && (mLayoutMng instanceof LinearLayoutManager)) {
                            // A held key sends repeated downs before any up; consuming them here
                            // moves the selection at most once per press.
                            if(isAllowNext){
                                return true;
                            }
                            int dir = ((LinearLayoutManager) mLayoutMng).getOrientation();
                            // Set before the key is checked, so even a key this listener ignores
                            // blocks the next key-down until a key-up.
                            isAllowNext=true;
                            switch (dir) {
                                case RecyclerView.HORIZONTAL:
                                    if (DBKeyboardView.isLeftKey(keyCode)) {
                                        // Returns true whenever the list is non-empty, so the key
                                        // is consumed even at either end of the list.
                                        return onChangeSelectedItem(DECREASE_SELECTED);
                                    } else if (DBKeyboardView.isRightKey(keyCode)) {
                                        return onChangeSelectedItem(INCREASE_SELECTED);
                                    }
                                    break;
                                case RecyclerView.VERTICAL:
                                    if (DBKeyboardView.isUpKey(keyCode)) {
                                        return onChangeSelectedItem(DECREASE_SELECTED);
                                    } else if (DBKeyboardView.isDownKey(keyCode)) {
                                        return onChangeSelectedItem(INCREASE_SELECTED);
                                    }
                                    break;
                            }
                        }
                    }else if(event.getAction()==KeyEvent.ACTION_UP){
                        // A key-up re-arms the listener for the next press.
                        isAllowNext = false;
                    }
                    return false;
                }
            });
        }
    }
    protected abstract void startAnimWhenFocus(VH vh, int position);
    protected abstract void startAnimLostFocus(VH vh, int position);

    /**
     * Steps the index by one and clamps it to the list. Example: with 5 items and 4 selected,
     * INCREASE gives 5, which is clamped to 4. setSelectedItem then does nothing, but the method
     * still returns true. A null or empty list returns false, so the key is left to other
     * handlers.
     */
    public boolean onChangeSelectedItem(int status){
        DBLog.d(TAG,"=========>direction="+status);
        boolean result = false;
        int newSelectedItem = selectedItem;
        if(mListObjects!=null && mListObjects.size()>0){
            result = true;
            if(status == INCREASE_SELECTED){
                newSelectedItem++;
                if(newSelectedItem>=mListObjects.size()){
                    newSelectedItem=mListObjects.size()-1;
                }
            } else if(status == DECREASE_SELECTED){
                newSelectedItem--;
                if(newSelectedItem<0){
                    newSelectedItem=0;
                }
            }
            setSelectedItem(newSelectedItem, false);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        if (mListObjects != null) {
            return mListObjects.size();
        }
        return 0;
    }

    public ArrayList<? extends Object> getListObjects() {
        return mListObjects;
    }

    /**
     * A null argument is ignored and the current list is kept.
     */
    public void setListObjects(ArrayList<? extends Object> newObjectList, boolean clearOld) {
        if (newObjectList == null) {
            return;
        }
        if (mListObjects != null && clearOld) {
            // The old list object is emptied in place, so any other holder of that list sees it
            // empty.
            mListObjects.clear();
            mListObjects = null;
        }
        // Clears a key-down left pending from before the swap, so the next press is handled.
        isAllowNext = false;
        mListObjects = newObjectList;
        notifyDataSetChanged();
        if (mListObjects != null && mListObjects.size() > 0) {
            // Forced, because selectedItem may already be 0 and row 0 must still be rebound and
            // scrolled to. With an empty list, selectedItem keeps its old value.
            setSelectedItem(0, true);
        }
    }

    public DBRecyclerViewAdapter(DBFragmentActivity context, ArrayList<? extends Object> listObjects) {
        mContext = context;
        mListObjects = listObjects;
    }

    /**
     * Non-static so its click listener can reach mRecyclerView and setSelectedItem.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
            // findView runs inside this constructor, before a subclass's field initializers, so
            // subclass fields set in findView must have no initializers of their own, or those
            // initializers would overwrite them.
            findView(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null) {
                        // A click moves the selection to the clicked row; -1 for a view without a
                        // position is rejected by the range check.
                        int clickedPosition = mRecyclerView.getChildAdapterPosition(v);
                        setSelectedItem(clickedPosition, false);
                    }
                }
            });
        }
        public abstract void findView(View v);
    }
}
