package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.AppEnums.Language;
import com.quamevia.galbs2.utils.SafeClickListener;
import com.quamevia.galbs2.utils.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings and drawer pages from the app's start, through Main's settings and drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndDrawerPagesTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        AppDriver.startStandIns();
    }

    @After
    public void tearDown() {
        AppDriver.stopStandIns();
    }

    static String decode(Drawable drawable) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** Taps the last module of Main's bottom menu, the settings. */
    private static void openSettings(final Activity main) {
        // the user's taps are further apart than SafeClickListener's 500 ms; it reads the real
        // clock (Robolectric leaves System.currentTimeMillis alone), and this test's taps are not
        SafeClickListener.lastClickTime = 0;
        final GridView grid = (GridView) main.findViewById(R.id.menu_grid);
        // the menu is remade when the watch's data arrives: tap its last module until it shows
        AppDriver.waitFor("the settings", () -> {
            int last = grid.getAdapter().getCount() - 1;
            grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
            AppDriver.frame();
            return main.findViewById(R.id.RL_app_language_switch) != null;
        });
    }

    private static Activity fromDrawer(Activity main, int item) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        return AppDriver.next(main);
    }

    /**
     * Each offered language with its texts of Main's menu, the settings tab, the find-the-watch dialog,
     * the more menu's find-the-watch item and the dialog's cancel button.
     */
    private static final Object[][] LANGUAGES = {
            {Language.German, "Einstellungen", "App-Sprache", "Die Uhr klingeln lassen, um sie zu finden?", "Uhr suchen", "Abbrechen"},
            {Language.French, "Réglages", "Langue de l'application", "Faire sonner la montre pour la retrouver\u00a0?", "Trouver la montre", "Annuler"},
            {Language.Spanish, "Ajustes", "Idioma de la app", "¿Hacer sonar el reloj para encontrarlo?", "Buscar reloj", "Cancelar"},
            {Language.Portuguese, "Definições", "Idioma da aplicação", "Fazer o relógio tocar para o encontrar?", "Encontrar relógio", "Cancelar"},
            {Language.Russian, "Настройки", "Язык приложения", "Включить звонок на часах, чтобы их найти?", "Найти часы", "Отмена"},
            {Language.Arabic, "الإعدادات", "لغة التطبيق", "هل تريد أن ترنّ الساعة للعثور عليها؟", "العثور على الساعة", "إلغاء"},
            {Language.Chinese, "设置", "应用语言", "让手表响铃以便找到它？", "查找手表", "取消"},
            {Language.English, "Settings", "App language", "Make the watch ring so that it can be found?", "Find the watch", "Cancel"}};

    /** the texts shown under view */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void eachLanguageChosenInTheSettingsShowsAfterTheRestart() throws Throwable {
        Activity main = AppDriver.loginToMain();
        for (Object[] language : LANGUAGES) {
            openSettings(main);
            main.findViewById(R.id.RL_app_language_switch).performClick();
            SwitchAppLanguageActivity screen = (SwitchAppLanguageActivity) AppDriver.next(main);
            ListView list = (ListView) screen.findViewById(R.id.available_language);
            int chosen = ((Language) language[0]).ordinal();
            list.performItemClick(list.getAdapter().getView(chosen, null, list), chosen, chosen);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(language[0], SettingsStore.getInstance().getLanguage());
            // the screen would end the process in 800 ms: it ends here
            screen.handler.removeCallbacksAndMessages(null);
            AppLanguageAndThemeTest.startProcess();

            main = AppDriver.next(AppDriver.next(AppDriver.launch()));
            openSettings(main);
            GridView menu = (GridView) main.findViewById(R.id.menu_grid);
            assertEquals(language[1], ((TextView) menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu)
                    .findViewById(R.id.menu_text)).getText().toString());
            String settings = texts(main.findViewById(R.id.RL_app_language_switch));
            assertTrue(settings, settings.contains((String) language[2]));
            main.findViewById(R.id.more_function).performClick();
            View find = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.ll_find_device);
            assertEquals(language[4] + "\n", texts(find));
            find.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(language[3], ((TextView) dialog.findViewById(R.id.niftydialogbuilder_message)).getText().toString());
            assertEquals(language[5], ((TextView) dialog.findViewById(R.id.dialog_button_cancel)).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void myQrCodeFromTheDrawerHoldsMyNumberTheWatchsAndItsActivation() throws Exception {
        Activity main = AppDriver.loginToMain();
        main.findViewById(R.id.drawer_header_person_qr_code).performClick();
        MyQRCodeActivity screen = (MyQRCodeActivity) AppDriver.next(main);
        final ImageView image = (ImageView) screen.findViewById(R.id.my_qrcode_image);
        AppDriver.waitFor("the QR code", () -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals("13900000001," + AppDriver.WATCH + ",1", decode(image.getDrawable()));
    }

    @Test
    public void aboutFromTheDrawerShowsTheVersionAndOpensTheUserGuide() throws Exception {
        Activity main = AppDriver.loginToMain();
        Activity about = fromDrawer(main, R.id.about_us);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_info)).getText().toString());
        about.findViewById(R.id.userguide_button).performClick();
        assertTrue(about.isFinishing());
        assertEquals("UserGuideActivity", AppDriver.next(about).getClass().getSimpleName());
    }

    @Test
    public void helpAndWeChatPagesFromTheDrawer() throws Exception {
        Activity main = AppDriver.loginToMain();
        Activity help = fromDrawer(main, R.id.introduce_app_function);
        assertEquals(help.getString(R.string.use_help_text),
                ((TextView) help.findViewById(R.id.help_txt)).getText().toString());
        help.finish();
        Activity weChat = fromDrawer(main, R.id.user_feedback);
        assertEquals(WeChatPublicNumberActivity.class, weChat.getClass());
    }
}
