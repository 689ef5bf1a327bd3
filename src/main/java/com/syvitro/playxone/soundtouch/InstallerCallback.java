/*
 * Receives the outcome of an install attempt: success or failure.
 */
package com.syvitro.playxone.soundtouch;

public interface InstallerCallback {
	void onSuccess();
	void onFailure(InstallerException e);
}
