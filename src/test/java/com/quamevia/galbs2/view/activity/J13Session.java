package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.standin.PushServerStandIn;
import com.quamevia.standin.ServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** TEMPORARY until issue 10's helper lands: stand-ins and the state a login leaves. */
final class J13Session {
    PushServerStandIn push;
    ServerStandIn server;
    Activity main;

    J13Session start() throws Exception {
        return start(ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE));
    }

    J13Session start(java.util.Properties settings) throws Exception {
        for (Class<?> c : new Class<?>[] {SettingsStore.class, PupilInfoDaoImpl.class,
                com.quamevia.galbs2.dao.impl.GuardianDaoImpl.class, com.quamevia.galbs2.dao.impl.ContactDaoImpl.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        push = PushServerStandIn.start(18081);
        server = ServerStandIn.start(18080, settings, push);
        SettingsStore s = SettingsStore.getInstance();
        s.setAccount("13800000001").setPassword("123456").setMyPhone("13900000001").setLogin(true).commit2();
        s.setDeviceActivateState("13800000001", true);
        s.setAppActivateState("13800000001", true);
        PupilInfo pupil = new PupilInfo("13800000001", "Lily", "", "", true, true, "123456", false, 0, 2,
                "", "", "", 0, "460000000000001", "86");
        PupilInfoDaoImpl.getInstance().addPupil(pupil);
        PupilInfoDaoImpl.getInstance().setCurrPupil(pupil);
        main = Robolectric.buildActivity(Activity.class).setup().get();
        GalbsAllData.setAppConfigNull();
        GalbsAllData.setHdConfigNull();
        final boolean[] done = new boolean[2];
        GalbsAllData.getAppConfig(main, new GalbsAllData.GetGalbsAllDataCallBack() {
            public void onSuccess(boolean ok) { done[0] = true; }
            public void onFailue(int code, Throwable t) { done[0] = true; }
        });
        GalbsAllData.getHardwardConfig(main, new GalbsAllData.GetGalbsAllDataCallBack() {
            public void onSuccess(boolean ok) { done[1] = true; }
            public void onFailue(int code, Throwable t) { done[1] = true; }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return done[0] && done[1]; }
        });
        Activity_login.checkMainGuardian(GalbsAllData.getAppConfig().guardianItems);
        return this;
    }

    void stop() {
        server.stop();
        push.shutdown();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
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
                shadowOf(Looper.getMainLooper()).idle();
                boolean idle = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
                quiet[0] = idle ? quiet[0] + 1 : 0;
                return quiet[0] >= 3;
            }
        });
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
