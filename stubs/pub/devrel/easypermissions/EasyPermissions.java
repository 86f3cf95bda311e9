/*
 * A small replacement for the easypermissions library, which is not served in a version that
 * takes support-library types. Only the members the app calls: it checks and requests runtime
 * permissions through the support library's ContextCompat and ActivityCompat (a support Fragment
 * requests through itself, so the result comes back to it), hands each result to the
 * PermissionCallbacks and to the @AfterPermissionGranted method of the same request code, and
 * offers to open the app's settings when a permission was denied for good.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EasyPermissions {

	/** True while the settings prompt of checkDeniedPermissionsNeverAskAgain is showing. */
	public static boolean dialogShowing = false;

	private static AlertDialog settingsDialog;

	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks for perms on behalf of host (an Activity or a support Fragment). When the system wants a
	 * rationale for one of them, the rationale is shown first; cancelling it reports the
	 * permissions as denied to a host that is a PermissionCallbacks.
	 */
	public static void requestPermissions(final Object host, String rationale, final int requestCode,
			final String... perms) {
		Activity activity = activityOf(host);
		boolean showRationale = false;
		for (String perm : perms) {
			showRationale = showRationale || shouldShowRationale(host, activity, perm);
		}
		if (!showRationale) {
			request(host, activity, requestCode, perms);
			return;
		}
		final Activity hostActivity = activity;
		new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request(host, hostActivity, requestCode, perms);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (host instanceof PermissionCallbacks) {
							((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
						}
					}
				}).show();
	}

	/**
	 * Splits a permission result into granted and denied lists for receiver's callbacks; when all
	 * were granted, runs receiver's methods marked @AfterPermissionGranted(requestCode).
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
			Object receiver) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		if (receiver instanceof PermissionCallbacks) {
			if (!granted.isEmpty()) {
				((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
			}
			if (!denied.isEmpty()) {
				((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
			}
		}
		if (!granted.isEmpty() && denied.isEmpty()) {
			runAnnotatedMethods(receiver, requestCode);
		}
	}

	/**
	 * When one of deniedPerms was denied for good (the system no longer asks), shows rationale
	 * with a button that opens the app's settings and returns true; otherwise returns false.
	 */
	public static boolean checkDeniedPermissionsNeverAskAgain(Object host, String rationale, int positiveButton,
			int negativeButton, List<String> deniedPerms) {
		final Activity activity = activityOf(host);
		for (String perm : deniedPerms) {
			if (!shouldShowRationale(host, activity, perm)) {
				dialogShowing = true;
				settingsDialog = new AlertDialog.Builder(activity).setMessage(rationale)
						.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										Uri.fromParts("package", activity.getPackageName(), null)));
							}
						})
						.setNegativeButton(negativeButton, null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialogShowing = false;
								settingsDialog = null;
							}
						}).show();
				return true;
			}
		}
		return false;
	}

	/** Closes the settings prompt, if one is showing. */
	public static void dismissDialog() {
		if (settingsDialog != null) {
			settingsDialog.dismiss();
		}
		settingsDialog = null;
		dialogShowing = false;
	}

	private static Activity activityOf(Object host) {
		if (host instanceof Activity) {
			return (Activity) host;
		}
		if (host instanceof Fragment) {
			return ((Fragment) host).getActivity();
		}
		throw new IllegalArgumentException("EasyPermissions needs an Activity or a support Fragment, not "
				+ (host == null ? "null" : host.getClass().getName()));
	}

	private static boolean shouldShowRationale(Object host, Activity activity, String perm) {
		if (host instanceof Fragment) {
			return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
		}
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
	}

	private static void request(Object host, Activity activity, int requestCode, String[] perms) {
		if (host instanceof Fragment) {
			((Fragment) host).requestPermissions(perms, requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, perms, requestCode);
		}
	}

	private static void runAnnotatedMethods(Object receiver, int requestCode) {
		Set<String> done = new HashSet<String>();
		for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				AfterPermissionGranted mark = method.getAnnotation(AfterPermissionGranted.class);
				if (mark == null || mark.value() != requestCode || !done.add(method.getName())) {
					continue;
				}
				try {
					method.setAccessible(true);
					method.invoke(receiver);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				}
			}
		}
	}
}
