/*
 * Holds the paging state for updating data from the server, and serializes the page fields to
 * JSON.
 */
package com.syvitro.playxone.object;

import org.json.JSONObject;

public class OptionObject {
	/**
	 * <p>last time of updated package</p>
	 * */
	private long lastUpdateTime;
	/**
	 * <p>page of last update</p>
	 * */
	private int pageUpdate;
	/**
	 * <p>lastest total page from server</p>
	 * */
	private int totalPage;
	/**
	 * <p>type of using database for update</p>
	 * */
	private int typeSaveDB;
	/**
	 * <p>check update data from server or not</p>
	 * */
	private boolean isAllowCheckUpdate;
	/**
	 * <p>start update data from server</p>
	 * */
	private boolean isStartSaving;
	
	public OptionObject() {
		// The defaults start at page 1 of 1, with save type 3 and update checks allowed.
		pageUpdate = 1;
		totalPage = 1;
		typeSaveDB = 3;
		isAllowCheckUpdate = true;
	}
	
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getPageUpdate() {
		return pageUpdate;
	}

	public void setPageUpdate(int pageUpdate) {
		this.pageUpdate = pageUpdate;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		// Keeps the current page within the total. For example, with pageUpdate 5, setTotalPage(3)
		// lowers pageUpdate to 3.
		if(pageUpdate > totalPage){
			pageUpdate = totalPage;
		}
	}
	
	/**
	 * Writes only lastUpdateTime, page, total and typeSaveDB. The two boolean flags are not
	 * included. Returns null if building the object throws.
	 */
	public JSONObject toJsonObject(){
		try {
			JSONObject result = new JSONObject();
			
			result.put("lastUpdateTime", lastUpdateTime);
			result.put("page", pageUpdate);
			result.put("total", totalPage);
			result.put("typeSaveDB", typeSaveDB);
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public boolean isAllowCheckUpdate() {
		return isAllowCheckUpdate;
	}

	public void setAllowCheckUpdate(boolean isAllowCheckUpdate) {
		this.isAllowCheckUpdate = isAllowCheckUpdate;
	}

	public int getTypeSaveDB() {
		return typeSaveDB;
	}

	public void setTypeSaveDB(int typeSaveDB) {
		this.typeSaveDB = typeSaveDB;
	}

	public boolean isStartSaving() {
		return isStartSaving;
	}

	public void setStartSaving(boolean isStartSaving) {
		this.isStartSaving = isStartSaving;
	}
}
