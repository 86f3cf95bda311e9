package com.quamevia.galbs2.view.activity;

import static com.quamevia.galbs2.view.activity.ContactScreens.click;
import static com.quamevia.galbs2.view.activity.ContactScreens.next;
import static com.quamevia.galbs2.view.activity.ContactScreens.reload;
import static com.quamevia.galbs2.view.activity.ContactScreens.toast;
import static com.quamevia.galbs2.view.activity.ContactScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.impl.ContactDaoImpl;
import com.quamevia.galbs2.entity.ContactEntity;
import com.quamevia.galbs2.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.hugo.android.scanner.CaptureActivity;

import java.util.concurrent.Callable;

/**
 * The watch's phone book, from the main menu's contacts item, against the server stand-in
 * (which starts with an empty phone book); the area code list from the activation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private ActivityController<ContactListActivity> listController;
    private ContactListActivity list;
    private ListView rows;

    @Before
    public void openList() throws Exception {
        AppDriver.reset();
        AppDriver.startStandIns();
        showList(ContactScreens.fromMoreMenu(ContactScreens.main(), R.id.ll_contacts, ContactListActivity.class));
        ContactScreens.settle();
    }

    @After
    public void stop() {
        AppDriver.stopStandIns();
    }

    private void showList(ActivityController<ContactListActivity> controller) {
        listController = controller;
        list = controller.get();
        rows = (ListView) list.findViewById(R.id.activity_contact_list);
    }

    /** back on the list, which asks the server again */
    private void waitForRows(int count) throws Exception {
        reload(listController);
        assertEquals(count, rows.getAdapter().getCount());
    }

    private ContactEntity row(int position) {
        return (ContactEntity) rows.getAdapter().getItem(position);
    }

    private String shown(int position, int id) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    private String hint() {
        return ((TextView) list.findViewById(R.id.could_add_contact_count)).getText().toString();
    }

    private View menuItem(int id) {
        list.findViewById(R.id.headBar_operation).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private SetContactActivity openAdd() {
        menuItem(R.id.add_contact).performClick();
        return next(list, SetContactActivity.class).get();
    }

    private static void fill(Activity a, String phone, String nickname, String cornet) {
        ((EditText) a.findViewById(R.id.activity_set_contact_edit)).setText(phone);
        ((EditText) a.findViewById(R.id.activity_set_nickname_edit)).setText(nickname);
        ((EditText) a.findViewById(R.id.activity_set_cornet_edit)).setText(cornet);
    }

    private ContactDetailActivity openDetail(int position) {
        rows.performItemClick(null, position, position);
        return next(list, ContactDetailActivity.class).get();
    }

    private void add(String phone, String nickname, String cornet) throws Exception {
        SetContactActivity add = openAdd();
        fill(add, phone, nickname, cornet);
        click(add, R.id.headBar_operation, true);
    }

    @Test
    public void addEditAndDeleteAContact() throws Exception {
        assertEquals("20 more contacts can be added", hint());
        add("13700000001", "Grandma", "661");
        waitForRows(1);
        assertEquals("Grandma", shown(0, R.id.activity_set_contact_nickname_item));
        assertEquals("Contact", shown(0, R.id.activity_set_contact_type_item));
        assertEquals("19 more contacts can be added", hint());

        ContactDetailActivity detail = openDetail(0);
        EditText nickname = (EditText) detail.findViewById(R.id.nickname_hint);
        assertFalse(nickname.isEnabled());
        click(detail, R.id.headBar_operation, false);
        assertTrue(nickname.isEnabled());
        nickname.setText("Granny");
        click(detail, R.id.headBar_operation, true);
        waitForRows(1);
        assertEquals("Granny", row(0).getNickName());
        assertEquals("661", row(0).getCornet());

        detail = openDetail(0);
        detail.findViewById(R.id.BT_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
        final Activity deleting = detail;
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return deleting.isFinishing(); }
        });
        assertNull(ContactDaoImpl.getInstance().findContactByPhoneNum("13700000001"));
        waitForRows(0);
    }

    @Test
    public void theAddFormAndTheEditorCheckTheirFields() throws Exception {
        add("13700000001", "Grandma", "");
        waitForRows(1);
        SetContactActivity add = openAdd();
        fill(add, "", "Grandpa", "");
        click(add, R.id.headBar_operation, false);
        toast(R.string.input_phone_number_not_empty);
        fill(add, "13700000002", "Grandpa", "6a1");
        click(add, R.id.headBar_operation, false);
        toast(R.string.input_cornet_must_num);
        fill(add, "13700000001", "Grandpa", "");
        click(add, R.id.headBar_operation, false);
        toast(R.string.input_phone_number_exist);
        fill(add, "13700000002", "", "");
        click(add, R.id.headBar_operation, false);
        toast(R.string.input_nickname_not_empty);
        assertFalse(add.isFinishing());

        ContactDetailActivity detail = openDetail(0);
        click(detail, R.id.headBar_operation, false);
        ((EditText) detail.findViewById(R.id.short_number_hint)).setText("6a1");
        click(detail, R.id.headBar_operation, false);
        toast(R.string.input_cornet_must_num);
        assertTrue(detail.findViewById(R.id.short_number_hint).isEnabled());
        assertEquals(detail.getString(R.string.save), ((TextView) detail.findViewById(R.id.headBar_operation)).getText());
        waitForRows(1);
        assertEquals("", row(0).getCornet());
    }

    /** The code of another parent's app: their phone, their watch's number, whether watches make friends. */
    private void scan(String code, boolean alsoTheWatches) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("stubs", Context.MODE_PRIVATE).edit()
                .putString("scan_text", code).commit();
        menuItem(R.id.add_friend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(alsoTheWatches);
        dialog.findViewById(R.id.sure_button).performClick();
        Intent scanner = shadowOf(list).getNextStartedActivity();
        Activity scanning = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
        shadowOf(list).receiveResult(scanner, shadowOf(scanning).getResultCode(), shadowOf(scanning).getResultIntent());
    }

    @Test
    public void aFriendIsAddedByScanningTheirCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan("13900000009,13800000002,1", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return ContactDaoImpl.getInstance().findContactByPhoneNum("13800000002") != null; }
        });
        Intent reload = shadowOf(list).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), reload.getComponent().getClassName());
        showList(ContactScreens.built(Robolectric.buildActivity(ContactListActivity.class, reload).setup()));
        waitForRows(2);
        assertEquals(2, row(0).getType() + row(1).getType() - 1);
        assertEquals("App friend", shown(row(0).getType() == 2 ? 0 : 1, R.id.activity_set_contact_type_item));
        assertEquals("20 more contacts can be added".replace("20", "19"), hint());

        scan("13900000009,13800000002,1", false);
        toast(R.string.friended);
        scan("13900000008", false);
        toast(R.string.friend_name_empty);
    }

    @Test
    public void theAreaCodeListJumpsToALetterAndReturnsTheChosenCode() throws Exception {
        ActivateDeviceOrApp activate = ContactScreens.built(Robolectric.buildActivity(ActivateDeviceOrApp.class).setup()).get();
        activate.findViewById(R.id.go_to_select_device_area_code_RL).performClick();
        Intent pick = shadowOf(activate).getNextStartedActivity();
        SelectAreaCodeActivity areas = ContactScreens.built(Robolectric.buildActivity(SelectAreaCodeActivity.class, pick).setup()).get();
        ListView countries = (ListView) areas.findViewById(R.id.all_data);
        View bar = areas.findViewById(R.id.bar);
        assertTrue(bar.getHeight() > 0);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 26, 0));
        int c = countries.getSelectedItemPosition();
        assertEquals("C", countries.getAdapter().getItem(c));

        countries.performItemClick(null, c, c);
        assertFalse(areas.isFinishing());
        countries.performItemClick(null, c + 1, c + 1);
        assertTrue(areas.isFinishing());
        assertEquals(5, shadowOf(areas).getResultCode());
        String chosen = (String) countries.getAdapter().getItem(c + 1);
        assertEquals(chosen, shadowOf(areas).getResultIntent().getStringExtra("area_code_flag"));
        shadowOf(activate).receiveResult(pick, 5, shadowOf(areas).getResultIntent());
        assertEquals(chosen.split(":")[1], ((TextView) activate.findViewById(R.id.input_device_area_code)).getText().toString());
    }
}
