package oracle.tools.maf.cordova;

import java.util.ArrayList;
import java.util.List;

/**
 * A Cordova plugin as its plugin.xml describes it, with the platforms it declares.
 */
public class CordovaPlugin {
  private String pluginId;
  private String version;
  private String name;
  private String description;
  private List<Platform> platforms = new ArrayList<Platform>();

  public String getPluginId() {
    return pluginId;
  }

  public void setPluginId(String pluginId) {
    this.pluginId = pluginId;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Platforms keep the order they were added in.
   */
  public List<Platform> getPlatforms() {
    return platforms;
  }

  public void addPlatform(Platform platform) {
    platforms.add(platform);
  }
}
