/*
 * Sets a ListView's height to the sum of its measured rows and dividers plus 20 px, capped at 65%
 * of the screen height, so the list can show every row inside an enclosing scroll or popup.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * listview工具类，用于更新listview适应弹窗
 * */
public class ListViewUtils {
	public static void setListViewHeight(Context context,ListView listView){
		ListAdapter listAdapter = listView.getAdapter();   
		int totalHeight = 0;  
		int count = listAdapter.getCount(); //返回数据项的数目
		//当有scrollview嵌套时listview无法正常显示，这里设置listview高度，达到全部显示的效果
		for (int i = 0; i < count; i++) {
			// Each row is built fresh and measured with unspecified width and height, which gives
			// its natural size.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);  //计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
		}
		totalHeight = totalHeight + listView.getDividerHeight() * (count-1);//这里最好加上子项间分隔线的高度
 
		ViewGroup.LayoutParams params = listView.getLayoutParams();  
		params.height = totalHeight+20;
		//设置listview高度不能超过屏幕高度的65%
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		//得到当前屏幕的宽度和高度
		int screenW = wm.getDefaultDisplay().getWidth();
		int screenH = wm.getDefaultDisplay().getHeight();
		// For example, a 1920 px screen caps the list at 1248 px.
		if(params.height>screenH*65/100){
			params.height = screenH*65/100;
		}
		listView.setLayoutParams(params);  
	}
}
