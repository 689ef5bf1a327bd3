/*
 * Base class for focusable rows. It stores the row's id, its focus flag and the position of the
 * focused item, and leaves key handling and the focus display to subclasses.
 */
package com.syvitro.playxone.object;

public abstract class RowPresenterObject {
	protected int currentFocusItemPosition;
	protected boolean isFocus;
	private int id;

	public RowPresenterObject(int id) {
		this.id = id;
	}

	public int getCurrentFocusItemPosition() {
		return currentFocusItemPosition;
	}

	public void setCurrentFocusItemPosition(int currentFocusItemPosition) {
		this.currentFocusItemPosition = currentFocusItemPosition;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isFocus() {
		return isFocus;
	}

	public void setIsFocus(boolean isFocus) {
		// The flag is stored before invalidateFocus is called, because subclasses read isFocus to
		// update their views.
		this.isFocus = isFocus;
		invalidateFocus();
	}

	public abstract boolean onKeyDirection(int keyCode);
	public abstract void invalidateFocus();
}
