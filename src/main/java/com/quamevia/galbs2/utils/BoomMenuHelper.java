/*
 * Builds text-inside-circle buttons for a boom menu and picks the menu's layout. The constructor
 * resolves theme attributes into drawable and color resource ids once per instance, using built-in
 * defaults when the theme sets none. createButton then maps a localized label to a slot from 0 to
 * 8 with getMenuIndex. It combines that slot's image with a background color the caller chooses
 * and a text color that all buttons share. getBoomStyleMap separately returns the piece and button
 * placement for a menu of 4 to 9 items.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.quamevia.galbs2.R;

import java.util.HashMap;
import java.util.Map;

public class BoomMenuHelper 
{
	public enum BoomStyleKey {PIECE_STYLE, BUTTON_STYLE}
	public enum BoomMenuItem {LOCATION, TRACE, FENCE, CHAT, NO_CALL, PHOTO_MONITOR, CALL, RECORD_MONITOR, REAL_TIME_MONITOR}

	/**
	 * Default drawables, used when the theme leaves an attribute unset. Each position must match
	 * menuPictureAttrs and the slots that getMenuIndex returns; for example, slot 5 is the
	 * call-out picture.
	 */
	private static int[] drawableIds = 
	{
		R.drawable.test_picture_boom_location, R.drawable.test_picture_boom_trace, R.drawable.test_picture_boom_fence,
		R.drawable.test_picture_boom_chat, R.drawable.test_picture_boom_no_call, R.drawable.test_picture_boom_call_out, R.drawable.test_picture_boom_recording_monitor,
		R.drawable.test_picture_boom_real_time_monitor, R.drawable.test_picture_boom_photo_monitor
	};

	private static int[] menuPictureAttrs =
	{
		R.attr.boom_menu_location_picture, R.attr.boom_menu_track_picture, R.attr.boom_menu_ele_fence_picture,
		R.attr.boom_menu_chat_picture, R.attr.boom_menu_call_forbidden_picture, R.attr.boom_menu_call_out_picture, R.attr.boom_menu_record_monitor_picture,
		R.attr.boom_menu_real_time_monitor_picture, R.attr.boom_menu_photo_monitor_picture
	};

	/**
	 * Default colors in the same order as backgroundAttrIds: nine background colors, then white at
	 * index 9 as the fallback text color.
	 */
	private static int[] colorResIds = 
	{
		R.color.boom_location_color, R.color.boom_trace_color, 
		R.color.boom_fence_color, R.color.boom_chat_color, 
		R.color.boom_no_call_color, R.color.boom_call_phone_color, R.color.boom_record_monitor_color, 
		R.color.boom_real_time_monitor_color, R.color.boom_take_photo_monitor_color, R.color.white
	};

	private static int instanceCount = 0;
	/**
	 * Filled per instance by initResources. buttonImageIds holds 9 ids and buttonColorIds holds
	 * 10, the last of which is the text color.
	 */
	int[] buttonImageIds = new int[drawableIds.length];
	int[] buttonColorIds = new int[colorResIds.length];
	private int[] backgroundAttrIds = 
	{
		R.attr.boom_menu_location_backround_color, R.attr.boom_menu_track_backround_color, 
		R.attr.boom_menu_ele_fence_backround_color, R.attr.boom_menu_chat_backround_color,
		R.attr.boom_menu_call_forbidden_backround_color, R.attr.boom_menu_call_out_backround_color, 
		R.attr.boom_menu_record_monitor_backround_color, R.attr.boom_menu_real_time_monitor_backround_color,
		R.attr.boom_menu_photo_monitor_backround_color, R.attr.boom_menu_inside_text_color
	};
	Context context;

	public BoomMenuHelper(Context context) 
	{
		this.context = context;
		initResources();
	}

	/**
	 * Compares the label with strings read from the given context, so it only matches text in the
	 * current locale. A null or blank label, a null context and any unmatched label all give 0,
	 * the location slot; the call-out string gives 5.
	 */
	public static int getMenuIndex(String menuName, Context context) 
	{
		int menuIndex = 0;
		if(menuName == null || menuName.length() == 0 || menuName.trim().length() == 0 || context == null) {
			return menuIndex;
		}
		Resources res = context.getResources();
		if(menuName.equals(res.getString(R.string.main_page_top_menu_position))) {
			menuIndex = 0;
		}else if(menuName.equals(res.getString(R.string.main_page_top_menu_trace))) {
			menuIndex = 1;
		}else if(menuName.equals(res.getString(R.string.main_page_top_menu_fence))) {
			menuIndex = 2;
		}else if(menuName.equals(res.getString(R.string.main_page_top_menu_chat))) {
			menuIndex = 3;
		}else if(menuName.equals(res.getString(R.string.call_center_menu_names_anti_riot))) {
			menuIndex = 4;
		}else if(menuName.equals(res.getString(R.string.call_out))) {
			menuIndex = 5;
		}else if(menuName.equals(res.getString(R.string.call_center_menu_names_prompt))) {
			menuIndex = 6;
		}else if(menuName.equals(res.getString(R.string.call_center_menu_names_dialing))) {
			menuIndex = 7;
		}else if(menuName.equals(res.getString(R.string.Photo_monitoring))) {
			menuIndex = 8;
		}
		return menuIndex;
	}

	/**
	 * Keys are BoomStyleKey values and values are the library's placement enums. A count outside 4
	 * to 9 gives null, so callers must check the result; for example, 6 gives DOT_6_4 and SC_6_4.
	 */
	public static Map<Object, Object> getBoomStyleMap(int pieceNum)
	{
		Map<Object, Object> boomStyleMap = new HashMap<Object, Object>();
		if (pieceNum > 9 || pieceNum < 4)
		{
			return null;
		}
		switch (pieceNum)
		{
			case 4:
				boomStyleMap.put(BoomStyleKey.PIECE_STYLE, PiecePlaceEnum.DOT_4_2);
				boomStyleMap.put(BoomStyleKey.BUTTON_STYLE, ButtonPlaceEnum.SC_4_2);
				break;
			case 5:
				boomStyleMap.put(BoomStyleKey.PIECE_STYLE, PiecePlaceEnum.DOT_5_4);
				boomStyleMap.put(BoomStyleKey.BUTTON_STYLE, ButtonPlaceEnum.SC_5_4);
				break;
			case 6:
				boomStyleMap.put(BoomStyleKey.PIECE_STYLE, PiecePlaceEnum.DOT_6_4);
				boomStyleMap.put(BoomStyleKey.BUTTON_STYLE, ButtonPlaceEnum.SC_6_4);
				break;
			case 7:
				boomStyleMap.put(BoomStyleKey.PIECE_STYLE, PiecePlaceEnum.DOT_7_4);
				boomStyleMap.put(BoomStyleKey.BUTTON_STYLE, ButtonPlaceEnum.SC_7_4);
				break;
			case 8:
				boomStyleMap.put(BoomStyleKey.PIECE_STYLE, PiecePlaceEnum.DOT_8_2);
				boomStyleMap.put(BoomStyleKey.BUTTON_STYLE, ButtonPlaceEnum.SC_8_2);
				break;
			case 9:
				boomStyleMap.put(BoomStyleKey.PIECE_STYLE, PiecePlaceEnum.DOT_9_1);
				boomStyleMap.put(BoomStyleKey.BUTTON_STYLE, ButtonPlaceEnum.SC_9_1);
				break;
			default:
				break;
		}
		return boomStyleMap;
	}
	
	private void initResources()
	{
		// Resolved against the context's theme. When the theme has no resource for an attribute,
		// getResourceId returns the default at the same position in the paired array.
		TypedArray arrayColors = this.context.obtainStyledAttributes(backgroundAttrIds);
		TypedArray arrayPictures = this.context.obtainStyledAttributes(menuPictureAttrs);
		// Each loop runs over the attribute array, whose length equals that of its default array:
		// 10 for colors and 9 for pictures.
		for(int i = 0;i < backgroundAttrIds.length;i++)
		{
			buttonColorIds[i] = arrayColors.getResourceId(i, colorResIds[i]);
		}
		for(int i = 0;i < menuPictureAttrs.length;i++)
		{
			buttonImageIds[i] = arrayPictures.getResourceId(i, drawableIds[i]);
		}
		// Both arrays are recycled only after all reads are done, since a recycled TypedArray must
		// not be read again.
		arrayColors.recycle();
		arrayPictures.recycle();
	}
	
	//获得当前按钮图片索引
	private int getButtonIndex(int index)
	{
		// Returns a drawable resource id, not an index. A slot outside 0 to 8 falls back to slot
		// 0.
		if (index >= drawableIds.length || index < 0)
		{
			index = 0;
		}
		return buttonImageIds[index];
	}
	
	/**
	 * boomStyleAdv indexes buttonColorIds with no range check, so it must be from 0 to 9, where 9
	 * is the text color. The context parameter is used only for the label lookup; colors come from
	 * the constructor's context. A null or blank label gets the default text resource and the
	 * location picture.
	 */
	public TextInsideCircleButton.Builder createButton(String menuItem, int boomStyleAdv, Context context)
	{
		TextInsideCircleButton.Builder builder = new TextInsideCircleButton.Builder()
							.normalImageRes(getButtonIndex(getMenuIndex(menuItem, context)) )
							.normalColorRes(buttonColorIds[boomStyleAdv])
							.normalTextColor(this.context.getResources().getColor(this.buttonColorIds[this.buttonColorIds.length - 1]));
		if (menuItem == null || menuItem.trim().length() == 0)
		{
			return builder.normalTextRes(R.string.text_inside_circle_button_text_normal);
		}
		else
		{
			return builder.normalText(menuItem);
		}
	}
}
