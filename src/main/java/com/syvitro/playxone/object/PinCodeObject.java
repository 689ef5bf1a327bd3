/*
 * Gson model of a PIN code response. The JSON keys "data", "message" and "status" map to the
 * fields, and the nested "data" object carries "pinCode". The class exposes getters only.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class PinCodeObject {
	@SerializedName("data")
	private DataObject data;
	@SerializedName("message")
	private String message;
	@SerializedName("status")
	private String status;

	public DataObject getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

	public class DataObject {
		@SerializedName("pinCode")
		private String pinCode;

		public String getPinCode() {
			return pinCode;
		}
	}

}
