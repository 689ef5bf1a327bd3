/*
 * Three view callbacks: focus gained, focus released, and enter action.
 */
package com.syvitro.playxone.object;

import android.view.View;

public interface IKeywordListener {
    void onActionFocus(View v);

    void onActionReleaseFocus(View v);

    void onActionEnter(View v);
}
