package com.quamevia.cloud.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.quamevia.cloud.entity.PushEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.quamevia.galbs2.testing.TestGalbsApplication.class)
public class PushDispatcherTest {

    @Before
    public void forgetTheLastTestsContext() throws Exception {
        java.lang.reflect.Field instance = PushDispatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private ShadowAlarmManager.ScheduledAlarm dispatch(int type) {
        Context context = RuntimeEnvironment.getApplication();
        PushDispatcher.getInstance(context)
                .dispatch(new PushEntity(type, "com.quamevia.galbs2", "{\"k\":1}"));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        return alarm;
    }

    private static Intent intentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        return Shadows.shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void lbsPushGoesToTheAppsPushActionWithItsDetail() {
        Intent intent = intentOf(dispatch(PushEntity.CloudMsgType.GA_LBS.getIndex()));
        assertEquals("com.quamevia.action.base_1", intent.getAction());
        assertEquals("com.quamevia.galbs2", intent.getPackage());
        assertEquals("{\"k\":1}", intent.getStringExtra("detail"));
    }

    @Test
    public void notificationPushKeepsThePackageNameAsAction() {
        Intent intent = intentOf(dispatch(PushEntity.CloudMsgType.NOTIFICATION.getIndex()));
        assertEquals("com.quamevia.galbs2", intent.getAction());
    }
}
