/*
 * Holds small string helpers: regex checks reached through a lazily created singleton, a lookup
 * from many Chinese and English month spellings to the app's localized month names, and phone
 * normalisation that drops spacing and the +86 prefix. The static helpers need no instance.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quamevia.galbs2.R;

import java.util.regex.Pattern;

public class FormatUtils {
	/**
	 * Private so instances come only from getInstance, which creates one on its first call and
	 * returns that same object afterwards.
	 */
	private FormatUtils() {
	}
	private static FormatUtils instance;
	public static FormatUtils getInstance() {
		if (instance == null) {
			instance = new FormatUtils();
		}
		return instance;
	}
	
	public boolean isDigits(String str) {
		// The "*" lets zero digits match, so the empty string returns true; the pattern is
		// compiled anew on every call.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	public boolean isWord(String str) {
		// In Java \w is ASCII letters, digits and underscore by default, so at least one such
		// character is required and an empty string, a space or a Chinese character gives false.
		Pattern pattern = Pattern.compile("^\\w+$");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * Compares the input with a fixed set of exact spellings per month and returns that entry of
	 * R.array.months, which must hold at least twelve items; null, empty or any unlisted spelling
	 * returns an empty string. Matching is case- and spacing-exact: "3 月", "3Month" and "03" all
	 * give months[2], while "3  月" with two spaces or "march" give "".
	 */
	public static String getLocalizedMonth(Context context, String month) {
		String[] months = context.getResources().getStringArray(R.array.months);
		String result = "";
		if (!TextUtils.isEmpty(month)) {
			// Months one to nine also accept zero-padded forms such as "01", "01月" and "01 Month";
			// the branches for ten to twelve have no padded forms.
			if (month.equals("一月") || month.equals("1月") || month.equals("一month") || month.equals("1month")
					|| month.equals("一 月") || month.equals("1 月") || month.equals("一 month") || month.equals("1 month")
					|| month.equals("01月") || month.equals("01 month") 
					|| month.equals("一Month") || month.equals("一 Month") || month.equals("1Month") || month.equals("1 Month") || month.equals("01 Month")
					|| month.equals("1") || month.equals("01")) {
				result = months[0];
			} else if(month.equals("二月") || month.equals("2月") || month.equals("二month") || month.equals("2month")
					|| month.equals("二 月") || month.equals("2 月") || month.equals("二 month") || month.equals("2 month")
					|| month.equals("02月") || month.equals("02 month")
					|| month.equals("二Month") || month.equals("二 Month") || month.equals("2Month") || month.equals("2 Month") || month.equals("02 Month")
					|| month.equals("2") || month.equals("02")) {
				result = months[1];
			} else if(month.equals("三月") || month.equals("3月") || month.equals("三month") || month.equals("3month")
					|| month.equals("三 月") || month.equals("3 月") || month.equals("三 month") || month.equals("3 month")
					|| month.equals("03月") || month.equals("03 month")
					|| month.equals("三Month") || month.equals("三 Month") || month.equals("3Month") || month.equals("3 Month") || month.equals("03 Month")
					|| month.equals("3") || month.equals("03")) {
				result = months[2];
			} else if(month.equals("四月") || month.equals("4月") || month.equals("四month") || month.equals("4month")
					|| month.equals("四 月") || month.equals("4 月") || month.equals("四 month") || month.equals("4 month")
					|| month.equals("04月") || month.equals("04 month")
					|| month.equals("四Month") || month.equals("四 Month") || month.equals("4Month") || month.equals("4 Month") || month.equals("04 Month")
					|| month.equals("4") || month.equals("04")) {
				result = months[3];
			} else if(month.equals("五月") || month.equals("5月") || month.equals("五month") || month.equals("5month")
					|| month.equals("五 月") || month.equals("5 月") || month.equals("五 month") || month.equals("5 month")
					|| month.equals("05月") || month.equals("05 month")
					|| month.equals("五Month") || month.equals("五 Month") || month.equals("5Month") || month.equals("5 Month") || month.equals("05 Month")
					|| month.equals("5") || month.equals("05")) {
				result = months[4];
			} else if(month.equals("六月") || month.equals("6月") || month.equals("六month") || month.equals("6month")
					|| month.equals("六 月") || month.equals("6 月") || month.equals("六 month") || month.equals("6 month")
					|| month.equals("06月") || month.equals("06 month")
					|| month.equals("六Month") || month.equals("六 Month") || month.equals("6Month") || month.equals("6 Month") || month.equals("06 Month")
					|| month.equals("6") || month.equals("06")) {
				result = months[5];
			} else if(month.equals("七月") || month.equals("7月") || month.equals("七month") || month.equals("7month")
					|| month.equals("七 月") || month.equals("7 月") || month.equals("七 month") || month.equals("7 month")
					|| month.equals("07月") || month.equals("07 month")
					|| month.equals("七Month") || month.equals("七 Month") || month.equals("7Month") || month.equals("7 Month") || month.equals("07 Month")
					|| month.equals("7") || month.equals("07")) {
				result = months[6];
			} else if(month.equals("八月") || month.equals("8月") || month.equals("八month") || month.equals("8month")
					|| month.equals("八 月") || month.equals("8 月") || month.equals("八 month") || month.equals("8 month")
					|| month.equals("08月") || month.equals("08 month")
					|| month.equals("八Month") || month.equals("八 Month") || month.equals("8Month") || month.equals("8 Month") || month.equals("08 Month")
					|| month.equals("8") || month.equals("08")) {
				result = months[7];
			} else if(month.equals("九月") || month.equals("9月") || month.equals("九month") || month.equals("9month")
					|| month.equals("九 月") || month.equals("9 月") || month.equals("九 month") || month.equals("9 month")
					|| month.equals("09月") || month.equals("09 month")
					|| month.equals("九Month") || month.equals("九 Month") || month.equals("9Month") || month.equals("9 Month") || month.equals("09 Month")
					|| month.equals("9") || month.equals("09")) {
				result = months[8];
			} else if(month.equals("十月") || month.equals("10月") || month.equals("十month") || month.equals("10month")
					|| month.equals("十 月") || month.equals("10 月") || month.equals("十 month") || month.equals("10 month")
					|| month.equals("十Month") || month.equals("十 Month") || month.equals("10Month") || month.equals("10 Month")
					|| month.equals("10")) {
				result = months[9];
			} else if(month.equals("十一月") || month.equals("11月") || month.equals("十一month") || month.equals("11month")
					|| month.equals("十一 月") || month.equals("11 月") || month.equals("十一 month") || month.equals("11 month")
					|| month.equals("十一Month") || month.equals("十一 Month") || month.equals("11Month") || month.equals("11 Month")
					|| month.equals("11")) {
				result = months[10];
			} else if(month.equals("十二月") || month.equals("12月") || month.equals("十二month") || month.equals("12month")
					|| month.equals("十二 月") || month.equals("12 月") || month.equals("十二 month") || month.equals("12 month")
					|| month.equals("十二Month") || month.equals("十二 Month") || month.equals("12Month") || month.equals("12 Month")
					|| month.equals("12")) {
				result = months[11];
			}
		}
		return result;
	}
	
	/**
	 * Removes every space and hyphen, then strips one leading "+86" or, failing that, one leading
	 * "86"; e.g. "+86 12-34" gives "1234" and "8612" gives "12". Null or empty input is returned
	 * unchanged.
	 */
	public static String normalizePhone(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			// replaceAll takes a regex, but " " and "-" carry no special meaning there, so they
			// are removed literally.
			phone = phone.replaceAll(" ", "");
			phone = phone.replaceAll("-", "");
			// "+86" is tested first because a number still starting with "+" would never match the
			// "86" check.
			if (phone.startsWith("+86")) {
				phone = phone.substring(3);
			} else if (phone.startsWith("86")) {
				phone = phone.substring(2);
			}
		}
		return phone;
	}
}
