package com.quamevia.galbs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.TypedArray;

import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The saved theme index picks one of three theme families through GalbsApplication.applyTheme,
 * and every theme gives a value to each attribute that the screens read from it.
 */
@RunWith(RobolectricTestRunner.class)
public class GalbsApplicationThemeTest {

    /** Every attribute that the screens resolve from their theme. */
    private static final int[] SCREEN_ATTRS = {
            R.attr.activity_title_background_color, R.attr.activity_title_text_color,
            R.attr.add_user_picture_in_acount_setting, R.attr.app_default_logo_picture,
            R.attr.boom_menu_call_forbidden_backround_color, R.attr.boom_menu_call_forbidden_picture,
            R.attr.boom_menu_call_out_backround_color, R.attr.boom_menu_call_out_picture,
            R.attr.boom_menu_chat_backround_color, R.attr.boom_menu_chat_picture,
            R.attr.boom_menu_ele_fence_backround_color, R.attr.boom_menu_ele_fence_picture,
            R.attr.boom_menu_inside_text_color, R.attr.boom_menu_location_backround_color,
            R.attr.boom_menu_location_picture, R.attr.boom_menu_photo_monitor_backround_color,
            R.attr.boom_menu_photo_monitor_picture, R.attr.boom_menu_real_time_monitor_backround_color,
            R.attr.boom_menu_real_time_monitor_picture,
            R.attr.boom_menu_record_monitor_backround_color, R.attr.boom_menu_record_monitor_picture,
            R.attr.boom_menu_track_backround_color, R.attr.boom_menu_track_picture,
            R.attr.call_center_delete_icon, R.attr.call_center_grounp_close_icon,
            R.attr.call_center_grounp_open_icon, R.attr.call_center_personal_close_icon,
            R.attr.call_center_personal_open_icon, R.attr.center_of_set_fence_picture,
            R.attr.common_add_icon, R.attr.common_close_switch_icon, R.attr.common_go_to_setting_icon,
            R.attr.common_open_switch_icon, R.attr.common_selected_icon, R.attr.common_unselected_icon,
            R.attr.edit_setting_week_btn_picture, R.attr.health_blood_measurement_picture,
            R.attr.health_run_count_picture, R.attr.health_temperature_measurement_picture,
            R.attr.listview_fence_head_picture, R.attr.main_activity_bottom_carer_normal_icon,
            R.attr.main_activity_bottom_carer_selected_icon,
            R.attr.main_activity_bottom_healthy_normal_icon,
            R.attr.main_activity_bottom_healthy_selected_icon,
            R.attr.main_activity_bottom_position_normal_icon,
            R.attr.main_activity_bottom_position_selected_icon,
            R.attr.main_activity_bottom_setting_normal_icon,
            R.attr.main_activity_bottom_setting_selected_icon,
            R.attr.main_activity_bottom_text_normal_color,
            R.attr.main_activity_bottom_text_select_color, R.attr.position_center_icon,
            R.attr.real_time_weather_lightning_picture, R.attr.real_time_weather_local_cloudy_picture,
            R.attr.real_time_weather_local_sun_picture, R.attr.real_time_weather_more_cloudy_picture,
            R.attr.real_time_weather_night_more_cloudy_picture, R.attr.real_time_weather_rain_picture,
            R.attr.real_time_weather_snow_picture, R.attr.real_time_weather_sun_picture,
            R.attr.real_time_weather_thunder_picture, R.attr.schedule_remind_interim_head_picture,
            R.attr.schedule_remind_long_time_head_picture, R.attr.setting_item_left_text_color,
            R.attr.sync_time_number_0_picture, R.attr.sync_time_number_1_picture,
            R.attr.sync_time_number_2_picture, R.attr.sync_time_number_3_picture,
            R.attr.sync_time_number_4_picture, R.attr.sync_time_number_5_picture,
            R.attr.sync_time_number_6_picture, R.attr.sync_time_number_7_picture,
            R.attr.sync_time_number_8_picture, R.attr.sync_time_number_9_picture,
            R.attr.theme_main_color, R.attr.time_interval_background_seleced,
            R.attr.time_interval_letf_button, R.attr.time_interval_progress_background,
            R.attr.time_interval_right_button, R.attr.today_trace_draw_line_color,
            R.attr.today_trace_position_point_icon, R.attr.trace_history_fresh_picture,
            R.attr.trace_time_interval_background_picture, R.attr.track_left_transparent_fillet_color,
            R.attr.track_right_transparent_fillet_color };

