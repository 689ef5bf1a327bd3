/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.android.AndroidContext), which no registry
 * serves. It wraps an Android Context; the databases go in its files directory unless a subclass
 * (SyrevioContext) overrides getFilesDir.
 */
package com.couchbase.lite.android;

import com.couchbase.lite.Context;

import java.io.File;

public class AndroidContext implements Context {

    private final android.content.Context wrappedContext;

    public AndroidContext(android.content.Context wrappedContext) {
        this.wrappedContext = wrappedContext;
    }

    @Override
    public File getFilesDir() {
        return wrappedContext.getFilesDir();
    }
}
