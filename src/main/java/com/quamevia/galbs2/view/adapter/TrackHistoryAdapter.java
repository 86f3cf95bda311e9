/*
 * Shows tracks in a sticky-header list grouped by calendar day, and also serves as a
 * SectionIndexer over the same groups. setTracks is the entry point: it converts each create time
 * with DateTimeUtils.toLocalDate, then buildSectionPositions finds where each day starts. That
 * pass fills the sections titles and overwrites every track's id with the index of its section's
 * first track. getHeaderView, getTracksByHeaderId and the section lookups read those ids and the
 * two parallel arrays sections and sectionPositions, which only setTracks fills.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quamevia.commons.AppConstants;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 轨迹历史列表Adapter，按日期分组
 */

public class TrackHistoryAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter{
	
    private List<Track> tracks;
    private LayoutInflater inflater;
    /**
     * sections[i] is the title of the section that starts at list index sectionPositions[i].
     */
    private String[] sections;
    private int[] sectionPositions;
    private Context context;
    /**
     * Scratch calendars shared by calls to buildSectionPositions; each use sets its time before
     * reading any field.
     */
    Calendar currentCalendar = Calendar.getInstance();
    Calendar trackCalendar = Calendar.getInstance();
    private OnClickListener clickListener = null;

    public TrackHistoryAdapter(Context context, OnClickListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Changes the tracks in place, so the caller's Track objects carry the converted times
     * afterwards.
     */
    private void normalizeCreateTimes() {
        Track track;
        if(tracks != null && tracks.size() > 0) {
            for (int i = 0; i < tracks.size(); i++) {
                track = tracks.get(i);
                track.setCreateTime(DateTimeUtils.toLocalDate(track.getCreateTime()));
            }
        }
    }

    /**
     * Assumes tracks are non-empty and ordered newest first. A new section starts whenever a
     * track's year is earlier, or its day of year smaller within the same year, than the current
     * section's; each track's id is
     * overwritten with the index of the first track of its section, which getHeaderId then
     * returns. For example, days 120, 120, 119, 119, 118 give section positions [0, 2, 4] and ids
     * 0, 0, 2, 2, 4.
     */
    private int[] buildSectionPositions() {
        ArrayList<Integer> dividerPositionArray = new ArrayList<Integer>();
        Track track = tracks.get(0);
        currentCalendar.setTime(new Date());
        int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        currentCalendar.setTime(track.getCreateTime());
        int trackDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
        int trackYear = currentCalendar.get(Calendar.YEAR);
        int dividerId = 0;
        String firstSectionString = null;
        // The first section is labelled "today" only when its day of year and year equal the current ones;
        // all other sections use the formatted date of their first track.
        if (currentDay == trackDay && currentYear == trackYear) {
            firstSectionString = context.getString(R.string.today);
        }
        dividerPositionArray.add(0);
        track.setId((long) dividerId);
        for (int i = 1, size = tracks.size(); i < size; i++) {
            track = tracks.get(i);
            trackCalendar.setTime(track.getCreateTime());
            int tempTrackDay = trackCalendar.get(Calendar.DAY_OF_YEAR);
            int tempTrackYear = trackCalendar.get(Calendar.YEAR);
            // The year is compared first so tracks across a year boundary, where the day
            // number rises, start a new section.
            if (tempTrackYear < trackYear || (tempTrackYear == trackYear && tempTrackDay < trackDay)) {
                dividerPositionArray.add(i);
                currentCalendar.setTime(trackCalendar.getTime());//更新为前一天
                dividerId = i;
                track.setId((long) dividerId);
                trackDay = tempTrackDay;
                trackYear = tempTrackYear;
            } else {
                track.setId((long) dividerId);
            }
        }
        int[] sectionPositionsTemp = new int[dividerPositionArray.size()];
        sections = new String[dividerPositionArray.size()];
        for (int i = 0; i < sectionPositionsTemp.length; i++) {
            sectionPositionsTemp[i] = dividerPositionArray.get(i);
            if (i == 0) {
                if (firstSectionString != null) {
                    sections[i] = firstSectionString;
                } else {
                    sections[i] = AppConstants.dateFormat.format(tracks.get(sectionPositionsTemp[i]).getCreateTime());
                }
            } else {
                sections[i] = AppConstants.dateFormat.format(tracks.get(sectionPositionsTemp[i]).getCreateTime());
            }
        }
        return sectionPositionsTemp;
    }

    /**
     * Finds the section whose title equals dateStr and returns the list index where it starts.
     * With starts [0, 2, 4], the second section's title gives 2, and an unknown title gives -1.
     */
    public int getSectionPosition(String dateStr) {
        int position = -1;
        for (int i = 0; i < sections.length; i++) {
            if(dateStr.equals(sections[i])) {
                position = i;
                break;
            }
        }
        if (position < 0 || position > sectionPositions.length)
            return position;
        return sectionPositions[position];
    }

    @Override
    public long getHeaderId(int position) {
        Log.d("get_postion","postion = " + position);
        // Returns the id written by buildSectionPositions, which is the start index of the section
        // holding the position. With no tracks every header id is 0.
        return tracks == null || tracks.isEmpty() ?  0 : tracks.get(position).getId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeadViewHolder holder;
        if (convertView == null) {
            holder = new HeadViewHolder();
            convertView = inflater.inflate(R.layout.track_history_list_head_item, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.track_history_list_head);
            holder.displayAllDayButton = (ImageView) convertView.findViewById(R.id.display_all_day_track);
            // The click listener is attached only when a header view is first inflated; recycled
            // headers keep it.
            if(clickListener != null) {
                holder.displayAllDayButton.setOnClickListener(clickListener);
            }
            convertView.setTag(holder);
        } else {
            holder = (HeadViewHolder) convertView.getTag();
        }
        // The header text is that of the section whose start equals the position's header id,
        // so any position within a section gets its section's title.
        for (int i = 0; i < sectionPositions.length; i++) {
            if (tracks.get(position).getId() == sectionPositions[i]) {
                holder.headerText.setText(sections[i]);
                 break;
            }
        }
        return convertView;
    }
    
    /**
     * Collects the tracks whose id equals the header id, which is every track of the section
     * starting at that index. A negative id, or one that starts no section, gives null rather than
     * an empty list.
     */
    public ArrayList<Track> getTracksByHeaderId(long hearerId) {
        ArrayList<Track> trackList = null;
        if(hearerId < 0) {
            return null;
        } else {
            trackList = new ArrayList<Track>();
        }
        for(Track track : tracks) {
            if(track.getId() == hearerId) {
                trackList.add(track);
            }
        }
        return trackList.size() == 0 ? null : trackList;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
        // Create times are converted before sections are built, so both the day grouping and the
        // today check use the converted times.
        normalizeCreateTimes();
        
        // Sections are rebuilt before notifyDataSetChanged, so the list redraws with ids and
        // titles that match the new tracks.
        this.sectionPositions = buildSectionPositions();
        notifyDataSetChanged();
    }
    
    /**
     * 获取指定HeaderView的内容
     * @param headerPostion 
     * @return String
     */
    public String getSectionTitle(int headerPostion) {
        String sectionTitle = null;
        // Only the exact start index of a section has a title. With starts [0, 2, 4], 2 gives the
        // second title, while 3 gives null, as does any negative value.
        if(headerPostion >= 0) {
            int positionIndex = -1;
            for(int i = 0; i < sectionPositions.length; i++) {
                if(sectionPositions[i] == headerPostion) {
                    positionIndex = i;
                    break;
                } 
            }
            
            sectionTitle =  -1 == positionIndex ? null : sections[positionIndex];
        }
        return sectionTitle;
    }

    @Override
    public int getCount() {
        return tracks != null ? tracks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped: with starts [0, 2, 4], section 7 maps to 4 and
        // section -1 to 0.
        if (sectionPositions.length == 0) {
            return 0;
        }
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the last section whose start is not above the position. With starts [0, 2, 4],
        // position 3 stops at start 4 and gives 1, and position 5 passes every start and gives 2.
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = inflater.inflate(R.layout.track_history_list_item, parent, false);
            holder.timeText = (TextView) convertView.findViewById(R.id.track_history_time);
            holder.locationText = (TextView) convertView.findViewById(R.id.track_history_location);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        Track track = tracks.get(position);
        // Items show date and time with dateTimeFormat, while section titles use dateFormat.
        holder.timeText.setText(AppConstants.dateTimeFormat.format(track.getCreateTime()));
        holder.locationText.setText(track.getLocation());
        return convertView;
    }

    class ItemViewHolder {

        TextView timeText;
        TextView locationText;
    }
    
    class HeadViewHolder {
        TextView headerText;
        ImageView displayAllDayButton;
    }

}
