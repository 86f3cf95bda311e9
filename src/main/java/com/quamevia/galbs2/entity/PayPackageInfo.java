/*
 * Package list reply holding PayPackage items. Each item describes one package: code, name,
 * original and actual price, start and end time, icon, customer type and count, and description
 * and feature text.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

public class PayPackageInfo extends GeneralResponse{
	private List<PayPackage> items;
	public List<PayPackage> getItems() {
		return items;
	}
	/**
	 * Non-static inner class with getters only; each instance keeps a reference to its enclosing
	 * PayPackageInfo. The prices are floats, so compare them with a tolerance.
	 */
	public class PayPackage implements Serializable{
		private int PackageCode;
		private String PackageName;
		private float OriPrice;
		private float ActPrice;
		private String StartTime;
		private String EndTime;
		private String PackageIcon;
		private int CusType;
		private int CusCount;
		private String Descript;
		private String Feature;
		public float getActPrice() {
			return ActPrice;
		}
		public int getCusCount() {
			return CusCount;
		}
		public int getCusType() {
			return CusType;
		}
		public String getDescript() {
			return Descript;
		}
		public String getEndTime() {
			return EndTime;
		}
		public String getFeature() {
			return Feature;
		}
		public float getOriPrice() {
			return OriPrice;
		}
		public int getPackageCode() {
			return PackageCode;
		}
		public String getPackageIcon() {
			return PackageIcon;
		}
		public String getPackageName() {
			return PackageName;
		}
		public String getStartTime() {
			return StartTime;
		}
	}
}
