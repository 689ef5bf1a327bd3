/*
 * Single-method callback for an action with no arguments or result.
 */
package com.syvitro.theme.task;

public interface IDBCallback {
    public abstract void onAction();
}
