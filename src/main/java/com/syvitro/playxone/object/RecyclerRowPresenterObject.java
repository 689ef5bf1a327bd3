/*
 * Row presenter backed by a RecyclerView, whose focus follows the row's focus flag.
 */
package com.syvitro.playxone.object;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerRowPresenterObject extends RowPresenterObject {
	private RecyclerView recyclerView;
	
	public RecyclerRowPresenterObject(int id) {
		super(id);
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	@Override
	public boolean onKeyDirection(int keyCode) {
		// Always returns false, so this row never consumes a direction key itself.
		return false;
	}

	@Override
	public void invalidateFocus() {
		if(recyclerView != null) {
			// The view is focusable only while the row is focused, and focus is requested or
			// cleared to match. The adapter is then told to rebind every item, so the items can
			// redraw for the new focus state.
			recyclerView.setFocusable(isFocus);
			recyclerView.setFocusableInTouchMode(isFocus);
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
			if(isFocus) {
				recyclerView.requestFocus();
			} else {
				recyclerView.clearFocus();
			}


            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
		}
	}
}
