package com.quamevia.galbs2.view.activity;

import static com.quamevia.galbs2.view.activity.CareScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nightonke.boommenu.BoomMenuButton;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.impl.PhotoDaoImpl;
import com.quamevia.galbs2.dao.impl.RecordingDaoImpl;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.standin.StandInControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * From Main's menu: the watch takes a photo or records its surroundings, sends it by push,
 * and the app lists it and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoAndRecordingTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	/** The screen that the item of Main's boom menu labelled label opens. */
	private static Activity menu(Main main, int label) {
		BoomMenuButton boom = (BoomMenuButton) main.findViewById(R.id.bmb);
		int item = 0;
		while (!main.getString(label).equals(boom.getBoomButton(item).getTextView().getText().toString())) {
			item++;
		}
		boom.performClick();
		boom.getBoomButton(item).performClick();
		return AppDriver.next(main);
	}

	private static void untilListed(final ListView list, final int count) {
		until("the watch's push", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void photoTakenByTheWatchIsListedAndShown() {
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		Main main = CareScreens.main();
		Activity photos = menu(main, R.string.Photo_monitoring);
		assertTrue(photos instanceof ActivityPhoto);
		photos.findViewById(R.id.photo_img_bt).performClick();
		ListView list = (ListView) photos.findViewById(R.id.photo_list_view);
		untilListed(list, 1);
		assertEquals(main.getString(R.string.new_photo) + "1", CareScreens.text(row(list, 0), R.id.photo_title_tv));

		list.performItemClick(row(list, 0), 0, 0);
		final Activity display = AppDriver.next(photos);
		assertTrue(display instanceof ActivityDisplayPhoto);
		until("the photo", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) display.findViewById(R.id.photo)).getDrawable() != null;
			}
		});
	}

	@Test
	public void recordingSentByTheWatchIsListedAndOpensForPlaying() {
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		Main main = CareScreens.main();
		Activity monitor = menu(main, R.string.call_center_menu_names_prompt);
		assertTrue(monitor instanceof RecordingMonitorActivity);
		monitor.findViewById(R.id.recording_monitor_start_bt).performClick();
		ListView list = (ListView) monitor.findViewById(R.id.recording_monitor_list);
		untilListed(list, 1);
		assertEquals(main.getString(R.string.recording_monitor_new) + "1",
				CareScreens.text(row(list, 0), R.id.recording_title_tv));

		list.performItemClick(row(list, 0), 0, 0);
		Activity play = AppDriver.next(monitor);
		assertTrue(play instanceof RecordingPlayActivity);
	}

	@Test
	public void aRecordingDeletedFromAReusedRowIsTheOneThatRowShows() {
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		Main main = CareScreens.main();
		Activity monitor = menu(main, R.string.call_center_menu_names_prompt);
		ListView list = (ListView) monitor.findViewById(R.id.recording_monitor_list);
		monitor.findViewById(R.id.recording_monitor_start_bt).performClick();
		untilListed(list, 1);
		monitor.findViewById(R.id.recording_monitor_start_bt).performClick();
		untilListed(list, 2);
		String newest = CareScreens.text(row(list, 0), R.id.recording_title_tv);

		// the list scrolls and the first row's view now shows the second recording
		View reused = list.getAdapter().getView(1, row(list, 0), list);
		reused.findViewById(R.id.recording_del_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(newest, CareScreens.text(row(list, 0), R.id.recording_title_tv));
	}

	@Test
	public void recordingThatArrivesWithItsScreenClosedIsListedAsARecording() {
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		Main main = CareScreens.main();
		Activity monitor = menu(main, R.string.call_center_menu_names_prompt);
		monitor.findViewById(R.id.recording_monitor_start_bt).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(monitor);
		until("the watch's push", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RecordingDaoImpl.getInstance().findByPupilNumber(AppDriver.WATCH).size() == 1;
			}
		});
		assertTrue(PhotoDaoImpl.getInstance().findByPupilNumber(AppDriver.WATCH).isEmpty());
		ListView list = (ListView) menu(main, R.string.call_center_menu_names_prompt).findViewById(R.id.recording_monitor_list);
		assertEquals(main.getString(R.string.recording_monitor_new) + "1",
				CareScreens.text(row(list, 0), R.id.recording_title_tv));
	}

	@Test
	public void photoOfAnUnpaidWatchEndsInThePaymentReminder() {
		Main main = CareScreens.main();
		Activity photos = menu(main, R.string.Photo_monitoring);
		photos.findViewById(R.id.photo_img_bt).performClick();
		assertEquals(main.getString(R.string.state_minus23), CareScreens.dialogMessage());
		assertEquals(0, ((ListView) photos.findViewById(R.id.photo_list_view)).getAdapter().getCount());
	}
}
