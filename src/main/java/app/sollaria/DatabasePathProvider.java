/*
 * Returns the databases directory path under the device data directory for the given name, ending
 * in a slash.
 */
package app.sollaria;

import android.os.Environment;

public class DatabasePathProvider {

	public String getDatabasePath(String appContext) {
		return Environment.getDataDirectory() + "/data/" + appContext + "/databases/";
	}

}
