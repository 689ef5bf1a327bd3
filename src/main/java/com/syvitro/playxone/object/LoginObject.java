/*
 * Login response that also carries a token. It counts as successful when the status is "OK",
 * compared ignoring case, and the token is non-empty. Otherwise the superclass check decides.
 */
package com.syvitro.playxone.object;

import com.syvitro.theme.utils.StringUtils;

public class LoginObject extends ResultObject {
	private String token;

	public LoginObject(String message) {
		super(message);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public boolean isResultOk() {
		if(!StringUtils.isEmptyString(getStatus())
				&& getStatus().equalsIgnoreCase("OK") && !StringUtils.isEmptyString(token)) {
			return true;
		}

		return super.isResultOk();
	}
	
}
