/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.Context), which no registry serves.
 * Here it only says where the Manager keeps its databases (SyrevioContext points it at the HDD's
 * "datas" folder).
 */
package com.couchbase.lite;

import java.io.File;

public interface Context {

    /** The folder that holds the databases. */
    File getFilesDir();
}
