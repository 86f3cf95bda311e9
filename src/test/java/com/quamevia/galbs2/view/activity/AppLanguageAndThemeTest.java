package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppEnums.Language;
import com.quamevia.galbs2.utils.LocaleManager;
import com.quamevia.galbs2.utils.SettingsStore;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's language and theme, chosen on their screens, hold on the next screen and after a restart. */
@RunWith(RobolectricTestRunner.class)
public class AppLanguageAndThemeTest {

    private GalbsApplication app;

    private static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * What a new process does: the singletons are gone, the resources are in the system's locale,
     * and GalbsApplication.onCreate runs (called as such, whatever application class the test runs).
     */
    static void startProcess() throws Throwable {
        GalbsApplication app = (GalbsApplication) RuntimeEnvironment.getApplication();
        forget(LocaleManager.class);
        forget(SettingsStore.class);
        Resources res = app.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(Locale.US);
        res.updateConfiguration(config, res.getDisplayMetrics());
        MethodHandles.privateLookupIn(GalbsApplication.class, MethodHandles.lookup())
                .findSpecial(GalbsApplication.class, "onCreate", MethodType.methodType(void.class),
                        GalbsApplication.class)
                .invoke(app);
    }

    @Before
    public void setUp() throws Throwable {
        app = (GalbsApplication) RuntimeEnvironment.getApplication();
        startProcess();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static int shownIcon(View row) {
        return shownIcon(row, R.id.selecte_language);
    }

    private static int shownIcon(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        ImageView check = (ImageView) view;
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chosenLanguageHoldsAfterTheRestart() throws Throwable {
        SwitchAppLanguageActivity screen = Robolectric.buildActivity(SwitchAppLanguageActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.available_language);
        assertEquals(Language.values().length, list.getAdapter().getCount());
        assertEquals(selectedIcon(screen), shownIcon(row(list, Language.SystemDefault.ordinal())));

        int french = Language.French.ordinal();
        list.performItemClick(row(list, french), french, french);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Language.French, SettingsStore.getInstance().getLanguage());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // In 800 ms the screen relaunches the app and ends its process; here the process ends now.
        screen.handler.removeCallbacksAndMessages(null);
        startProcess();

        SwitchAppLanguageActivity next = Robolectric.buildActivity(SwitchAppLanguageActivity.class).setup().get();
        ListView nextList = (ListView) next.findViewById(R.id.available_language);
        assertEquals("Langue du système",
                ((TextView) row(nextList, Language.SystemDefault.ordinal()).findViewById(R.id.tv_language)).getText().toString());
        assertEquals(selectedIcon(next), shownIcon(row(nextList, french)));
        assertEquals(R.drawable.unselected, shownIcon(row(nextList, Language.SystemDefault.ordinal())));
    }

    @Test
    public void chosenThemeHoldsOnTheNextScreenAndAfterTheRestart() throws Throwable {
        SwitchAppThemeActivity screen = Robolectric.buildActivity(SwitchAppThemeActivity.class).setup().get();
        assertEquals(R.drawable.theme_elder_selected, shownIcon(screen, R.id.selected2));
        assertEquals(R.drawable.unselected, shownIcon(screen, R.id.selected3));
        screen.findViewById(R.id.RL_selecte3).performClick();
        assertEquals(3, SettingsStore.getInstance().getThemeMode());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.theme_elder_selected, shownIcon(screen, R.id.selected3));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(app.getString(R.string.app_switch_theme_successfully), ShadowToast.getTextOfLatestToast());
        Intent relaunch = shadowOf(screen).getNextStartedActivity();
        assertNotNull(relaunch);
        assertEquals("com.quamevia.galbs2.view.activity.ActivityStartUp", relaunch.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        Activity next = Robolectric.buildActivity(UseHelpActivity.class).setup().get();
        assertEquals(R.drawable.theme_second_selected, selectedIcon(next));
        startProcess();
        next = Robolectric.buildActivity(UseHelpActivity.class).setup().get();
        assertEquals(R.drawable.theme_second_selected, selectedIcon(next));
    }

    private static int selectedIcon(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[] { R.attr.common_selected_icon });
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    @Test
    public void choosingTheLanguageOrThemeInUseChangesNothing() throws Throwable {
        SwitchAppLanguageActivity language = Robolectric.buildActivity(SwitchAppLanguageActivity.class).setup().get();
        ListView list = (ListView) language.findViewById(R.id.available_language);
        int system = Language.SystemDefault.ordinal();
        list.performItemClick(row(list, system), system, system);
        assertNull(ShadowDialog.getLatestDialog());

        SwitchAppThemeActivity theme = Robolectric.buildActivity(SwitchAppThemeActivity.class).setup().get();
        theme.findViewById(R.id.selected2).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(theme).getNextStartedActivity());
        assertFalse(theme.isFinishing());
        assertEquals(Language.SystemDefault, SettingsStore.getInstance().getLanguage());
        assertEquals(2, SettingsStore.getInstance().getThemeMode());
    }
}
