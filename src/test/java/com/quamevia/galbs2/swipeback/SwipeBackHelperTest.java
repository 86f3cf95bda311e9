package com.quamevia.galbs2.swipeback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every screen on BaseSwipeBackActivity: SwipeBackHelper wraps the content in SwipeBackLayout,
 * and dragging it from the left edge closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeBackHelperTest {

    private Activity activity;
    private SwipeBackHelper helper;
    private TextView content;
    private long downTime;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new TextView(activity);
        content.setId(0x7f7f0001);
        content.setText("screen");
        activity.setContentView(content);
        helper = new SwipeBackHelper(activity);
        helper.initSwipeLayout();
        helper.attachToActivity();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromX, float toX) {
        SwipeBackLayout layout = helper.getSwipeBackLayout();
        float y = layout.getHeight() / 2f;
        downTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, fromX, y);
        send(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        send(MotionEvent.ACTION_MOVE, toX, y);
        send(MotionEvent.ACTION_UP, toX, y);
    }

    private void send(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        helper.getSwipeBackLayout().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theScreensViewsAreFoundInsideTheSwipeLayout() {
        assertSame(content, helper.findSwipeViewById(0x7f7f0001));
        assertTrue(helper.getSwipeBackLayout().getWidth() > 0);
    }

    @Test
    public void onlyADragFromTheLeftEdgePastAThirdClosesTheScreen() {
        int width = helper.getSwipeBackLayout().getWidth();

        // From the middle: no swipe-back.
        drag(width / 2f, width - 1);
        assertFalse(activity.isFinishing());

        // From the edge but not far enough: the content slides back.
        drag(2, width / 5f);
        assertFalse(activity.isFinishing());
        assertEquals(0f, helper.getSwipeBackLayout().getChildAt(0).getTranslationX(), 0f);

        drag(2, width * 0.6f);
        assertTrue(activity.isFinishing());
    }
}
