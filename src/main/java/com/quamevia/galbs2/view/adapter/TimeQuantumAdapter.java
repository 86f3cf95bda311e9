/*
 * Lists time-range strings, each row a SlideView wrapping an item layout with start and end texts.
 * A shared click listener sits on each row's inner holder view. Each bind stores the row's
 * position in that view's tag, so the listener can recover which range was tapped, for example
 * through getTimeRange. Every SlideView gets the same slide listener.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.view.SlideView;
import com.quamevia.galbs2.view.SlideView.OnSlideListener;

import java.util.List;

/**
 * 时间段Adapter
 */
public class TimeQuantumAdapter extends BaseAdapter {
    
        private Context context;
	private List<String> timeRanges;
	private LayoutInflater inflater;
        private OnClickListener clickListener;
        private OnSlideListener slideListener;
	
	public TimeQuantumAdapter(Context context, List<String> timeRanges,OnClickListener clickListener,OnSlideListener slideListener) {
                this.context = context;
		this.timeRanges = timeRanges;
                this.clickListener = clickListener;
                this.slideListener = slideListener;
		this.inflater = LayoutInflater.from(context);
	}
        
        /**
         * Returns null when no list was given; otherwise an out-of-range position throws from
         * List.get.
         */
        public String getTimeRange(int position) {
            return timeRanges != null ? timeRanges.get(position) : null;
        }
        
	@Override
	public int getCount() {
		return timeRanges == null ? 0 : timeRanges.size();
	}

	@Override
	public Object getItem(int position) {
		return getTimeRange(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Listeners are attached only when a row is built. Recycled rows keep them and only
			// get their tag and texts refreshed below.
			SlideView slideView = new SlideView(context);
                        convertView = slideView;
			holder = new ViewHolder();
			// 初始化布局及其控件
			slideView.setContentView(inflater.inflate(R.layout.times_quantum_list_item, parent, false));
                        slideView.setOnSlideListener(slideListener);
                        slideView.reset();
			holder.startTimeText = (TextView) slideView.findViewById(R.id.start_time_tv); 
			holder.endTimeText = (TextView) slideView.findViewById(R.id.end_time_tv);
                        holder.operationImage = (ImageView) slideView.findViewById(R.id.common_operation_img);
                        holder.holder = (ViewGroup)slideView.findViewById(R.id.holder);
                        holder.holder.setOnClickListener(clickListener);
                        slideView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取数据并显示
		String timeRange = timeRanges.get(position);
		// Each string must hold a dash: "08:00-12:00" splits into "08:00" and "12:00". A string
		// without one leaves a single element, and reading index 1 throws.
		String [] timeRangeArray = timeRange.split("-");
                // Rewritten on every bind because a recycled row may now show a different
                // position.
                holder.holder.setTag(position);
		holder.startTimeText.setText(timeRangeArray[0]);
		holder.endTimeText.setText(timeRangeArray[1]);
		
		return convertView;
	}
	
	private static final class ViewHolder {
            TextView startTimeText;
            TextView endTimeText;
            ImageView operationImage;
            ViewGroup holder;
	}

}
