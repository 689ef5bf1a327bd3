/*
 * Checked exception carrying an install failure message and an optional cause.
 */
package com.syvitro.playxone.soundtouch;

public class InstallerException extends Exception {
	public InstallerException(String message) {
		super(message);
	}
	public InstallerException(String message, Exception e) {
		super(message, e);
	}
}
