package com.norratro.utils;

import java.io.File;

/**
 * File tree helpers.
 */
public final class FileUtils {

	/** Deletes a file, or a directory with everything in it; a missing path is left alone. */
	public static void deleteRecursively(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			final File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		file.delete();
	}

	/** Deletes a directory with everything in it. */
	public static void deleteDirectory(File dir) {
		deleteRecursively(dir);
	}
}
