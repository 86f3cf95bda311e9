package com.quamevia.galbs2.service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DaemonService's native "daemon" library, which forks a watchdog process on the
 * phone and is not part of the sources: with this shadow Robolectric instruments DaemonService
 * (System.loadLibrary does nothing there), and each fork is recorded.
 */
@Implements(value = DaemonService.class, isInAndroidSdk = false)
public class ShadowDaemonService extends ShadowService {

	/** "packageName rootStatus" of each fork */
	static final List<String> forks = new ArrayList<String>();

	@Implementation
	protected static void forkGalbsDaemon(String packageName, int rsStatus) {
		forks.add(packageName + " " + rsStatus);
	}
}
