package oracle.tools.maf.cordova;

/**
 * A plugin as the plugins XML file records it: its synthetic id, and whether it is a core plugin.
 */
public class CordovaPluginInstance extends CordovaPlugin {
  private String id;
  private boolean core;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public boolean isCore() {
    return core;
  }

  public void setCore(boolean core) {
    this.core = core;
  }
}
