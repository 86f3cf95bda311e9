package com.quamevia.galbs2.view.activity;

import static com.quamevia.galbs2.view.activity.ContactScreens.click;
import static com.quamevia.galbs2.view.activity.ContactScreens.next;
import static com.quamevia.galbs2.view.activity.ContactScreens.reload;
import static com.quamevia.galbs2.view.activity.ContactScreens.toast;
import static com.quamevia.galbs2.view.activity.ContactScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.testing.AppDriver;
import com.nightonke.boommenu.BoomMenuButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The anti-harassment groups and their numbers, from the boom menu's anti-harassment item,
 * against the server stand-in (which starts with no group).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    private ActivityController<GroupsSetActivity> groupsController;
    private GroupsSetActivity groups;
    private ListView groupRows;

    @Before
    public void openGroups() throws Exception {
        AppDriver.reset();
        AppDriver.startStandIns();
        Main main = ContactScreens.main();
        BoomMenuButton boom = (BoomMenuButton) main.findViewById(R.id.bmb);
        int item = 0;
        while (!main.getString(R.string.call_center_menu_names_anti_riot).equals(
                boom.getBoomButton(item).getTextView().getText().toString())) {
            item++;
        }
        boom.performClick();
        boom.getBoomButton(item).performClick();
        groupsController = next(main, GroupsSetActivity.class);
        groups = groupsController.get();
        groupRows = (ListView) groups.findViewById(R.id.group_list);
        ContactScreens.settle();
    }

    @After
    public void stop() {
        AppDriver.stopStandIns();
    }

    private static void waitForCount(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() == count; }
        });
    }

    /** back on the group list, which asks the server again */
    private AppConfigration.JsonWhiteList reloadedGroup(int position) throws Exception {
        reload(groupsController);
        return (AppConfigration.JsonWhiteList) groupRows.getAdapter().getItem(position);
    }

    private static String shown(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private Dialog groupDialog(String name, int[] days, String from, String to) {
        groups.findViewById(R.id.group_add_btn).performClick();
        return fillGroupDialog(name, days, from, to);
    }

    private static Dialog fillGroupDialog(String name, int[] days, String from, String to) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_mic_input_name_et)).setText(name);
        int[] ids = {R.id.weekdaysview_day1, R.id.weekdaysview_day2, R.id.weekdaysview_day3, R.id.weekdaysview_day4,
                R.id.weekdaysview_day5, R.id.weekdaysview_day6, R.id.weekdaysview_day7};
        for (int i = 0; i < 7; i++) {
            ((CompoundButton) dialog.findViewById(ids[i])).setChecked(false);
        }
        for (int day : days) {
            ((CompoundButton) dialog.findViewById(ids[day - 1])).setChecked(true);
        }
        ((EditText) dialog.findViewById(R.id.ET_start_time)).setText(from);
        ((EditText) dialog.findViewById(R.id.ET_end_time)).setText(to);
        dialog.findViewById(R.id.dialog_button_sure).performClick();
        return dialog;
    }

    private void addGroup(String name) throws Exception {
        int count = groupRows.getAdapter().getCount();
        groupDialog(name, new int[] {1, 3, 5}, "8", "16");
        waitForCount(groupRows, count + 1);
    }

    private ActivityController<GroupsPhonesActivity> openGroup(int position) {
        groupRows.performItemClick(null, position, position);
        return next(groups, GroupsPhonesActivity.class);
    }

    private static void fillNumber(Activity a, String name, String phone) {
        ((EditText) a.findViewById(R.id.ET_name)).setText(name);
        ((EditText) a.findViewById(R.id.ET_phone)).setText(phone);
    }

    private static void addNumber(GroupsPhonesActivity phones, String name, String phone) throws Exception {
        phones.findViewById(R.id.phone_add_btn).performClick();
        ActivityAddAntiHarassmentGroupPhone add = next(phones, ActivityAddAntiHarassmentGroupPhone.class).get();
        fillNumber(add, name, phone);
        click(add, R.id.phone_add_btn, true);
    }

    @Test
    public void aGroupGetsNumbersThatTheServerKeeps() throws Exception {
        addGroup("School");
        AppConfigration.JsonWhiteList school = reloadedGroup(0);
        assertEquals(135, school.day);
        assertEquals("0 numbers", shown(groupRows, 0, R.id.common_msg_tv));

        ActivityController<GroupsPhonesActivity> phonesController = openGroup(0);
        GroupsPhonesActivity phones = phonesController.get();
        ListView numbers = (ListView) phones.findViewById(R.id.phone_list);
        addNumber(phones, "Teacher", "13600000001");
        assertEquals("Teacher", shown(numbers, 0, R.id.common_title_tv));
        numbers.performItemClick(null, 0, 0);
        ActivityModifyAntiHarassmentGroupPhone edit = next(phones, ActivityModifyAntiHarassmentGroupPhone.class).get();
        ((EditText) edit.findViewById(R.id.ET_phone)).setText("13600000002");
        click(edit, R.id.phone_modify_btn, true);
        assertEquals("13600000002", shown(numbers, 0, R.id.common_msg_tv));

        phonesController.pause().stop();
        school = reloadedGroup(0);
        assertEquals("1 numbers", shown(groupRows, 0, R.id.common_msg_tv));
        assertEquals("13600000002", school.phoneItems.get(0).phone);
        assertEquals("Teacher", school.phoneItems.get(0).name);
    }

    @Test
    public void theGroupDialogChecksItsFieldsAndAllowsThreeGroups() throws Exception {
        addGroup("School");
        groupDialog("my group", new int[] {1}, "8", "16");
        toast(R.string.input_name_format_error);
        groupDialog("Home", new int[0], "8", "16");
        toast(R.string.groups_day_not_null);
        groupDialog("Home", new int[] {6, 7}, "", "16");
        toast(R.string.groups_time_not_null);
        groupDialog("School", new int[] {6, 7}, "8", "16");
        toast(R.string.groups_has_exits);
        Dialog dialog = groupDialog("Home", new int[] {6, 7}, "8", "30");
        toast(R.string.hourage_23_enough);
        assertEquals("24", ((EditText) dialog.findViewById(R.id.ET_end_time)).getText().toString());
        waitForCount(groupRows, 2);
        assertEquals(24, reloadedGroup(1).endTime);

        Button add = (Button) groups.findViewById(R.id.group_add_btn);
        assertTrue(add.isEnabled());
        addGroup("Park");
        assertFalse(add.isEnabled());
        assertEquals(groups.getString(R.string.add_group_limit_text), add.getText().toString());
    }

    @Test
    public void aGroupIsEditedSwitchedOnAndDeleted() throws Exception {
        addGroup("School");
        GroupsPhonesActivity phones = openGroup(0).get();
        phones.findViewById(R.id.headBar_operation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_button_sure).performClick();
        toast(R.string.groups_modify_nothing);
        fillGroupDialog("School", new int[] {2, 4}, "9", "15");
        final Activity editing = phones;
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return editing.isFinishing(); }
        });
        AppConfigration.JsonWhiteList school = reloadedGroup(0);
        assertEquals("School", school.title);
        assertEquals(24, school.day);
        assertEquals(9, school.beginTime);

        groupRows.getAdapter().getView(0, null, groupRows).findViewById(R.id.common_operation_img).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((AppConfigration.JsonWhiteList) groupRows.getAdapter().getItem(0)).switches == 1;
            }
        });
        assertEquals(1, reloadedGroup(0).switches);

        groupRows.getOnItemLongClickListener().onItemLongClick(groupRows, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
        waitForCount(groupRows, 0);
        addGroup("Home");
        assertEquals("Home", reloadedGroup(0).title);
        assertEquals(1, groupRows.getAdapter().getCount());
    }

    @Test
    public void aNumberIsCheckedAndDeleted() throws Exception {
        addGroup("School");
        addGroup("Home");
        GroupsPhonesActivity phones = openGroup(0).get();
        addNumber(phones, "Teacher", "13600000001");
        assertEquals(1, reloadedGroup(0).phoneItems.size());

        phones = openGroup(1).get();
        phones.findViewById(R.id.phone_add_btn).performClick();
        ActivityAddAntiHarassmentGroupPhone add = next(phones, ActivityAddAntiHarassmentGroupPhone.class).get();
        fillNumber(add, "", "13600000002");
        click(add, R.id.phone_add_btn, false);
        toast(R.string.input_text_not_empty);
        fillNumber(add, "Coach", "13600000001");
        click(add, R.id.phone_add_btn, false);
        toast(R.string.input_phone_number_exist);
        assertFalse(add.isFinishing());

        phones = openGroup(0).get();
        ListView numbers = (ListView) phones.findViewById(R.id.phone_list);
        numbers.performItemClick(null, 0, 0);
        ActivityModifyAntiHarassmentGroupPhone edit = next(phones, ActivityModifyAntiHarassmentGroupPhone.class).get();
        click(edit, R.id.phone_modify_btn, false);
        toast(R.string.input_content_no_modify);

        numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.common_operation_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
        waitForCount(numbers, 0);
        assertTrue(reloadedGroup(0).phoneItems.isEmpty());
    }
}
