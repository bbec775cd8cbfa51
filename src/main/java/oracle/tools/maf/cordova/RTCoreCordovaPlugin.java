package oracle.tools.maf.cordova;

/**
 * One core plugin, filled by Gson from the runtime maf-info.json or the OEPE metadata array.
 * Fields absent from the JSON stay null, or false.
 */
public class RTCoreCordovaPlugin {

	private String pluginId;

	private String syntheticId;

	private String name;

	private String version;

	private String description;

	private boolean enabledByDefault;

	private String[] deviceDCMethods;

	public String getPluginId() {
		return pluginId;
	}

	public String getSyntheticId() {
		return syntheticId;
	}

	public void setSyntheticId(String syntheticId) {
		this.syntheticId = syntheticId;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public boolean isEnabledByDefault() {
		return enabledByDefault;
	}

	public void setEnabledByDefault(boolean enabledByDefault) {
		this.enabledByDefault = enabledByDefault;
	}

	public String[] getDeviceDCMethods() {
		return deviceDCMethods;
	}

	public void setDeviceDCMethods(String[] deviceDCMethods) {
		this.deviceDCMethods = deviceDCMethods;
	}

}
