/*
 * Builds a schedule list with two section headers. Position 0 heads the type-2 schedules that
 * follow it, and a second header at scheduleCount heads all other schedules. scheduleCount, the
 * number of type-2 schedules plus one, is recomputed by getView and getSchedule before they call
 * getItemViewType, which reads it. Row indices assume that every type-2 entry comes before the
 * others in the list. Schedule rows show the title, a text built by formatSchedule from the
 * weekday digits and time, and an icon chosen by type from the theme.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.InquirySDDataResp.SDInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<SDInfo> schedules;
	/**
	 * Indices 1 to 7 hold the localized names of Monday to Sunday; the digit strings at 0, 8 and 9
	 * make any single decimal digit a valid index.
	 */
	private String[] weekNames;
	private int onceIcon;
	private int periodIcon;
	private int arrowIcon;
	/**
	 * Valid only after updateScheduleCount runs; getItemViewType uses the last value computed.
	 */
	private int scheduleCount;
	
	
	public ScheduleAdapter(Context context,List<SDInfo> schedules) {
		super();
		this.weekNames = new String[]{"0",
				context.getString(R.string.monday),
				context.getString(R.string.tuesday),
				context.getString(R.string.wednesday),
				context.getString(R.string.thursday),
				context.getString(R.string.friday),
				context.getString(R.string.saturday),
				context.getString(R.string.sunday),
				"8","9",
				};
		this.context = context;
		this.schedules = schedules;
		this.inflater = LayoutInflater.from(context);
		this.loadIcons(context);
	}

	// each digit of the period is a weekday (1 = Monday ... 7 = Sunday)
	private String formatSchedule(SDInfo schedule) 
	{
		StringBuffer scheduleText = new StringBuffer();
		if (schedule.getType() == 1) {
			int week = schedule.getPeriod();
			if (week < 10) {
				scheduleText.append(weekNames[week]);
			}
			else if (week < 100) {
				scheduleText.append(weekNames[week/10] + "、" + weekNames[week%10]);
			}
			else if (week < 1000) {
				// Example: period 135 yields the names for digits 1, 3 and 5 joined with 、, that
				// is Monday、Wednesday、Friday.
				scheduleText.append(weekNames[week/100] + "、" + weekNames[(week/10)%10] + "、" + weekNames[week%10]);
			}
			else if (week < 10000) {
				// Four consecutive days, from 1234 to 4567, use a single range string; other
				// four-digit periods list each day.
				if (week == 1234) {
					scheduleText.append(context.getString(R.string.week_1_to_4));
				}
				else if ( week == 2345){
					scheduleText.append(context.getString(R.string.week_2_to_5));
				}
				else if (week == 3456) {
					scheduleText.append(context.getString(R.string.week_3_to_6));
				}
				else if (week == 4567) {
					scheduleText.append(context.getString(R.string.week_4_to_7));
				}
				else {
					scheduleText.append(weekNames[week/1000] + "、" + weekNames[(week/100)%10] + "、" + weekNames[(week/10)%10] + "、" + weekNames[week%10]);
				}
				
			}
			else if (week < 100000) {
				if (week == 12345) {
					scheduleText.append(context.getString(R.string.week_1_to_5));
				}
				else if (week == 23456) {
					scheduleText.append(context.getString(R.string.week_2_to_6));
				}
				else if (week == 34567) {
					scheduleText.append(context.getString(R.string.week_3_to_7));
				}
				else {
					scheduleText.append(weekNames[week/10000] + "、" + weekNames[(week/1000)%10] + "、" + weekNames[(week/100)%10] + "、" + weekNames[(week/10)%10] + "、" + weekNames[week%10]);
				}
			}
			else if (week < 1000000) {
				// Six digits mean one day is missing. Slot i should hold day i, so the first slot
				// that does not names the missing day. Example: 123467 fills slots 1 to 7 with
				// 1,2,3,4,6,7,7; slot 5 holds 6, so the text is every_week_except plus Friday. For
				// 123456, slot 7 repeats the last digit 6 and so names Sunday.
				int[] weeks = new int[]{0,1,2,3,4,5,6,7};
				weeks[1]=week/100000;
				weeks[2]=(week/10000)%10;
				weeks[3]=(week/1000)%10;
				weeks[4]=(week/100)%10;
				weeks[5]=(week/10)%10;
				weeks[6]=week%10;
				weeks[7]=week%10;
				for (int i=1;i<weeks.length;i++)
				{
					if (weeks[i]!=i) {
						scheduleText.append(context.getString(R.string.every_week_except)+weekNames[i]);
						break;
					}
				}
			}
			else {
				// Seven or more digits count as every day.
				scheduleText.append(context.getString(R.string.everyday));
			}
			
			// Period 0 yields the placeholder "0", which is cleared so that only the time remains.
			if (scheduleText.toString().trim().equals("0")) {
				scheduleText.delete(0, scheduleText.length());
			}
			String time = " " + schedule.getTime();
			// A time with seconds keeps only hour and minute: " 08:30:00" splits into " 08", "30"
			// and "00" and is appended as " " + " 08:30". Shorter times are appended whole after a
			// space.
			scheduleText.append(time.split(":").length >= 3 ? " " + time.split(":")[0] + ":" + time.split(":")[1] : " " + time);
		}
		else {
			DateFormat format = new SimpleDateFormat("yy年MM月dd日 HH:mm");
			String time = schedule.getTime();
			// Non-type-1 schedules show only the time, trimmed the same way.
			scheduleText.append(time.split(":").length >= 3 ? " " + time.split(":")[0] + ":" + time.split(":")[1] : " " + time);
		}
		return scheduleText.toString();
	}
	private void updateScheduleCount()
	{
		scheduleCount = 0;
		if (schedules != null)
		for (SDInfo schedule : schedules)
		{
			if (schedule.getType() == 2) 
			{
				scheduleCount++;
			}
		}
		// The extra one accounts for the header at position 0, so scheduleCount is also the
		// position of the second header.
		scheduleCount = scheduleCount + 1;
	}
	/**
	 * Reads three theme attributes in one call, each falling back to a bundled drawable when the
	 * theme leaves it unset; the indices follow the order of the attribute array.
	 */
	private void loadIcons(Context context) {
		TypedArray typedArray = context.obtainStyledAttributes(new int[]{
				R.attr.schedule_remind_interim_head_picture, 
				R.attr.schedule_remind_long_time_head_picture,
				R.attr.common_go_to_setting_icon});
		
		onceIcon = typedArray.getResourceId(0, R.drawable.once_clock);
		periodIcon = typedArray.getResourceId(1, R.drawable.period_clock);
		arrowIcon = typedArray.getResourceId(2, R.drawable.arrow_right);
		typedArray.recycle();
	}
	public SDInfo getSchedule(int position) 
	{
		this.updateScheduleCount();
		int type = getItemViewType(position);
		if (type == 2) 
		{
			// Example: schedules A and B of type 2 and C of another type give scheduleCount 3 and
			// five positions: 0 header, 1 A, 2 B, 3 header, 4 C. A type-2 row skips one header row
			// and a type-3 row skips two.
			return schedules.get(position - 1);
		}
		if (type == 3 && position - 2 < schedules.size()) 
		{
			return schedules.get(position - 2);
		}
		return null;
	}

	@Override
	public int getCount() {
		// Both headers always appear, so an empty or null list still shows two rows.
		return schedules != null ? schedules.size() + 2 : 2;
	}

	@Override
	public Object getItem(int position) {
		return getSchedule(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// 0 and 1 are section headers, 2 a type-2 schedule, 3 any other schedule
	@Override
	public int getItemViewType(int position) {
		// With a non-empty list, position 0 is the first header and positions 1 to scheduleCount-1
		// are type-2 rows. Position scheduleCount is the second header, and later positions are
		// the other schedules.
		if (schedules != null && schedules.size() != 0) {
			if (position == 0) {
				return 0;
			}
			if (position < scheduleCount){
				return 2;
			}
			else if (position == scheduleCount) {
				return 1;
			}
			return 3;
		}
		
		// With no schedules only positions 0 and 1 exist, and they are the two headers.
		if (position == 0) {
			return 0;
		}
		else if (position == 1) {
			return 1;
		}
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleViewHolder scheduleHolder = null;
		HeaderViewHolder headerHolder = null;
		
		this.updateScheduleCount();
		int type = getItemViewType(position);
		
		// ListView recycles views per view type, so a reused view matches the layout this type
		// inflates and the tag cast below holds.
		if (null == convertView) 
		{
			switch (type) 
			{
				case 0:
				case 1:
					headerHolder = new HeaderViewHolder();
					convertView = inflater.inflate(R.layout.common_list_head, parent,false);
					headerHolder.headerText    =  (TextView)convertView.findViewById(R.id.common_list_head_tv);
					convertView.setTag(headerHolder);
					break;
				case 2:
				case 3:
					scheduleHolder = new ScheduleViewHolder();
					convertView = inflater.inflate(R.layout.schedule_list_item, parent,false);
					scheduleHolder.icon    =  (ImageView)convertView.findViewById(R.id.common_head_img);
					scheduleHolder.titleView = (TextView)convertView.findViewById(R.id.common_title_tv);
					scheduleHolder.messageView = (TextView)convertView.findViewById(R.id.common_msg_tv);
					scheduleHolder.operationIcon = (ImageView)convertView.findViewById(R.id.common_operation_img);
					convertView.setTag(scheduleHolder);
					break;
				default:
					break;
			}
		} 
		else 
		{
			switch (type) 
			{
				case 0:
				case 1:
					headerHolder = (HeaderViewHolder)convertView.getTag();
					break;
				case 2:
				case 3:
					scheduleHolder = (ScheduleViewHolder)convertView.getTag();
					break;
				default:
					break;
			}
		}
		switch (type) 
		{
			case 0:
				headerHolder.headerText.setText(context.getString(R.string.schedule_temp));
				break;
			case 1:
				headerHolder.headerText.setText(context.getString(R.string.schedule_daily));
				break;
			case 2:
				SDInfo schedule = schedules.get(position - 1);
				scheduleHolder.titleView.setText(schedule.getTitle());
				String message = formatSchedule(schedule);
				scheduleHolder.messageView.setText(message);
				// Type-2 rows show the once icon and the others the period icon; both come from
				// loadIcons.
				scheduleHolder.icon.setBackgroundResource(onceIcon);
				scheduleHolder.operationIcon.setBackgroundResource(arrowIcon);
				break;
			case 3:
				schedule = schedules.get(position - 2);
				scheduleHolder.titleView.setText(schedule.getTitle());
				message = formatSchedule(schedule);
				scheduleHolder.messageView.setText(message);
				scheduleHolder.icon.setBackgroundResource(periodIcon);
				scheduleHolder.operationIcon.setBackgroundResource(arrowIcon);
				break;
			default:
				break;
		}
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the four values 0 to 3 returned by getItemViewType, which the list view requires
		// to lie below this count.
		return 4;
	}

	private static final class HeaderViewHolder
	{
		 TextView headerText;
	}
	private static final class ScheduleViewHolder
	{
		ImageView icon;
		TextView  titleView;
		TextView  messageView;
		ImageView operationIcon;
	}
}
