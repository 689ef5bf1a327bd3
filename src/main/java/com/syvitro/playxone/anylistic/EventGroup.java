/*
 * Builds one analytics group event from a group name, an event name and a JSON payload. The
 * payload starts with the box serial number and the creation time and then collects extra
 * key/value pairs. getData serialises the payload and keeps the text, and isDataOk checks that
 * text.
 */
package com.syvitro.playxone.anylistic;

import android.text.TextUtils;

import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.StringUtils;

import org.json.JSONObject;

public class EventGroup {
	private String groupName;
	private String eventName;
	private String data;
	private JSONObject mJsonObject;

	public EventGroup(String groupName, String eventName) {
		this.groupName = groupName;
		this.eventName = eventName;
		mJsonObject = new JSONObject();
		try {
			mJsonObject.put("boxId", ApplicationUtils.getSerialNumber());
			mJsonObject.put("timestamp", System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public boolean isDataOk() {
		// True only once data holds text, that is, after getData or after setData with a non-empty
		// string.
		return !TextUtils.isEmpty(data);
	}

	public String getData() {
		// Re-serialises on every call, so any value set through setData is replaced by the current
		// JSON.
		data = mJsonObject.toString();
		if (!StringUtils.isEmptyString(data)) {
			return data;
		}
		return null;
	}

	public void setData(String mData) {
		this.data = mData;
	}

	public void put(String key, String value) {
		// Pairs with an empty key or value are dropped silently. A key that already exists is
		// overwritten.
		if (mJsonObject != null && !TextUtils.isEmpty(value)
				&& !TextUtils.isEmpty(key)) {
			try {
				mJsonObject.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void putInteger(String key,int value){
		if (mJsonObject != null ) {
			try {
				mJsonObject.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
