/*
 * Lists fences in two sections, temporary fences first and daily fences second, each under its own
 * header row, with every fence row wrapped in a SlideView. Row positions are mapped through
 * temporaryCount, which countTemporary recomputes on each getView; because daily rows are read at
 * position minus 2, the list must hold all temporary fences before the daily ones. describeFence
 * builds each row's subtitle from the alert type and, for daily fences only, from a weekday set
 * written as the decimal digits of the alert time.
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
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.view.SlideView;

import java.util.List;

/**
 * 围栏列表适配器
 */
public class FenceAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<EleFence> fences;
    private SlideView.OnSlideListener slideListener;
    private View.OnClickListener clickListener;
    /**
     * Indexed by one decimal digit: indices 1 to 7 are Monday to Sunday, and 0, 8 and 9 hold the
     * digits themselves so that any digit 0 to 9 is a valid index.
     */
    private String[] weekNames;
    private int headPicRes;
    private int arrowRes;
    /**
     * One more than the number of temporary fences, which is also the position of the daily
     * header; e.g. 2 temporary fences give 3, so positions 1 and 2 are fences and position 3 is
     * the daily header.
     */
    private int temporaryCount;

    public FenceAdapter(Context context, List<EleFence> fences, View.OnClickListener clickListener,
                        SlideView.OnSlideListener slideListener) {
        this.context = context;

        this.weekNames = new String[] {
                "0",
                context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday),
                context.getString(R.string.sunday),
                "8",
                "9"
        };
        this.fences = fences;
        this.clickListener = clickListener;
        this.slideListener = slideListener;
        this.inflater = LayoutInflater.from(this.context);

        // The theme can override the head picture and arrow icon; when it leaves them unset the
        // drawables given as defaults are used. recycle must come after both reads.
        TypedArray av = context.obtainStyledAttributes(new int[] {
                R.attr.listview_fence_head_picture,
                R.attr.common_go_to_setting_icon
        });

        this.headPicRes = av.getResourceId(0, R.drawable.fences_list_item_head);
        this.arrowRes = av.getResourceId(1, R.drawable.arrow_right);
        av.recycle();
    }

    /**
     * 生成围栏描述
     * @param fence
     * @return
     */
    private String describeFence(EleFence fence) {
        // The text is the arrive, leave or either phrase, then fence_alarm and a tab; only daily
        // fences get a weekday phrase after that, so a temporary fence's text ends at the tab.
        StringBuffer buffer = new StringBuffer();

        EleFence.AlertType type = fence.alertType();

        if (type == EleFence.AlertType.ALERT_IN) {
            buffer.append(context.getString(R.string.arrive));
        } else if (type == EleFence.AlertType.ALERT_OUT) {
            buffer.append(context.getString(R.string.leave));
        } else {
            buffer.append(context.getString(R.string.arrive_or_leave));
        }

        buffer.append(context.getString(R.string.fence_alarm) + "\t");

        // Each decimal digit of the alert time is one weekday (1 Monday to 7 Sunday) and the digit
        // count picks the branch; e.g. 135 becomes Monday、Wednesday、Friday.
        if (fence.fenceType() == EleFence.FenceType.FENCE_DAILY) { // 每日围栏

            int time = fence.getAlertTime();
            if (time < 10) { // 1位数字
                buffer.append(weekNames[time]);
            } else if (time < 100) { // 2位数字
                buffer.append(weekNames[time / 10] + "、" + weekNames[time % 10]);
            } else if (time < 1000) { // 3位数字
                buffer.append(weekNames[time / 100] + "、" + weekNames[time / 10 % 10] + "、"
                              + weekNames[time % 10]);
            } else if (time < 10000) { // 4位数字
                // Four consecutive days get a range string, e.g. 1234 gives week_1_to_4; a set
                // such as 1357 falls through to four names.
                if (time == 1234) {
                    buffer.append(context.getString(R.string.week_1_to_4));
                } else if (time == 2345) {
                    buffer.append(context.getString(R.string.week_2_to_5));
                } else if (time == 3456) {
                    buffer.append(context.getString(R.string.week_3_to_6));
                } else if (time == 4567) {
                    buffer.append(context.getString(R.string.week_4_to_7));
                } else {
                    buffer.append(weekNames[time / 1000] + "、" + weekNames[time / 100 % 10] + "、"
                            + weekNames[time / 10 % 10] + "、" + weekNames[time % 10]);
                }
            } else if (time < 100000) { // 5位数字
                // Five consecutive days work the same way, e.g. 12345 gives week_1_to_5, and any
                // other five digits are listed one by one.
                if (time == 12345) {
                    buffer.append(context.getString(R.string.week_1_to_5));
                } else if (time == 23456) {
                    buffer.append(context.getString(R.string.week_2_to_6));
                } else if (time == 34567) {
                    buffer.append(context.getString(R.string.week_3_to_7));
                } else {
                    buffer.append(weekNames[time / 10000] + "、" + weekNames[time / 1000 % 10] + "、"
                            + weekNames[time / 100 % 10] + "、" + weekNames[time / 10 % 10] + "、"
                            + weekNames[time % 10]);
                }
            } else if (time < 1000000) { // 6位数字
                // Each slot is compared with its own weekday number and the first mismatch is
                // named; e.g. 123567 puts 5 in slot 4, so the text is every_week_except followed
                // by Thursday.
                int[] weekSelected = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
                weekSelected[1] = time / 100000;
                weekSelected[2] = time / 10000 % 10;
                weekSelected[3] = time / 1000 % 10;
                weekSelected[4] = time / 100 % 10;
                weekSelected[5] = time / 10 % 10;
                weekSelected[6] = time % 10;
                weekSelected[7] = time % 10;
                for (int i = 1; i < weekSelected.length; i++) {
                    if (weekSelected[i] != i) {
                        buffer.append(context.getString(R.string.every_week_except) + weekNames[i]);
                        break;
                    }
                }
            } else { // 7位数，表示天天都提醒
                // Seven or more digits are shown as every day.
                buffer.append(context.getString(R.string.everyday));
            }
        }

        return buffer.toString();
    }

    /**
     * Temporary rows sit one past their list index because of the first header, and daily rows two
     * past because both headers come before them; header positions and a null list return null.
     * The mapping uses the count from the last countTemporary call.
     */
    public EleFence getFence(int position) {
        if (this.fences != null) {
            int type = getItemViewType(position);
            if (type == 1) { // 一次性围栏
                return this.fences.get(position - 1);
            } else if (type == 3) { // 每日围栏
                return this.fences.get(position - 2);
            }
        }
        return null;
    }

    /**
     * The final increment adds the first header, so the result is the daily header's position. The
     * fence list must be non-null here.
     */
    public void countTemporary() {
        this.temporaryCount = 0;
        for (EleFence f : this.fences) {
            if (f.fenceType() == EleFence.FenceType.FENCE_TEMPORARY) {
                ++temporaryCount;
            }
        }
        ++temporaryCount;
    }

    @Override
    public int getCount() {
        // The two extra rows are the section headers, which are shown even when both sections are
        // empty.
        return this.fences != null ? this.fences.size() + 2 : 0;
    }

    @Override
    public Object getItem(int position) {
        return getFence(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Four types make ListView recycle header views and fence views separately, so a
        // convertView's tag always holds the holder class its type expects.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // With temporaryCount 3: position 0 is the first header, 1 and 2 are temporary fences, 3
        // is the daily header and 4 onward are daily fences.
        if (position == 0) {
            return 0; // 一次性围栏标题
        } else if (position < this.temporaryCount) {
            return 1; // 一次性围栏
        } else if (position == this.temporaryCount) {
            return 2; // 每日围栏标题
        } else {
            return 3; // 每日围栏
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeadViewHolder headHolder = null;
        FenceViewHolder holder = null;

        // Recounting before getItemViewType makes the mapping follow the current list contents on
        // every bind.
        countTemporary();

        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case 0:
                case 2:
                    headHolder = new HeadViewHolder();

                    convertView = inflater.inflate(R.layout.common_list_head, parent, false);
                    headHolder.titleView = (TextView) convertView.findViewById(R.id.common_list_head_tv);

                    convertView.setTag(headHolder);
                    break;

                case 1:
                case 3:
                    holder = new FenceViewHolder();
                    // A fence row's content is common_list_item placed inside a new SlideView, and
                    // every row shares the one slide listener.
                    SlideView slideView = new SlideView(this.context);

                    convertView = slideView;

                    View slideContentView = inflater.inflate(R.layout.common_list_item, parent,
                            false);

                    slideView.setContentView(slideContentView);
                    slideView.setOnSlideListener(this.slideListener);
                    slideView.reset();

                    holder.headImage = (ImageView) slideView.findViewById(R.id.common_head_img);
                    holder.titleView = (TextView) slideView.findViewById(R.id.common_title_tv);
                    holder.messageView = (TextView) slideView.findViewById(R.id.common_msg_tv);
                    holder.operationImage = (ImageView) slideView
                            .findViewById(R.id.common_operation_img);
                    holder.holder = (ViewGroup) slideView.findViewById(R.id.holder);
                    // The click listener sits on the inner holder group; the group's tag is set to
                    // the list position on each bind below, so a click can be mapped back to a
                    // fence with getFence.
                    holder.holder.setOnClickListener(this.clickListener);

                    slideView.setTag(holder);
                    break;
            }

        } else {
            switch (type) {
                case 0:
                case 2:
                    headHolder = (HeadViewHolder) convertView.getTag();
                    headHolder.titleView.setOnClickListener(null);
                    break;

                case 1:
                case 3:
                    holder = (FenceViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0: // 一次性围栏标题
                headHolder.titleView.setText(context.getString(R.string.fences_temp_one_times));
                break;

            case 1: // 一次性围栏
                EleFence fence1 = this.fences.get(position - 1);

                holder.holder.setTag(position);
                holder.titleView.setText(fence1.getTitle());

                String description1 = describeFence(fence1);

                holder.messageView.setText(description1);
                holder.headImage.setBackgroundResource(this.headPicRes);
                holder.operationImage.setBackgroundResource(this.arrowRes);
                break;

            case 2: // 每日围栏标题
                headHolder.titleView.setText(context.getString(R.string.fences_daily));
                break;

            case 3: // 每日围栏
                EleFence fence2 = this.fences.get(position - 2);

                // Only daily rows set the title size to 18; temporary rows keep the layout size,
                // and the separate view types keep the two kinds apart when views are recycled.
                holder.titleView.setTextSize(18);
                holder.holder.setTag(position);
                holder.titleView.setText(fence2.getTitle());

                String description2 = describeFence(fence2);

                holder.messageView.setText(description2);
                holder.headImage.setBackgroundResource(this.headPicRes);
                holder.operationImage.setBackgroundResource(this.arrowRes);
                break;
        }

        return convertView;
    }

    private static final class HeadViewHolder {
        TextView titleView;
    }

    private static final class FenceViewHolder {
        ImageView headImage;
        TextView titleView;
        TextView messageView;
        ImageView operationImage;
        ViewGroup holder;
    }

}
