/*
 * JAXB beans for the maf-plugins XML document. The root holds one cordova-plugins element, which
 * holds repeated core-cordova-plugin and cordova-plugin entries. Each cordova-plugin entry holds
 * repeated platform children. Field access means JAXB reads and writes the fields directly, so the
 * getters and setters are only for Java callers. The list fields stay null until their getter is
 * first called; building a document means calling those getters and adding to the lists they
 * return.
 */
package oracle.maf.mafhelper.internal.mafplugins.xml.jaxb.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The plugins XML file: the resolved core and external Cordova plugins, values as attributes.
 */
@XmlRootElement(name = "maf-plugins")
@XmlAccessorType(XmlAccessType.FIELD)
public class MafPlugins {

  /**
   * Stays null until set. Unlike the list getters, getCordovaPlugins never creates it, so callers
   * must set a CordovaPlugins before reaching into it.
   */
  @XmlElement(name = "cordova-plugins")
  private CordovaPlugins cordovaPlugins;

  public CordovaPlugins getCordovaPlugins() {
    return cordovaPlugins;
  }

  public void setCordovaPlugins(CordovaPlugins cordovaPlugins) {
    this.cordovaPlugins = cordovaPlugins;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class CordovaPlugins {

    /**
     * No wrapper element: each list entry is written as its own core-cordova-plugin element
     * directly under cordova-plugins.
     */
    @XmlElement(name = "core-cordova-plugin")
    private List<CoreCordovaPlugin> coreCordovaPlugin;

    @XmlElement(name = "cordova-plugin")
    private List<CordovaPlugin> cordovaPlugin;

    /**
     * Live list: callers add to it in place.
     */
    public List<CoreCordovaPlugin> getCoreCordovaPlugin() {
      // Lazy creation lets JAXB fill the field during unmarshalling, and lets callers add to it
      // when building a document.
      if (coreCordovaPlugin == null) {
        coreCordovaPlugin = new ArrayList<CoreCordovaPlugin>();
      }
      return coreCordovaPlugin;
    }

    /**
     * Live list: callers add to it in place.
     */
    public List<CordovaPlugin> getCordovaPlugin() {
      if (cordovaPlugin == null) {
        cordovaPlugin = new ArrayList<CordovaPlugin>();
      }
      return cordovaPlugin;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CoreCordovaPlugin {

      /**
       * The tests in this document pair a synthetic id such as maf-device with a pluginId such as
       * org.apache.cordova.device.
       */
      @XmlAttribute
      private String id;

      @XmlAttribute
      private String pluginId;

      public String getId() {
        return id;
      }

      public void setId(String id) {
        this.id = id;
      }

      public String getPluginId() {
        return pluginId;
      }

      public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
      }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CordovaPlugin {

      /**
       * Written as one platform element per entry, inside the cordova-plugin element.
       */
      @XmlElement(name = "platform")
      private List<Platform> platform;

      @XmlAttribute
      private String id;

      @XmlAttribute
      private String pluginId;

      /**
       * Has a setter only. The field is marshalled as the path attribute, so whatever setPath
       * stored appears in the output, including an empty string.
       */
      @XmlAttribute
      private String path;

      /**
       * Live list: callers add to it in place.
       */
      public List<Platform> getPlatform() {
        if (platform == null) {
          platform = new ArrayList<Platform>();
        }
        return platform;
      }

      public String getId() {
        return id;
      }

      public void setId(String id) {
        this.id = id;
      }

      public String getPluginId() {
        return pluginId;
      }

      public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
      }

      public void setPath(String path) {
        this.path = path;
      }

      @XmlAccessorType(XmlAccessType.FIELD)
      public static class Platform {

        @XmlAttribute
        private String name;

        /**
         * A primitive field, so it is always written, as true or false. On unmarshalling it stays
         * false when the attribute is absent.
         */
        @XmlAttribute
        private boolean enabled;

        public String getName() {
          return name;
        }

        public void setName(String name) {
          this.name = name;
        }

        public boolean isEnabled() {
          return enabled;
        }

        public void setEnabled(boolean enabled) {
          this.enabled = enabled;
        }
      }
    }
  }
}
