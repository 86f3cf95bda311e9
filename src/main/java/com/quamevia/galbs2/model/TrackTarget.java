/*
 * Describes one target shown in the track-tracking panel: a device, group or person with a name,
 * alias, address, level and sort key. compareTo casts its argument and delegates to
 * compareBySortKey, so a target can only be compared with other TrackTarget objects, and sorting
 * orders targets by sort key. clone returns a field-by-field copy that shares the same strings and
 * enum constant.
 */
package com.quamevia.galbs2.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 轨迹跟踪面板目标对象.
 * 
 */
@SuppressWarnings("serial") 
public class TrackTarget implements Serializable, Cloneable, Comparable{
	/**
	 * 用户名称
	 */
	private String name;
	/**
	 * 别名
	 */
	private String alias;
	/**
	 * 地址信息
	 */
	private String address;
	/**
	 * 级别
	 */
	private int level;
	/**
	 * 排序关键字
	 */
	private String sortKey;
	/**
	 * 目标类型
	 */
	private TargetType type;
	
	public TrackTarget() {
	}
	
	public TrackTarget(String name, String alias, String address,
			int level, String sortKey, TargetType type){
		this.name = name;
		this.alias = alias;
		this.address = address;
		this.level = level;
		this.sortKey = sortKey;
		this.type = type;
	}
	
	/**
	 * 根据排序关键字排序.
	 * 
	 * @param that
	 *            待比较的{@link TrackTarget}对象.
	 * @return 比较结果，大于0,等于0或小于0
	 */
	public int compareBySortKey(TrackTarget that) {
		// A null argument sorts before this target, giving 1. Targets with an empty sort key
		// sort after all others and count as equal among themselves.
		int result = 0;
		if (that == null) {
			result = 1;
		} else {
			String otherSortKey = that.getSortKey();
			
			if (!TextUtils.isEmpty(this.sortKey) && !TextUtils.isEmpty(otherSortKey)) {
				// The comparison runs other-against-this, so keys sort in descending order. For
				// example, with this key "b" and the other key "a", "a".compareTo("b") is
				// negative, so this target is treated as smaller and "b" comes before "a".
				result = otherSortKey.compareTo(this.sortKey);
			} else if (!TextUtils.isEmpty(otherSortKey)) {
				result = 1;
			} else if (!TextUtils.isEmpty(this.sortKey)) {
				result = -1;
			}
		}
		return result;
	}

	public String getName() {
		return name;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getAlias() {
		return alias;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public Object clone() {
		TrackTarget trackPanelTarget = null;
        try{
        	// Object.clone copies each field into a new instance without copying the objects they
        	// refer to.
        	trackPanelTarget = (TrackTarget)super.clone();
        }catch(CloneNotSupportedException e) {
            // 已实现 Cloneable，不会发生
        }    
        return trackPanelTarget;
	}

	@Override
	public int compareTo(Object another) {
		// A non-TrackTarget argument throws ClassCastException. A null argument passes the cast
		// and yields 1.
		return compareBySortKey((TrackTarget) another);
	}
	
	public int getLevel() {
		return level;
	}

	public String getSortKey() {
		return sortKey;
	}

	public TargetType getType() {
		return type;
	}

	public enum TargetType{
		DEVICE(0),
		GROUNP(1),
		PERSONAL(2);
		
		int code;
		
		TargetType(int code){
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
	};
}
