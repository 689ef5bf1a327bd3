/*
 * Holds only a log tag and the two shared constant interfaces, with no behaviour of its own.
 */
package com.syvitro.playxone.anylistic;

import com.syvitro.playxone.constants.ISyrevioConstants;

public class FlurrySyrevioAnylisticUtils implements IDBAnylisticConstants,
	ISyrevioConstants {
    public static final String TAG = FlurrySyrevioAnylisticUtils.class
	    .getSimpleName();

}
