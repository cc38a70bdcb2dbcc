/*
 * Decides once, during construction, whether the device looks rooted, first by trying to start su
 * and then by checking fixed su-related file paths. isRooted returns the stored result.
 */
package app.sollaria;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import app.network.NetworkErrorMessageUtil;

public class RootDetector {

	public final String tag = getClass().getSimpleName();
	public final static String externalRoot = Environment.getExternalStorageDirectory() + "";
	/**
	 * Every path is prefixed with the external storage root, read when the class loads.
	 */
	public String[] suPaths = new String[] { externalRoot + "/system/bin/su", externalRoot + "/system/xbin/su", externalRoot + "/system/app/SuperUser.apk", externalRoot + "/data/data/com.noshufou.android.su" };

	public boolean rooted = false;

	/**
	 * Checks run only when NetworkErrorMessageUtil.IS_REAL_SERVICES is set; otherwise rooted stays false.
	 * Starting "su" without an IOException counts as rooted. The file check runs only if that
	 * start fails.
	 */
	public RootDetector() {
		if(!NetworkErrorMessageUtil.IS_REAL_SERVICES)
		{
			return;
		}

		try {
			rooted = false;
			Process process = Runtime.getRuntime().exec("su");
			// The process is destroyed at once; only whether exec succeeded counts.
			process.destroy();
			rooted = true;			
		} catch (IOException e) {
			rooted = false;
		}
		
		if (!rooted) {
			rooted = hasAnyFile(toFiles(suPaths));
		}
	}

	public boolean isRooted() {
		return this.rooted;
	}

	public final File[] toFiles(String[] paths)
	{
		File[] files = new File[paths.length];
		for (int i = 0; i < paths.length; i++)
		{
			files[i] = new File(paths[i]);
		}
		return files;
	}
	
	/**
	 * Returns true at the first entry that exists as a regular file. Nulls and directories are
	 * skipped, and an empty list gives false.
	 */
	public final boolean hasAnyFile(File... paths) {
		for (File path : paths) {
			if (path != null && path.exists() && path.isFile()) {
				return true;
			}
		}

		return false;
	}

}
