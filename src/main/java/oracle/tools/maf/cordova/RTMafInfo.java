/*
 * Runtime metadata filled by Gson from JSON keys named like its fields. pluginIdMapping maps OEPE
 * plugin ids to runtime ids, and merge reads it that way.
 */
package oracle.tools.maf.cordova;

import java.util.Map;

public class RTMafInfo {

	private Map<String, String> pluginIdMapping;

	private RTCoreCordovaPlugin[] corePlugins;

	public Map<String, String> getPluginIdMapping() {
		return pluginIdMapping;
	}

	public void setPluginIdMapping(Map<String, String> pluginIdMapping) {
		this.pluginIdMapping = pluginIdMapping;
	}

	public RTCoreCordovaPlugin[] getCorePlugins() {
		return corePlugins;
	}

	public void setCorePlugins(RTCoreCordovaPlugin[] corePlugins) {
		this.corePlugins = corePlugins;
	}

}
