package com.quamevia.commons.util;

import java.io.File;

/**
 * Files under the app's storage: existence checks, permission modes and removal.
 */
public class StorageHelper {

	private static StorageHelper instance;

	public static synchronized StorageHelper getInstance() {
		if (instance == null) {
			instance = new StorageHelper();
		}
		return instance;
	}

	public boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Sets path's read, write and execute permissions from an octal mode such as "644". Java's
	 * File can only tell the owner from everybody else, so the "others" digit decides whether a
	 * permission is given to all. Returns false if the mode is not octal or the change fails.
	 */
	public boolean chmod(String mode, String path) {
		int bits;
		try {
			bits = Integer.parseInt(mode, 8);
		} catch (NumberFormatException e) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		boolean ok = setPermission(file, 4, bits);
		ok &= setPermission(file, 2, bits);
		ok &= setPermission(file, 1, bits);
		return ok;
	}

	/**
	 * Deletes path and, for a folder, everything in it. A path that doesn't exist is left alone.
	 */
	public static void deleteRecursive(String path) {
		if (path != null) {
			deleteRecursive(new File(path));
		}
	}

	private static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	private static boolean setPermission(File file, int permission, int bits) {
		boolean owner = (bits & (permission << 6)) != 0;
		boolean others = (bits & permission) != 0;
		boolean ok = setFor(file, permission, false, false);
		if (others) {
			ok &= setFor(file, permission, true, false);
		} else if (owner) {
			ok &= setFor(file, permission, true, true);
		}
		return ok;
	}

	private static boolean setFor(File file, int permission, boolean allowed, boolean ownerOnly) {
		switch (permission) {
		case 4:
			return file.setReadable(allowed, ownerOnly);
		case 2:
			return file.setWritable(allowed, ownerOnly);
		default:
			return file.setExecutable(allowed, ownerOnly);
		}
	}
}
