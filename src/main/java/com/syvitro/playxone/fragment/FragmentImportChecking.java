/*
 * Copies the chosen kind of file into the import folder and registers each one as an offline song,
 * showing a spinner and a per-file counter while it works. findView wires the views, starts the
 * spinner and calls startImport. startImport queues importSongs on the shared background pool.
 * importSongs lists the folder, filters by mType, copies each file, builds a SongObject and adds
 * it to the database. It posts progress text to the UI thread and returns the final message, which
 * the UI thread shows in the header before swapping the progress layout for the content with its
 * Back button. The import uses mFolderPath and mType, which onExtractData reads from the fragment
 * arguments.
 */
package com.syvitro.playxone.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.ImportMusicActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.SyrevioFileManager;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.download.SyrevioTVOUtils;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.FileObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Imports the files of one kind from the folder chosen in FileManagerActivity ("Data"): audio
 * (type 112, ids "T…"), video (113, "V…") or MIDI (105, "M…", with the lyric file &lt;name&gt;.dat
 * beside it) are copied into &lt;main&gt;/song_datas/import/{audio,video,midi} and added to the
 * song database, where search finds them and TotalDataManager plays them from the import folder.
 * Files of other kinds are skipped.
 */
public class FragmentImportChecking extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentImportChecking.class.getSimpleName();

    /**
     * The cast in findView means this fragment must be hosted by ImportMusicActivity.
     */
    private ImportMusicActivity mContext;
    /**
     * True while the files are being imported; the activity ignores Back meanwhile.
     */
    private boolean isLoading;
    private String mFolderPath;
    private int mType;
    /**
     * Read on the UI thread in findView because createSongObject uses it from the background
     * thread.
     */
    private String mUnknownSinger;
    private AnimationDrawable mFrameAnimation;
    private TextView mTvHeader;
    private TextView mTvProcess;
    private View mLayoutProcess;
    private View mLayoutContent;
    private Button mButtonBack;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_import_checking, container, false);
    }

    @Override
    public void findView() {

        mContext = (ImportMusicActivity) getActivity();
        mUnknownSinger = getString(R.string.title_unknown);
        mTvHeader = mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceLight);

        mLayoutProcess = mRootView.findViewById(R.id.layout_process);
        mLayoutContent = mRootView.findViewById(R.id.layout_content);

        mTvProcess = mRootView.findViewById(R.id.tv_process);
        mTvProcess.setTypeface(mContext.mTypefaceLight);

        mButtonBack = mRootView.findViewById(R.id.btn_back);
        mButtonBack.setTypeface(mContext.mTypefaceLight);
        mButtonBack.setOnClickListener(this);

        ImageView imgProgress = mRootView.findViewById(R.id.img_loading);
        mFrameAnimation = (AnimationDrawable) imgProgress.getDrawable();
        // The spinner runs from view creation until onDestroy stops it; the layout shown decides
        // whether it is visible.
        mFrameAnimation.start();

        startImport();
    }

    @Override
    public void onExtractData() {
        super.onExtractData();

        Bundle b = getArguments();
        if (b != null) {
            // Without arguments mType stays 0, which matches no kind in isImportType.
            mFolderPath = b.getString("Data");
            mType = b.getInt("t");
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    private void startImport() {
        // Set before the job is queued, so Back is ignored from the very start of the import.
        isLoading = true;
        showLayoutProcess(true);
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {

            @Override
            public void run() {
                final String message = importSongs();
                // Views are changed only on the UI thread; the message was built on the background
                // thread.
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        isLoading = false;
                        mTvHeader.setText(message);
                        showLayoutProcess(false);
                    }
                });
            }
        });
    }

    /**
     * Runs off the UI thread and returns the message to show.
     */
    private String importSongs() {
        // With no main directory the import stops before any file is listed or copied.
        String mainPath = SettingManager.getMainDirectory(mContext);
        if (StringUtils.isEmptyString(mainPath)) {
            return mContext.getString(R.string.info_hdd_error);
        }

        ArrayList<File> files = new ArrayList<>();
        ArrayList<FileObject> fileObjects = SyrevioFileManager.getAllFileObjects(mContext, mFolderPath, false, true);
        if (fileObjects != null) {
            for (FileObject fileObject : fileObjects) {
                if (isImportType(fileObject)) {
                    files.add(new File(fileObject.getPath()));
                }
            }
        }
        // Also reached when the folder has files but none of the chosen kind.
        if (files.size() == 0) {
            return mContext.getString(R.string.info_import_empty);
        }

        // For mType 113 the target is <main>/song_datas/import/video; mkdirs also creates any
        // missing parent folders.
        File targetDir = new File(mainPath, "song_datas/import/" + getFolderName());
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        // A new manager is stored in TotalDataManager so later screens use the same open database.
        CouchBaseManager couchBaseManager = TotalDataManager.getInstance().getCouchBaseManager();
        if (couchBaseManager == null) {
            couchBaseManager = new CouchBaseManager();
            TotalDataManager.getInstance().setCouchBaseManager(couchBaseManager);
        }
        if (!couchBaseManager.isInitDone()) {
            couchBaseManager.openDatabase(mContext.getApplicationContext(), mainPath);
        }

        int count = 0;
        int size = files.size();
        for (int i = 0; i < size; i++) {
            // The counter is one-based, e.g. the third of ten files shows 3 and 10 in the format.
            final String progress = String.format(mContext.getString(R.string.format_import_progress), i + 1, size);
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mTvProcess.setText(progress);
                }
            });

            File file = files.get(i);
            // A failed copy skips the file, so it is neither added nor counted.
            if (!copyFile(file, targetDir)) {
                continue;
            }
            SongObject songObject = createSongObject(file.getName());
            // A missing or failed lyric copy does not stop the MIDI song from being added.
            if (mType == 105) {
                // The lyric of "abc.mid" is "abc.dat" beside it.
                String lyric = songObject.getLyricData();
                if (!StringUtils.isEmptyString(lyric)) {
                    File lyricFile = new File(file.getParentFile(), lyric);
                    if (lyricFile.isFile()) {
                        copyFile(lyricFile, targetDir);
                    }
                }
            }

            // MIDI songs go through the MIDI document call; audio and video use addDocument with
            // true.
            int result = mType == 105 ? couchBaseManager.addSyrevioMidiDocument(songObject)
                    : couchBaseManager.addDocument(songObject, true);
            // A song imported before is already in the database.
            if (result > 0 || couchBaseManager.getDataWithId(-1, songObject.getId()) != null) {
                // count is the number of files whose song is in the database after this run, new
                // or not.
                count++;
            }
            DBLog.d(TAG, "=========>import " + file.getAbsolutePath() + "===>result=" + result);
        }

        if (count == 0) {
            return mContext.getString(R.string.info_import_error);
        }
        return String.format(mContext.getString(R.string.format_import_done), count);
    }

    /**
     * Any mType other than 112, 113 or 105 returns false, so nothing is imported.
     */
    private boolean isImportType(FileObject fileObject) {
        if (mType == 112) {
            return fileObject.getType() == 116;
        } else if (mType == 113) {
            return fileObject.getType() == 117;
        } else if (mType == 105) {
            // SongObject finds the lyric only for the ".mid" extension.
            return fileObject.getType() != 115 && fileObject.getName().toLowerCase(Locale.US).endsWith(".mid");
        }
        return false;
    }

    private String getFolderName() {
        if (mType == 113) {
            return "video";
        } else if (mType == 105) {
            return "midi";
        }
        return "audio";
    }

    private String getIdPrefix() {
        if (mType == 113) {
            return "V";
        } else if (mType == 105) {
            return "M";
        }
        return "T";
    }

    /**
     * Copies file into targetDir unless a file of the same name and size is already there.
     */
    private boolean copyFile(File file, File targetDir) {
        File target = new File(targetDir, file.getName());
        // A same-name, same-size file counts as already copied, so importing a folder twice copies
        // nothing the second time and still succeeds.
        if (target.isFile() && target.length() == file.length()) {
            return true;
        }
        return SyrevioTVOUtils.copyFileToPath(file.getAbsolutePath(), targetDir.getAbsolutePath());
    }

    /**
     * A song for the imported file: the id is the type letter and the file name's hash, the name is
     * the file name without its extension; nameForSearch drops the accents and shortName keeps
     * the first letter of each word, as the search keys expect.
     */
    private SongObject createSongObject(String fileName) {
        String name = fileName;
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole; "song.mp3" becomes "song".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        String fullName = name.toUpperCase(Locale.US);
        // NFD splits accented letters into a base letter plus marks, which are then removed; Đ has
        // no decomposition, so it is replaced by hand. For example "TÌNH ĐẦU" gives "TINH DAU" and
        // shortName "TD".
        String nameForSearch = Normalizer.normalize(fullName, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "").replace('Đ', 'D');
        StringBuilder shortName = new StringBuilder();
        for (String word : nameForSearch.split("\\s+")) {
            if (word.length() > 0) {
                shortName.append(word.charAt(0));
            }
        }
        // The mask clears the sign bit so the number is never negative; the same file name always
        // gives the same id, which lets the lookup after adding find a song imported earlier.
        String id = getIdPrefix() + (fileName.hashCode() & 0x7fffffff);
        SongObject songObject = new SongObject(id, -1, fullName, shortName.toString(), nameForSearch);
        // Only the file name is stored; the import folder is not part of it.
        songObject.setSongFileData(fileName);
        songObject.setDescription(mUnknownSinger);
        songObject.setIsOnline(false);
        songObject.setIsActive(true);
        return songObject;
    }

    private void showLayoutProcess(boolean isShow) {
        mLayoutProcess.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLayoutContent.setVisibility(isShow ? View.GONE : View.VISIBLE);
        // Focus returns to the Back button only when the content shows after loading.
        if (!isShow) {
            invalidateFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // Back leaves through the activity's own back handling.
            mContext.onKeyBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFrameAnimation != null) {
            mFrameAnimation.stop();
        }
    }

    @Override
    public void onKeyDirection(int direct) {
        // The back button is the only one.
        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {
        // While the progress layout shows, nothing takes focus.
        if (mLayoutContent != null && mLayoutContent.getVisibility() == View.VISIBLE) {
            DBFragmentActivity.focusView(mButtonBack, true);
        }
    }
}
