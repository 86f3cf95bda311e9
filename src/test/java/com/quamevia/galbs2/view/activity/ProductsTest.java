package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.XListView;
import com.quamevia.standin.PushServerStandIn;
import com.quamevia.standin.ServerStandIn;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The watch's product, the list of more products in pages, and a product's page. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    private static final String PLUS_PAGE = "http://127.0.0.1:18080/products/plus.html";

    @Before
    public void start() throws Exception {
        AppDriver.reset();
        // twelve products: a full page of nine, then three
        Properties settings = ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE);
        settings.setProperty("products", "1,2,1,2,1,2,1,2,1,2,1,2");
        settings.setProperty("product.2.url", PLUS_PAGE);
        AppDriver.push = PushServerStandIn.start(18081);
        AppDriver.server = ServerStandIn.start(18080, settings, AppDriver.push);
        java.lang.reflect.Field accountsSettings = Accounts.class.getDeclaredField("settings");
        accountsSettings.setAccessible(true);
        accountsSettings.set(null, SettingsStore.getInstance());
    }

    @After
    public void stop() {
        AppDriver.stopStandIns();
    }

    /** Main's drawer header opens the accounts screen, whose row opens the next screen */
    private static Activity fromAccounts(int row) {
        Main main = (Main) AppDriver.loginToMain();
        main.findViewById(R.id.drawer_header_pupil_head_img).performClick();
        Activity accounts = AppDriver.next(main);
        accounts.findViewById(row).performClick();
        return AppDriver.next(accounts);
    }

    private static int rows(XListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static XListView moreProducts(Activity more) {
        final XListView list = (XListView) more.findViewById(R.id.product_xlistview);
        AppDriver.waitFor("the first page", () -> rows(list) == 3);
        AppDriver.frame();
        return list;
    }

    @Test
    public void tappingAProductOfTheListOpensItsPage() {
        Activity more = fromAccounts(R.id.activity_more_product);
        XListView list = moreProducts(more);
        GridView firstRow = (GridView) list.findViewById(R.id.product_xlistview_item_xgridview);
        View plus = firstRow.getChildAt(1);
        assertEquals("Kids GPS Watch Plus", ((TextView) plus.findViewById(R.id.product_title)).getText().toString());
        firstRow.performItemClick(plus, 1, 1);

        Activity page = AppDriver.next(more);
        assertTrue(page instanceof ProductVebViewAcitivity);
        assertEquals(PLUS_PAGE, shadowOf((WebView) page.findViewById(R.id.product_web_view)).getLastLoadedUrl());
    }

    @Test
    public void theFooterLoadsTheNextPageAndPullingDownStartsAgainFromPageOne() {
        final XListView list = moreProducts(fromAccounts(R.id.activity_more_product));
        list.setSelection(list.getCount() - 1);
        AppDriver.frame();
        TextView footer = (TextView) list.findViewById(R.id.xlistview_footer_hint);
        ((View) footer.getParent()).performClick();
        assertEquals(list.getContext().getString(R.string.views_xlistview_footer_loading), footer.getText().toString());
        AppDriver.waitFor("the second page", () -> rows(list) == 4);
        assertEquals(list.getContext().getString(R.string.views_xlistview_footer_normal), footer.getText().toString());

        list.setSelection(0);
        AppDriver.frame();
        long down = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 40) {
            list.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 400, 0));
        final TextView header = (TextView) list.findViewById(R.id.xlistview_header_hint);
        assertEquals(list.getContext().getString(R.string.views_xlistview_header_loading), header.getText().toString());
        AppDriver.waitFor("page one again", () -> rows(list) == 3);
        assertEquals(list.getContext().getString(R.string.views_xlistview_header_normal), header.getText().toString());
    }

    @Test
    public void theWatchsProductShowsItsServiceAndAProductWithoutPageSaysSo() {
        final Activity product = fromAccounts(R.id.activity_my_galbs);
        final TextView name = (TextView) product.findViewById(R.id.product_name_textview);
        AppDriver.waitFor("the product", () -> name.getText().length() > 0);
        assertEquals("Kids GPS Watch", name.getText().toString());
        String end = ((TextView) product.findViewById(R.id.product_buy_end_time_textview)).getText().toString();
        assertTrue(end.endsWith(product.getString(R.string.end_of_time)));
        assertEquals("Maker of the kids' GPS watches",
                ((TextView) product.findViewById(R.id.firm_introduce_textview)).getHint().toString());

        product.findViewById(R.id.product_attribute_layout).performClick();
        assertEquals("H5 URL EMPTY", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(product).getNextStartedActivity());
    }
}
