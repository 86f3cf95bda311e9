/*
 * Location reply carrying a receive-mode code, with LocationMode mapping the codes 0 and 1 to push
 * and poll.
 */
package com.quamevia.galbs2.entity;

public class LocationResp extends CommonResponse {

	int dataReceMode;// 用到的是PUSH和POLL方式

	public int getDataReceMode() {
		return dataReceMode;
	}

	public void setDataReceMode(int dataReceMode) {
		this.dataReceMode = dataReceMode;
	}

	public enum LocationMode {
		LOCATION_MODE_PUSH(0), LOCATION_MODE_POLL(1);

		private int index;

		private LocationMode(int index) {
			this.index = index;
		}

		/**
		 * Maps 0 to LOCATION_MODE_PUSH and 1 to LOCATION_MODE_POLL. Any other value, such as 2,
		 * returns null, so callers must check the result.
		 */
		public static LocationMode getMode(int index) {
			LocationMode mode = null;
			switch (index) {
			case 0:
				mode = LOCATION_MODE_PUSH;
				break;
			case 1:
				mode = LOCATION_MODE_POLL;
				break;
			default:
				break;
			}
			return mode;
		}

		public int getIndex() {
			return index;
		}
	}
}
