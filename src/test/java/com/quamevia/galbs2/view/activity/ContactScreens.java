package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The guardian, phone book and anti-harassment screens as the app reaches them: AppDriver's login, then Main's menus. */
final class ContactScreens {

    /** Logs in (the stand-ins must run) and waits until Main has the watch's data. */
    static Main main() {
        final Main main = (Main) AppDriver.loginToMain();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) main.findViewById(R.id.menu_grid);
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
            }
        });
        AppDriver.frame();
        return main;
    }

    /** Taps the item of Main's more menu and builds the screen it starts. */
    static <T extends Activity> ActivityController<T> fromMoreMenu(Main main, int item, Class<T> cls) {
        main.findViewById(R.id.more_function).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return next(main, cls);
    }

    /** taps the view; when closes, waits until the screen has finished (its request answered) */
    static void click(final Activity a, int id, boolean closes) {
        a.findViewById(id).performClick();
        AppDriver.frame();
        if (closes) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return a.isFinishing(); }
            });
            AppDriver.frame();
        }
    }

    static void toast(int res) {
        assertEquals(RuntimeEnvironment.getApplication().getString(res), ShadowToast.getTextOfLatestToast());
    }

    /** back on a list screen, which asks the server again when it resumes */
    static void reload(ActivityController<?> list) throws Exception {
        settle();
        list.pause().resume();
        settle();
    }

    static void waitFor(Callable<Boolean> condition) {
        AppDriver.waitFor("the app", condition);
    }

    /** waits until no request of the app's HTTP client is running and their answers are handled */
    static void settle() throws Exception {
        Field client = com.quamevia.commons.http.HttpHelper.class.getDeclaredField("client");
        client.setAccessible(true);
        final java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor)
                ((com.loopj.android.http.AsyncHttpClient) client.get(null)).getThreadPool();
        final int[] quiet = {0};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                boolean idle = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
                quiet[0] = idle ? quiet[0] + 1 : 0;
                return quiet[0] >= 3;
            }
        });
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return built(Robolectric.buildActivity(cls, intent).setup());
    }

    /** lets a frame pass so that the new screen is laid out and attached (its posts then run) */
    static <T extends Activity> ActivityController<T> built(ActivityController<T> controller) {
        AppDriver.frame();
        return controller;
    }
}
