/*
 * Holds one SMS keyword record: the keyword text, its type (SMS or WAP), its slot number (1 or 2),
 * a database-style id and the time it was added. Two records are equal when their keyword text,
 * type index and slot index all match. getFormatTime renders addTime through a shared formatter.
 * The int setters turn stored codes back into enum constants, falling back to SMS and KEY1 for
 * unknown codes.
 */
package com.quamevia.commons.entity;

import android.text.TextUtils;

import com.quamevia.commons.AppConstants;

import java.io.Serializable;
import java.util.Date;

/**
 * 短信关键字实体类.
 * 
 */
public class SmsKeyWord implements Serializable {

	private static final long serialVersionUID = -8367813407076407859L;

	private int id;
	/**
	 * 短信关键字名称
	 */
	private String keyword;
	/**
	 * 关键字类型
	 */
	private KeywordType keywordType;
	/**
	 * 关键字编号
	 */
	private KeywordNum keywordNum;
	/**
	 * 添加时间
	 */
	private Date addTime;
	
	public SmsKeyWord(){
		
	}
	
	public SmsKeyWord(String keyword, KeywordType keywordType, KeywordNum keywordNum){
		this.keyword = keyword;
		this.keywordType = keywordType;
		this.keywordNum = keywordNum;
	}

	/**
	 * Returns false when o is null, when it is not a SmsKeyWord (the failed cast is caught), or
	 * when the other keyword text is null or empty. Type and slot are compared by index, so both
	 * objects need a non-null keywordType and keywordNum or a NullPointerException is thrown.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		SmsKeyWord target;
		try {
			target = (SmsKeyWord) o;
		} catch (Exception e) {
			return result;
		}
		if (target == null) {
			return result;
		}
		String temp = target.getKeyword();
		if(!TextUtils.isEmpty(temp)) {
			boolean sameKeyword = temp.equals(this.keyword);
			boolean sameType = target.getKeywordType().getIndex() == this.keywordType.getIndex();
			boolean sameNum = target.getKeywordNum().getIndex() == this.keywordNum.getIndex();
			result = sameKeyword && sameType && sameNum;
		}
		return result;
	}
	
	public Date getAddTime() {
		return addTime;
	}

	/**
	 * addTime is set only through setAddTime, not by either constructor, so it must be set before
	 * this is called.
	 */
	public String getFormatTime() {
		return AppConstants.dateTimeFormat.format(addTime);
	}

	public int getId() {
		return id;
	}

	public String getKeyword() {
		return keyword;
	}

	public KeywordNum getKeywordNum() {
		return keywordNum;
	}

	public KeywordType getKeywordType() {
		return keywordType;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setKeywordNum(int code) {
		this.keywordNum = KeywordNum.getType(code);
	}

	public void setKeywordNum(KeywordNum keywordNum) {
		this.keywordNum = keywordNum;
	}

	public void setKeywordType(int code) {
		this.keywordType = KeywordType.getType(code);
	}

	public void setKeywordType(KeywordType keywordType) {
		this.keywordType = keywordType;
	}

	public enum KeywordType {
		/**
		 * 短信关键字
		 */
		SMS(0),
		/**
		 * wap关键字.
		 */
		WAP(1);

		private int index;

		private KeywordType(int index) {
			this.index = index;
		}

		/**
		 * Maps 0 to SMS and 1 to WAP; any other code, for example 5, falls through to SMS.
		 */
		public static KeywordType getType(int index) {
			switch (index) {
			case 0:
				return SMS;
			case 1:
				return WAP;
			}
			return SMS;
		}

		public int getIndex() {
			return index;
		}
	}

	public enum KeywordNum {
		/** 一号位关键字. */
		KEY1(1),
		/** 二号位关键字. */
		KEY2(2);
		private int index;

		private KeywordNum(int index) {
			this.index = index;
		}

		/**
		 * Slot codes start at 1, unlike KeywordType; 1 maps to KEY1 and 2 to KEY2, while any other
		 * code, for example 0, falls back to KEY1.
		 */
		public static KeywordNum getType(int index) {
			switch (index) {
			case 1:
				return KEY1;
			case 2:
				return KEY2;
			}
			return KEY1;
		}

		public int getIndex() {
			return index;
		}
	}
}
