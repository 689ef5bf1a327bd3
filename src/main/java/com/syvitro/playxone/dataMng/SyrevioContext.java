/*
 * Couchbase Lite Android context whose files directory becomes the "datas" folder under the given
 * root path when that folder already exists as a directory; otherwise getFilesDir returns the
 * default location.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;

import com.couchbase.lite.android.AndroidContext;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;

public class SyrevioContext extends AndroidContext implements ISyrevioConstants {

    private String mRootPath;

    public SyrevioContext(Context context, String rootPath) {
        super(context);

        this.mRootPath = rootPath;
    }

    @Override
    public File getFilesDir() {
        if (!StringUtils.isEmptyString(mRootPath)) {
            File dbFolder = new File(mRootPath, "datas");
            // The folder is not created here.
            if (dbFolder.exists() && dbFolder.isDirectory()) {
                return dbFolder;
            }
        }
        return super.getFilesDir();
    }
}
