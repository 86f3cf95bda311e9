package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.PayOrderResp;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.testing.ShadowPayTask;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.standin.StandInControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pay packages, an order of one, and the payment through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void start() throws Exception {
        AppDriver.reset();
        AppDriver.startStandIns();
        java.lang.reflect.Field settings = Accounts.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, SettingsStore.getInstance());
    }

    @After
    public void stop() {
        AppDriver.stopStandIns();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Main's drawer header opens the accounts screen */
    private static Accounts openAccounts() {
        Main main = (Main) AppDriver.loginToMain();
        main.findViewById(R.id.drawer_header_pupil_head_img).performClick();
        final Accounts accounts = (Accounts) AppDriver.next(main);
        AppDriver.waitFor("the service's end", () -> text(accounts, R.id.end_valid_time_textview)
                .endsWith(accounts.getString(R.string.end_of_time)));
        return accounts;
    }

    /** the accounts screen's product row, its first package, and the Alipay button of that */
    private static ActivityPaymentMode orderTheFirstPackage(Accounts accounts) {
        accounts.findViewById(R.id.activity_my_galbs).performClick();
        Activity product = AppDriver.next(accounts);
        final ListView packages = (ListView) product.findViewById(R.id.payPackage_list);
        AppDriver.waitFor("the packages", () -> packages.getAdapter() != null);
        assertEquals(2, packages.getAdapter().getCount());
        // each package's price per its months
        assertEquals("99.0" + product.getString(R.string.momeny_unit) + "/12" + product.getString(R.string.month),
                text(packages.getAdapter().getView(0, null, packages), R.id.TV_discount_price));
        packages.performItemClick(null, 0, 0);
        ActivityPaymentMode mode = (ActivityPaymentMode) AppDriver.next(product);
        assertEquals("One year", text(mode, R.id.payment_mode_package_name));
        assertEquals("99.0" + mode.getString(R.string.momeny_unit), text(mode, R.id.payment_mode_price));
        mode.findViewById(R.id.payment_mode_alipay).performClick();
        return mode;
    }

    @Test
    public void aPackageIsOrderedAndTheBillingStandInLeavesItUnpaid() throws Exception {
        Accounts accounts = openAccounts();
        ActivityPaymentMode mode = orderTheFirstPackage(accounts);
        final Activity result = AppDriver.next(mode);
        assertTrue(result instanceof AlipayResultActivity);
        AppDriver.waitFor("the result", () -> text(result, R.id.pay_result_info).length() > 0);

        assertEquals(result.getString(R.string.alipay_result_6001), text(result, R.id.pay_result_info));
        assertEquals(0, PupilInfoDaoImpl.getInstance().getCurrPupil().getBIsValidity());
        assertTrue(text(accounts, R.id.end_valid_time_textview).endsWith(accounts.getString(R.string.end_of_time)));
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void aPaidOrderRefreshesTheServicesEndOnTheAccountsScreen() throws Exception {
        final Accounts accounts = openAccounts();
        final ActivityPaymentMode mode = orderTheFirstPackage(accounts);
        AppDriver.waitFor("the order", () -> shadowOf(mode).peekNextStartedActivity() != null);
        Intent order = shadowOf(mode).peekNextStartedActivity();
        // the test itself pays: its own code marks the order paid, its shadow of Alipay answers 9000
        StandInControl.markOrderPaid(AppDriver.server, ((PayOrderResp) order.getSerializableExtra("PayOrder_info")).getOrderId());
        final Activity result = AppDriver.next(mode);
        AppDriver.waitFor("the result", () -> text(result, R.id.pay_result_info).length() > 0);

        assertEquals(result.getString(R.string.alipay_result_9000), text(result, R.id.pay_result_info));
        AppDriver.waitFor("the paid service", () -> PupilInfoDaoImpl.getInstance().getCurrPupil().getBIsValidity() == 1);
        String end = PupilInfoDaoImpl.getInstance().getCurrPupil().getEndValidTime();
        AppDriver.waitFor("the new end", () -> text(accounts, R.id.end_valid_time_textview)
                .equals(accounts.getString(R.string.period_of_validity) + end));
    }
}
