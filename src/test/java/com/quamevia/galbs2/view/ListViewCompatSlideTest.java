package com.quamevia.galbs2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The fence and quiet-period lists: rows are SlideViews in a ListViewCompat, built as FenceAdapter
 * builds them, and a row slid left shows its delete button (id holder, tagged with the row).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListViewCompatSlideTest {

    private ListViewCompat list;
    private final List<Integer> statuses = new ArrayList<Integer>();
    private final List<Integer> deleted = new ArrayList<Integer>();
    private long downTime;

    @Before
    public void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListViewCompat(activity);
        final SlideView.OnSlideListener slideListener = new SlideView.OnSlideListener() {
            @Override
            public void onSlide(View view, int status) {
                statuses.add(status);
            }
        };
        final View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleted.add((Integer) v.getTag());
            }
        };
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 3;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                SlideView row = (SlideView) convertView;
                if (row == null) {
                    row = new SlideView(parent.getContext());
                    TextView content = new TextView(parent.getContext());
                    content.setHeight(100);
                    content.setText("fence");
                    row.setContentView(content);
                    row.setOnSlideListener(slideListener);
                    row.reset();
                    row.findViewById(R.id.holder).setOnClickListener(deleteListener);
                }
                row.findViewById(R.id.holder).setTag(position);
                return row;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.onTouchEvent(event);
        event.recycle();
    }

    private SlideView row(int position) {
        return (SlideView) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void slidingARowLeftShowsItsDeleteButtonWhichDeletesThatRow() {
        float y = row(1).getTop() + 50;
        int buttonWidth = row(1).findViewById(R.id.holder).getWidth();
        assertTrue(buttonWidth > 0);

        touch(MotionEvent.ACTION_DOWN, 300, y);
        touch(MotionEvent.ACTION_MOVE, 250, y);
        touch(MotionEvent.ACTION_MOVE, 300 - buttonWidth, y);
        assertTrue(row(1).isSliding);
        touch(MotionEvent.ACTION_UP, 300 - buttonWidth, y);

        assertEquals(Arrays.asList(SlideView.SLIDE_STATUS_START_SCROLL, SlideView.SLIDE_STATUS_ON),
                statuses);
        assertEquals(buttonWidth, row(1).getScrollX());
        assertEquals(0, row(0).getScrollX());

        row(1).findViewById(R.id.holder).performClick();
        assertEquals(Arrays.asList(1), deleted);
    }

    @Test
    public void aShortOrUpwardDragLeavesTheRowClosed() {
        float y = row(0).getTop() + 50;
        int buttonWidth = row(0).findViewById(R.id.holder).getWidth();

        // Less than half the button: the row springs back and says it closed.
        touch(MotionEvent.ACTION_DOWN, 300, y);
        touch(MotionEvent.ACTION_MOVE, 300 - buttonWidth / 3, y);
        touch(MotionEvent.ACTION_UP, 300 - buttonWidth / 3, y);
        assertEquals(0, row(0).getScrollX());
        assertEquals(Arrays.asList(SlideView.SLIDE_STATUS_START_SCROLL, SlideView.SLIDE_STATUS_OFF),
                statuses);

        // A mostly vertical drag is the list's scroll, not a slide.
        statuses.clear();
        touch(MotionEvent.ACTION_DOWN, 300, y);
        touch(MotionEvent.ACTION_MOVE, 280, y + 80);
        assertEquals(false, row(0).isSliding);
        touch(MotionEvent.ACTION_UP, 280, y + 80);
        assertEquals(0, row(0).getScrollX());
        assertEquals(Arrays.asList(SlideView.SLIDE_STATUS_START_SCROLL), statuses);
    }
}
