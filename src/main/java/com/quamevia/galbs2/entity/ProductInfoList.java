/*
 * Product list reply whose ProductInfo items each hold a logo URL, a product name and a product
 * URL.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

public class ProductInfoList extends GeneralResponse {

	private List<ProductInfo> productItems;

	public List<ProductInfo> getProductItems() {
		return productItems;
	}

	public void setProductItems(List<ProductInfo> productItems) {
		this.productItems = productItems;
	}

	/**
	 * Non-static inner class with getters only; its instances keep a reference to the enclosing
	 * list object.
	 */
	public class ProductInfo implements Serializable{
		private String logoUrl;
		private String productName;
		private String productUrl;
		public String getLogoUrl() {
			return logoUrl;
		}
		public String getProductName() {
			return productName;
		}
		public String getProductUrl() {
			return productUrl;
		}
		
	}
}
