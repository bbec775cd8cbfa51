/*
 * Holds the merged plugin list, created on first access so the getter never returns null.
 */
package oracle.tools.maf.cordova;

import java.util.ArrayList;
import java.util.List;

class RTCoreCordovaPlugins {

	private List<RTCoreCordovaPlugin> plugins = null;

	public List<RTCoreCordovaPlugin> getPlugins () {

		if (plugins == null) {
			 plugins = new ArrayList<RTCoreCordovaPlugin> (19);
		}

		return plugins;
	}

}
