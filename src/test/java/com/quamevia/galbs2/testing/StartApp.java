package com.quamevia.galbs2.testing;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.GalbsAllData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The start command (README, "Start"): {@code mvn -q test -Dtest=StartApp}, optionally with
 * {@code -Dwatch=<number> -Dpassword=<password>} (default: the stand-in's first watch). Starts the
 * server and push stand-ins, launches the app from its launcher activity under Robolectric and
 * follows the app's own navigation (splash, the guide on a first run, login), printing each screen
 * it reaches and the texts shown on it. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
		try {
			Activity screen = AppDriver.launch();
			print(screen);
			screen = AppDriver.next(screen);
			print(screen);
			if (screen.findViewById(R.id.BT_lg_login) == null) {
				screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				screen = AppDriver.next(screen);
				print(screen);
			}
			AppDriver.submitLogin(screen, System.getProperty("watch", AppDriver.WATCH),
					System.getProperty("password", AppDriver.PASSWORD));
			try {
				screen = AppDriver.next(screen);
			} catch (AssertionError refused) {
				printMessage();
				throw refused;
			}
			final GridView menu = (GridView) screen.findViewById(R.id.menu_grid);
			if (menu != null) {
				AppDriver.waitFor("the watch's settings and the menu they give", new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return GalbsAllData.getAppConfig() != null && GalbsAllData.getNoOperationCfg() != null
								&& menu.getChildCount() > 0 && menu.getChildCount() == menu.getAdapter().getCount();
					}
				});
			}
			print(screen);
		} finally {
			AppDriver.stopStandIns();
		}
	}

	/** What the app says where the login opens no screen: the dialog it shows, else its latest toast. */
	private static void printMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   (login stopped at a dialog)");
			printTexts(dialog.getWindow().getDecorView());
		} else {
			System.out.println("   (login refused) " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getName());
		printTexts(screen.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				System.out.println("   " + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
