/*
 * Shows the USB storage tree as a five-column leanback grid, loading each folder's children on a
 * background executor and caching them on the FileObject so that later visits skip the load. A
 * stack of FileObjects records the path from the root: onCreate pushes the root, a folder click
 * pushes that folder, and backToHome pops and reloads whatever is then on top. currentFile marks
 * the folder last requested, so a background result that arrives for another folder is dropped.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.syvitro.playxone.FileManagerActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.SyrevioFileManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.FileObject;
import com.syvitro.playxone.presenter.FileManagerPresenter;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.Stack;

public class FragmentFileManager extends VerticalGridFragment implements ISyrevioConstants {

	private static final int NUM_COLUMNS = 5;
	public static final String TAG = FragmentFileManager.class.getSimpleName();
	private VerticalGridPresenter mGridPresenter;
	private FileManagerActivity mContext;
	private ArrayObjectAdapter mAdapter;
	private FileManagerPresenter mAppPresenter;
	private Stack<FileObject> mStack = new Stack<>();
	private FileObject mRootFile;
	private int mFinalRow;
	private FileObject currentFile;
	private ArrayList<FileObject> mListFileObjects;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (FileManagerActivity) getActivity();
		initFragment();
		// 115 is the folder type
		mRootFile = new FileObject(115, SyrevioFileManager.USB_ROOT, "root");
		if (mStack != null) {
			synchronized (mStack) {
				mStack.push(mRootFile);
			}
		}
		startLoadFileDatas(mRootFile);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mAdapter != null) {
				mAdapter.clear();
				mAdapter = null;
			}
			if (mListFileObjects != null) {
				mListFileObjects.clear();
				mListFileObjects = null;
			}
			if (mStack != null) {
				synchronized (mStack) {
					mStack.clear();
					mStack = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initFragment() {
		mGridPresenter = new VerticalGridPresenter();
		mGridPresenter.setNumberOfColumns(NUM_COLUMNS);
		mGridPresenter.setShadowEnabled(false);
		setGridPresenter(mGridPresenter);
		mAppPresenter = new FileManagerPresenter(mContext, mContext.mTypefaceNormal);
		mAdapter = new ArrayObjectAdapter(mAppPresenter);
		setAdapter(mAdapter);
	}

	private void setupFragment(ArrayList<FileObject> mListFileObjects) {
		mAdapter.clear();
		this.mListFileObjects = mListFileObjects;
		if (this.mListFileObjects != null && this.mListFileObjects.size() > 0) {
			// Row count rounded up, e.g. 12 items over 5 columns gives ceil(2.4) = 3 rows;
			// isFinalRow compares against it.
			this.mFinalRow = (int) Math.ceil(((float) this.mListFileObjects.size()) / NUM_COLUMNS);
			for (FileObject file : mListFileObjects) {
				mAdapter.add(file);
			}
			// Re-registered on every non-empty load; it reads mStack and mContext at click time,
			// not at registration.
			setOnItemViewClickedListener(new OnItemViewClickedListener() {

				@Override
				public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder,
										  Row row) {
					if (item instanceof FileObject) {
						FileObject file = (FileObject) item;
						if (file.getType() == 115) {
							if (file != null && mStack != null) {
								synchronized (mStack) {
									mStack.push(file);
								}
							}
							startLoadFileDatas(file);
						} else {
							// When the activity is selecting type 115, clicking a plain file does
							// nothing, so only folder navigation remains.
							if (mContext.mTypeSelect != 115) {
								mContext.backToHomeWithResult(file);
							}
						}
					}

				}
			});
		} else {
			this.mFinalRow = 0;
		}
	}

	private void startLoadFileDatas(final FileObject mFile) {
		currentFile = mFile;
		// For the root, the title comes from the activity and is left unchanged if that title is
		// empty.
		if (mFile.getName().equals("root")) {
			if (!StringUtils.isEmptyString(mContext.mTitle)) {
				setTitle(mContext.mTitle);
			}
		} else {
			setTitle(mFile.getName());
		}
		ArrayList<FileObject> listChildObjects = mFile.getListChildObjects();
		// Cached children are shown at once, with no progress dialog or background work.
		if (listChildObjects != null) {
			setupFragment(listChildObjects);
			return;
		}
		mContext.showIndicatorProgressDialog();
		DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
			ArrayList<FileObject> listFileObjects;

			@Override
			public void run() {
				listFileObjects = SyrevioFileManager.getAllFileObjects(mContext, mFile.getPath(), false, true);
				// A null result is not cached, so the next visit to this folder loads again.
				if (mFile != null && listFileObjects != null) {
					mFile.setListChildObjects(listFileObjects);
				}
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The dialog is dismissed even when the result is then discarded.
						mContext.dismissProgressDialog();
						// mAdapter is null after onDestroy, and currentFile differs if the user
						// opened another folder during the load; either case drops the result.
						if (mAdapter != null && currentFile == mFile) {
							setupFragment(listFileObjects);
						}
					}
				});

			}
		});
	}

	/**
	 * Pops the current folder, releases it, and reloads the parent, returning true; returns false
	 * when that pop empties the stack (leaving the root) or the fragment is destroyed, so the
	 * caller can leave the screen.
	 */
	public boolean backToHome() {
		if (mStack != null) {
			try {
				synchronized (mStack) {
					if (!mStack.isEmpty()) {
						FileObject file = mStack.pop();
						if (file != null) {
							file.onDestroy();
						}
					}
					if (!mStack.isEmpty()) {
						startLoadFileDatas(mStack.peek());
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public FileObject getCurrentFile() {
		return currentFile;
	}

	/**
	 * True when the selection sits in the last row or the grid is empty; with 12 items (mFinalRow
	 * 3), position 10 gives ceil(11/5) = 3 and is true, while position 9 gives 10/5 = 2 and is
	 * false.
	 */
	public boolean isFinalRow() {
		int numRow = (int) Math.ceil(((float) (((VerticalGridView) getView().findViewById(R.id.browse_grid)).getSelectedPosition() + 1)) / NUM_COLUMNS);
		if (numRow == this.mFinalRow || this.mFinalRow == 0) {
			return true;
		}
		return false;
	}
}
