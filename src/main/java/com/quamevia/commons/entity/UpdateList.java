/*
 * Holds the result of an update check: a file-service state code, the server time kept as a
 * string, a count of apps needing an update and the list of UpdateApp entries. updateNum is stored
 * on its own, and nothing here ties it to the size of the list. The list reference is stored and
 * returned exactly as passed, not copied.
 */
package com.quamevia.commons.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 升级列表实体类.
 * 
 */
public class UpdateList implements Serializable {

	private static final long serialVersionUID = -3218620473675871866L;

	/**
	 * 文件服务状态
	 */
	private int state;
	/**
	 * 服务器时间
	 */
	private String serverTime;
	/**
	 * 需要更新的app个数
	 */
	private int updateNum;
	/**
	 * 更新列表
	 */
	private List<UpdateApp> updateList;
	
	public UpdateList(){
		
	}
	
	public UpdateList(int state, String serverTime, int updateNum, List<UpdateApp> updateList){
		this.state = state;
		this.serverTime = serverTime;
		this.updateNum = updateNum;
		this.updateList = updateList;
	}

	public String getServerTime() {
		return serverTime;
	}

	public int getState() {
		return state;
	}

	public List<UpdateApp> getUpdateList() {
		return updateList;
	}

	public int getUpdateNum() {
		return updateNum;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUpdateList(List<UpdateApp> updateList) {
		this.updateList = updateList;
	}

	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}

}
