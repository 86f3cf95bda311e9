package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;

import com.quamevia.cloud.context.ContextRegistry;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.SettingsStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts (GalbsApplication), shows its splash, the guide on the first run only,
 * and then the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void firstRunGoesFromTheSplashThroughTheGuideToLogin() {
		Activity splash = AppDriver.launch();
		assertTrue(splash instanceof ActivityStartUp);
		assertNotNull(GalbsApplication.getDaoSession());
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(RuntimeEnvironment.getApplication(), ContextRegistry.get().getContext());

		GuideActivity guide = (GuideActivity) AppDriver.next(splash);
		assertTrue(splash.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(SettingsStore.getInstance().isGuide());

		// dragging on the last page leaves for login
		pager.setCurrentItem(4);
		pager.beginFakeDrag();
		Activity login = AppDriver.next(guide);
		assertTrue(login instanceof Activity_login);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theGuideShowsOnceAndOnlyTheLastPageLeavesIt() {
		GuideActivity guide = (GuideActivity) AppDriver.next(AppDriver.launch());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		pager.setCurrentItem(3);
		pager.beginFakeDrag();
		pager.endFakeDrag();
		AppDriver.frame();
		Intent started;
		while ((started = shadowOf(guide).getNextStartedActivity()) != null) {
			assertNull("only the permission request starts", started.getComponent());
		}
		assertFalse(guide.isFinishing());

		Activity again = AppDriver.next(AppDriver.launch());
		assertTrue(again instanceof Activity_login);
	}

	@Test
	public void theUserGuideOpenedFromAboutClosesWhenDraggedOnItsLastPage() {
		AppDriver.startStandIns();
		try {
			Main main = (Main) AppDriver.loginToMain();
			NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
			drawer.getMenu().performIdentifierAction(R.id.about_us, 0);
			Activity about = AppDriver.next(main);
			about.findViewById(R.id.userguide_button).performClick();
			UserGuideActivity userGuide = (UserGuideActivity) AppDriver.next(about);
			assertTrue(about.isFinishing());

			ViewPager pager = (ViewPager) userGuide.findViewById(R.id.view_pager);
			assertEquals(5, pager.getAdapter().getCount());
			pager.setCurrentItem(4);
			pager.beginFakeDrag();
			assertTrue(userGuide.isFinishing());
		} finally {
			AppDriver.stopStandIns();
		}
	}
}
