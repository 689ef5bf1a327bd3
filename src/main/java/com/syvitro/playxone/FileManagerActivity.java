/*
 * Lets the user pick a file or folder in a fragment declared in the layout, with a bottom row
 * holding Cancel and, only for selection type 115, Select. The intent gives an optional title and
 * the type "t", which is sent back with the chosen path. Down on the fragment's final row moves
 * focus into the button row, Up leaves it, and Left/Right move between buttons. Results go back
 * through setResult, either RESULT_OK with extras "Data" and "t" or RESULT_CANCELED.
 */
package com.syvitro.playxone;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitro.playxone.fragment.FragmentFileManager;
import com.syvitro.playxone.object.FileObject;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBKeyboardView;

import java.util.ArrayList;

public class FileManagerActivity extends DBFragmentActivity implements View.OnClickListener {
    public static final String TAG = FileManagerActivity.class.getSimpleName();
    public String mTitle;
    public int mTypeSelect;
    private Button mBtnCancel;
    private Button mBtnSelect;
    private FragmentFileManager mFragmentHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra("name");
            mTypeSelect = intent.getIntExtra("t", -1);
        }
        mBtnSelect = findViewById(R.id.btn_select);
        mBtnSelect.setTypeface(mTypefaceNormal);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setTypeface(mTypefaceNormal);
        mBtnSelect.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        // Cancel is always index 0 in mListButtons, so the row order is Cancel then Select and
        // currentPos indexes into this list.
        mListButtons.add(mBtnCancel);
        // For any type other than 115, Select is invisible and kept out of the list, so the row
        // has only one button.
        mBtnSelect.setVisibility(mTypeSelect == 115 ? View.VISIBLE : View.INVISIBLE);
        if (mBtnSelect.getVisibility() == View.VISIBLE){
            mListButtons.add(mBtnSelect);
        }
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
        FragmentManager fragmentManager = getFragmentManager();
        mFragmentHome = (FragmentFileManager) fragmentManager.findFragmentById(R.id.fragment_file_manager_home);
        if (mFragmentHome != null) {
            // A null fragment or an empty title leaves the fragment's own title unchanged.
            if (!StringUtils.isEmptyString(mTitle)) {
                mFragmentHome.setTitle(mTitle);
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The fragment handles Back first whenever its backToHome returns true; only
                // otherwise is the screen closed as cancelled.
                if (mFragmentHome != null && mFragmentHome.backToHome()) {
                    return true;
                }
                backToHome();
                return true;
            }
            if (DBKeyboardView.isDownKey(keyCode)) {
                // Down inside the list drops any button focus and still passes to super. Down on
                // the final row enters the button row and is consumed, unless the row already had
                // focus.
                if (!mFragmentHome.isFinalRow()) {
                    removeFocusRowButton();
                }else{
                    if (startFocusRowButton()) {
                        return true;
                    }
                }
            } else if (DBKeyboardView.isUpKey(keyCode)) {
                if (removeFocusRowButton()) {
                    return true;
                }
            } else if (DBKeyboardView.isRightKey(keyCode)) {
                // 16 and 17 are the left and right codes selectRowButton expects; they are
                // consumed only while the button row has focus.
                if (selectRowButton(17)) {
                    return true;
                }
            } else if (DBKeyboardView.isLeftKey(keyCode)) {
                if (selectRowButton(16)) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void backToHome() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    public void backToHomeWithResult(FileObject data) {
        Intent intent = new Intent();
        intent.putExtra("Data", data.getPath());
        intent.putExtra("t", mTypeSelect);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_cancel:
                backToHome();
                break;
            case R.id.btn_select: {
                // With no current file, Select behaves like Cancel and returns RESULT_CANCELED.
                FileObject fileObject = mFragmentHome.getCurrentFile();
                if (fileObject != null) {
                    backToHomeWithResult(fileObject);
                } else {
                    backToHome();
                }
                break;
            }
        }
    }

    private ArrayList<Button> mListButtons = new ArrayList<>();
    /**
     * True while focus is in the button row; the three row methods check it to decide whether a
     * key was consumed.
     */
    private boolean isSelectRowButton;
    private int currentPos;

    /**
     * Returns true only on the move into the button row. With Select visible, focus starts on it
     * at currentPos 1, the last index; otherwise it starts on Cancel at 0.
     */
    public boolean startFocusRowButton() {
        boolean isProcessKeyEvent = false;
        if (!isSelectRowButton) {
            isSelectRowButton = true;
            isProcessKeyEvent = true;
            if (mBtnSelect.getVisibility() == View.VISIBLE){
                currentPos = 1;
                focusView(mBtnSelect, true);
                focusView(mBtnCancel, false);
            }else{
                currentPos = 0;
                focusView(mBtnCancel, true);
            }

        }
        return isProcessKeyEvent;
    }

    public boolean removeFocusRowButton() {
        boolean isProcessKeyEvent = false;
        if (isSelectRowButton) {
            isSelectRowButton = false;
            isProcessKeyEvent = true;
            focusView(mBtnCancel, false);
            focusView(mBtnSelect, false);
        }
        return isProcessKeyEvent;
    }

    // direction: 16 moves left, 17 moves right
    public boolean selectRowButton(int direction) {
        boolean isProcessKeyEvent = false;
        if (isSelectRowButton) {
            isProcessKeyEvent = true;
            if (direction == 16) {
                // Clamped to the list bounds. With both buttons, Right at 1 stays 1 and Left at 0
                // stays 0. With only Cancel, any move stays 0.
                currentPos--;
                if (currentPos < 0) {
                    currentPos = 0;
                }
            } else if (direction == 17) {
                currentPos++;
                if (currentPos >= mListButtons.size()) {
                    currentPos = mListButtons.size() - 1;
                }
            }
            for (int i = 0; i < mListButtons.size(); i++) {
                if (i == currentPos) {
                    focusView(mListButtons.get(i), true);
                } else {
                    focusView(mListButtons.get(i), false);
                }
            }

        }
        return isProcessKeyEvent;
    }
}
