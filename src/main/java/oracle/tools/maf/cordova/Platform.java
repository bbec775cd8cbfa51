/*
 * Holds a platform name, an enabled flag and permission names; callers get only a read-only view
 * and add names one at a time.
 */
package oracle.tools.maf.cordova;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Platform {

  /**
   * A shared empty placeholder; addPermissionName swaps it out by identity before the first add,
   * so the shared list itself is never written.
   */
  private static final List<String> EMPTY = new ArrayList<String>(0);

  private String name;
  private List<String> permissionNames = EMPTY;
  private boolean enabled;

  public Platform(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public List<String> getPermissionNames() {
    return Collections.unmodifiableList(permissionNames);
  }

  public void addPermissionName(String permissionName) {
    if (permissionNames == EMPTY)
      permissionNames = new ArrayList<String>();
    permissionNames.add(permissionName);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

}