    private Activity themedActivity(int themeIndex, AppEnums.TitleMode mode) {
        GalbsApplication app = (GalbsApplication) RuntimeEnvironment.getApplication();
        SettingsStore.getInstance().setThemeMode(themeIndex);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        app.applyTheme(mode, activity);
        return activity;
    }

    private int resolve(Activity activity, int attr) {
        TypedArray a = activity.obtainStyledAttributes(new int[] { attr });
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    @Test
    public void eachThemeIndexResolvesEveryScreenAttribute() {
        for (AppEnums.TitleMode mode : AppEnums.TitleMode.values()) {
            for (int index = 0; index <= 3; index++) {
                Activity activity = themedActivity(index, mode);
                TypedArray a = activity.obtainStyledAttributes(SCREEN_ATTRS);
                for (int i = 0; i < SCREEN_ATTRS.length; i++) {
                    assertNotEquals(mode + " theme " + index + " leaves "
                            + activity.getResources().getResourceEntryName(SCREEN_ATTRS[i]) + " unset",
                            0, a.getResourceId(i, 0));
                }
                a.recycle();
            }
        }
    }

    @Test
    public void themeIndexesGiveTheirOwnColoursAndLogo() {
        for (AppEnums.TitleMode mode : AppEnums.TitleMode.values()) {
            Activity byDefault = themedActivity(1, mode);
            Activity elder = themedActivity(2, mode);
            Activity second = themedActivity(3, mode);
            Activity unknown = themedActivity(7, mode);

            assertEquals(R.color.app_main_color, resolve(byDefault, R.attr.activity_title_background_color));
            assertEquals(R.drawable.ic_launcher, resolve(byDefault, R.attr.app_default_logo_picture));
            assertEquals(R.color.theme2_title_background_color,
                    resolve(second, R.attr.activity_title_background_color));
            // Index 2 and any unknown index both take the elder family.
            assertEquals(resolve(elder, R.attr.activity_title_background_color),
                    resolve(unknown, R.attr.activity_title_background_color));
            assertEquals(resolve(elder, R.attr.app_default_logo_picture),
                    resolve(unknown, R.attr.app_default_logo_picture));

            int[] titleColours = {
                    byDefault.getResources().getColor(resolve(byDefault, R.attr.activity_title_background_color)),
                    elder.getResources().getColor(resolve(elder, R.attr.activity_title_background_color)),
                    second.getResources().getColor(resolve(second, R.attr.activity_title_background_color)) };
            assertNotEquals(titleColours[0], titleColours[1]);
            assertNotEquals(titleColours[1], titleColours[2]);
            assertNotEquals(titleColours[0], titleColours[2]);
        }
    }

    @Test
    public void onlyTheExistTitleThemesKeepTheActionBar() {
        for (int index = 1; index <= 3; index++) {
            Activity withTitle = themedActivity(index, AppEnums.TitleMode.ExistTitle);
            Activity noTitle = themedActivity(index, AppEnums.TitleMode.NoTitle);
            TypedArray a = withTitle.obtainStyledAttributes(new int[] { android.R.attr.windowActionBar });
            TypedArray b = noTitle.obtainStyledAttributes(new int[] { android.R.attr.windowActionBar });
            assertTrue(a.getBoolean(0, false));
            assertFalse(b.getBoolean(0, true));
            a.recycle();
            b.recycle();
        }
    }
}
