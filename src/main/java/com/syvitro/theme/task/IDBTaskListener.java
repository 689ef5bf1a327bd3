/*
 * Hooks DBTask calls before, during (on a background thread) and after its work.
 */
package com.syvitro.theme.task;

public interface IDBTaskListener {
    public void onPreExcute();
    public void onDoInBackground();
    public void onPostExcute();
}
