package com.quamevia.galbs2.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A quiet period's times: the dialog's hour and minute wheels start where showAt puts
 * them, turn with a drag, and confirm hands their values on.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeQuantumDialogTest {

    private final List<Integer> confirmed = new ArrayList<Integer>();
    private TimeQuantumDialog quantumDialog;
    private Dialog shown;

    @Before
    public void show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        quantumDialog = new TimeQuantumDialog(activity, new TimeQuantumDialog.TimeQuantumListener() {
            @Override
            public boolean onCancel() {
                return false;
            }

            @Override
            public boolean onConfirm(int startHour, int startMinute, int endHour, int endMinute,
                    int extra) {
                confirmed.addAll(Arrays.asList(startHour, startMinute, endHour, endMinute, extra));
                return false;
            }
        });
    }

    private WheelView wheel(int half, int side) {
        return (WheelView) shown.findViewById(half).findViewById(side);
    }

    @Test
    public void confirmHandsOnTheWheelsValues() {
        quantumDialog.showAt(8, 30, 17, 45, 4);
        shown = ShadowDialog.getLatestDialog();

        shown.findViewById(R.id.select_time_sure_btn).performClick();

        assertEquals(Arrays.asList(8, 30, 17, 45, 4), confirmed);
        assertFalse(shown.isShowing());
    }

    @Test
    public void wheelsStopAtTheirEndsAndTurnOneItemPerItemHeight() {
        // 30 o'clock and minute 75 do not exist: the wheels stop at 23 and 59.
        quantumDialog.showAt(30, 75, -2, 0, 0);
        shown = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle(); // lays the dialog out
        WheelView endHour = wheel(R.id.right_set_end_time, R.id.select_time_wheel_left);
        assertEquals(0, endHour.getCurrentItem());

        // Dragging up by a bit more than two items turns the wheel two items on (the wheel shows
        // five items in its natural height).
        float itemHeight = endHour.getHeight() / 5f;
        assertTrue(itemHeight > 0);
        long down = SystemClock.uptimeMillis();
        endHour.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 150, 0));
        endHour.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 10,
                150 - 2.5f * itemHeight, 0));
        endHour.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10,
                150 - 2.5f * itemHeight, 0));

        shown.findViewById(R.id.select_time_sure_btn).performClick();
        assertEquals(Arrays.asList(23, 59, 2, 0, 0), confirmed);
    }
}
