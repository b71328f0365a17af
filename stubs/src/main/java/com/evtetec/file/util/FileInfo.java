/* Stand-in for the platform's attachment settings com.evtetec.file.util.FileInfo (reads horizon.properties; the platform is not here). */
package com.evtetec.file.util;

import com.evtetec.profile.AppConfig;

import java.io.File;

public class FileInfo {

	private static final String FILE = "horizon";

	/** "1": content in TA_HORIZON_BLOB; anything else: a file under the store path. */
	public static String getSaveType() { return AppConfig.get(FILE, "file.saveType"); }

	/** The store folder, created when missing (uploads are written straight into it). */
	public static String getStorePath() {
		String path = AppConfig.get(FILE, "store.path");
		if (path != null && !path.isEmpty()) {
			new File(path).mkdirs();
		}
		return path;
	}

	public static String getMaxSize() { return AppConfig.get(FILE, "file.maxSize"); }

	public static String getAllowableExtensions() { return AppConfig.get(FILE, "file.allowableExtensions"); }

	public static String getImgExtensions() { return AppConfig.get(FILE, "file.imgExtensions"); }
}
