package oracle.tools.maf.cordova;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.maf.mafhelper.internal.mafplugins.xml.jaxb.beans.MafPlugins;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class PluginsHelper {

  public static final int ERROR_CODE_CORE_REFERENCES    = 100;
  public static final int ERROR_CODE_EXTERNAL_REFERENCES = 150;
  /**
   * 100 is for unknown core references. 150 covers unknown external references, platform
   * mismatches and indistinct sources. 250 covers path problems and the platform warning.
   */
  public static final int ERROR_CODE_CORE_REGISTRY      = 200;
  public static final int ERROR_CODE_EXTERNAL_REGISTRY   = 250;

  /**
   * ANY turns off platform filtering during resolution. It is not a platform a plugin can declare.
   */
  public enum Platform {Android, iOS, Windows, ANY};
  /**
   * data transfer object for external cordova-plugin or core-cordova-plugin (isCore==true)
   *   
   * @see RTCoreCordovaPlugin
   */
  public static class CordovaPluginDef {
    public String description;
    public String version;
    public String pluginId;
    public String syntheticId;
    public boolean isCore;
    public boolean isAndroid;
    public boolean isWindows;
    public boolean isIOS;
    public String path;
    public Status validity = new Status();

    public void addValidationError(Status status) {
      // The field is public and can have been set to null, so it is recreated before the first
      // error is added.
      if (this.validity==null) {
        this.validity = new Status();
      }
      this.validity.addChildStatus(status);
    }    
    
  }

  /**
   * Exception that wraps a Status object.
   */
  public static class StatusException extends Exception {

    private static final long serialVersionUID = 1L;
    
    private final Status status;
    
    /**
     * Constructor
     * @param status
     */
    public StatusException(Status status) {
      super(status.getMessage(), status.getException());
      this.status = status;
    }

    /**
     * Retrieve status associated with constructor
     * @return
     */
    public Status getStatus() {
      return status;
    }

  }

  /**
   * Parse core plugin definitions from JSON; every parsed entry is marked as core.
   * @param reader
   * @return
   */
  public static CordovaPluginDef[] parseCorePluginsFile(Reader reader) {
    Gson gson = new Gson();
    CordovaPluginDef[] plugins = gson.fromJson(reader, CordovaPluginDef[].class);
    // Every entry is marked core, whatever the JSON says for isCore.
    for (CordovaPluginDef cp : plugins) {
      cp.isCore = true;
    }
    return plugins;
  }

  /**
   * Resolves all active cordova-plugins, that is the ones having active cordova-plugin-reference (lookup on MafApplication level)
   * @param oepeMafAppDocument - mulitple core-cordova-plugins and multiple cordova-plugins a represented with the same dom description. 
   * As result, it is possible to look on it like to multiple oepe mafapplication documents
   * @param corePluginsList - information about all known cordova-plugins, which is based on oepe metatatada and rtMetadata
   * @return array of enabled cordova plugins
   * @throws Exception 
   */
  public static CordovaPluginDef[] getEnabledPlugins(Document oepeMafAppDocument, List<RTCoreCordovaPlugin> corePluginsList, Map<String, String> projectNameToPathMap, Status status, Platform currentPlatform) throws Exception {

    CordovaPluginDef[] allReferences = getReferencesFromDocument(oepeMafAppDocument);

    return resolveAllReferences(allReferences, oepeMafAppDocument, corePluginsList, projectNameToPathMap, status, currentPlatform);
  }

  /**
   * Resolves all active cordova-plugins from a particular feature, that is the ones having active cordova-plugin-reference (lookup on MafFeature level)
   * @param oepeMafAppDocument
   * @param mafFeatureDocument
   * @param corePluginsList
   * @param projectNameToPathMap
   * @param status
   * @param currentPlatform
   * @return
   * @throws Exception
   */
  public static CordovaPluginDef[] getFeatureEnabledPlugins(Document oepeMafAppDocument, Document mafFeatureDocument, List<RTCoreCordovaPlugin> corePluginsList, Map<String, String> projectNameToPathMap, Status status, Platform currentPlatform) throws Exception {

    CordovaPluginDef[] allReferences = getReferencesFromDocument(mafFeatureDocument);

    return resolveAllReferences(allReferences, oepeMafAppDocument, corePluginsList, projectNameToPathMap, status, currentPlatform);
  }
  
  /**
   * Resolves references against core plugins from the list and external plugins from the
   * application document. Problems are added to status as children, and plugins that pass are
   * returned.
   */
  private static CordovaPluginDef[] resolveAllReferences(CordovaPluginDef[] allReferences, Document oepeMafAppDocument, List<RTCoreCordovaPlugin> corePluginsList, Map<String, String> projectNameToPathMap,  Status status, Platform currentPlatform) throws Exception {
    List<CordovaPluginDef> result = new ArrayList<CordovaPluginDef>();

    HashMap<String, CordovaPluginDef> externalPluginMap = new HashMap<String, CordovaPluginDef>();
    HashMap<String, RTCoreCordovaPlugin> corePluginMap = new HashMap<String, RTCoreCordovaPlugin>();

    // If two core plugins share a synthetic id, the later one in the list wins.
    for (RTCoreCordovaPlugin cp : corePluginsList) {
      corePluginMap.put(cp.getSyntheticId(), cp);
    }

    CordovaPluginDef[] allExternalPlugins = getAllExternalPlugins(oepeMafAppDocument, projectNameToPathMap);
    for (CordovaPluginDef cp : allExternalPlugins) {
      externalPluginMap.put(cp.syntheticId, cp);
      // Registry entries whose URI could not be converted carry their errors into the caller's
      // status before any reference is resolved.
      if (!cp.validity.isOK()) {
        status.merge(cp.validity);
      }

    }

    // pluginId / list of references resolving to a plugin with that pluginId
    Map<String, List<CordovaPluginDef>> pluginIdMap = new HashMap<String, List<CordovaPluginDef>>();

    // The first pass groups references by the pluginId of the registry entry they match. This lets
    // the second pass see all references sharing a pluginId, whatever order they come in.
    for (CordovaPluginDef referenceDef : allReferences) {
      if (referenceDef.isCore) {
        continue;
      }
      CordovaPluginDef matchedPlugin = externalPluginMap.get(referenceDef.syntheticId);
      if (matchedPlugin != null) {
        if (pluginIdMap.get(matchedPlugin.pluginId) != null) {
          List<CordovaPluginDef> list = pluginIdMap.get(matchedPlugin.pluginId);
          list.add(referenceDef);
        }
        else {
          ArrayList<CordovaPluginDef> list = new ArrayList<CordovaPluginDef>();
          list.add(referenceDef);
          pluginIdMap.put(matchedPlugin.pluginId, list);
        }
      }
    }

    // Core references become fresh defs with only id, pluginId and description. They carry no path
    // or platform flags. An unknown core id is recorded as error 100.
    for (CordovaPluginDef referenceDef : allReferences) {
      // resolve cordova plugin reference to cordova-plugin or core cordova-plugin
      // key is synthetic id
      if (referenceDef.isCore) {
        RTCoreCordovaPlugin plugin = corePluginMap.get(referenceDef.syntheticId);
        if (plugin!=null) {
          CordovaPluginDef p = new CordovaPluginDef();
          p.pluginId=plugin.getPluginId();
          p.syntheticId=plugin.getSyntheticId();
          p.description = plugin.getDescription();
          p.isCore = true;
          result.add(p);
        } else {
          Status child = new Status();
          child.setSeverity(Status.ERROR);
          child.setElementId(referenceDef.syntheticId);
          child.setMessage("Unknown core plugin "+referenceDef.syntheticId);
          child.setCode(ERROR_CODE_CORE_REFERENCES);
          status.addChildStatus(child);
        }
      }
      else {
        CordovaPluginDef referencePlugin = externalPluginMap.get(referenceDef.syntheticId);
        if (referencePlugin != null) {
          
          // A null platform or ANY skips the platform filter, so every matched external plugin
          // goes on to the path check.
          if (currentPlatform != null && currentPlatform!= Platform.ANY) {
            
            if (!platformCompatible(referenceDef, referencePlugin, currentPlatform, status)) {
              continue;
            }
          }

          // The path is checked before the duplicate-source check. A reference with a missing or
          // empty path is skipped and never takes part in the conflict test.
          if(!checkValidPath(referencePlugin, status)) {
             continue;
          }
          // path should exist too, also 
          // pluginReferences should not include duplicated platform-specific paths it is particular plugin

          // appropriate plugin def referred from current plugin reference by key is found
          
          // if there are plugin references with the current pluginId
          List<CordovaPluginDef> list = pluginIdMap.get(referencePlugin.pluginId);
          // This list is never null here. The first pass put every non-core reference whose
          // syntheticId matched a registry entry under that entry's pluginId, and this reference
          // is one of them.
          for (CordovaPluginDef previousReferenceDef : list) {
            if (!previousReferenceDef.syntheticId.equals(referencePlugin.syntheticId)) {
              // for anything else than current plugin reference, check the path
              // lookup plugin def using key for other id for the same pluginId
              CordovaPluginDef previousPlugin = externalPluginMap.get(previousReferenceDef.syntheticId);
              // if this plugin exists, has a path (a missing one is reported under its own reference), and that path is different from current one:
              if (previousPlugin != null && previousPlugin.path != null && !new File(previousPlugin.path).equals(new File(referencePlugin.path))) {
                // A conflict needs two things: two references to different registry entries with
                // the same pluginId, and at least one platform enabled on both references. For
                // example, A enabled for iOS and B enabled only for Android resolve to different
                // paths without error.
                if ((referenceDef.isIOS && previousReferenceDef.isIOS) 
                    || (referenceDef.isAndroid && previousReferenceDef.isAndroid) 
                    || (referenceDef.isWindows && previousReferenceDef.isWindows)) {

                  // custom implementation  - check, if validity messages have elementId equal to this id 
                  // then the previous appropriate message exists and this one could be skipped
                  if (!hasElementWith(status, previousReferenceDef.syntheticId)) {
                    Status child = new Status();
                    child.setSeverity(Status.ERROR);
                    child.setElementId(previousReferenceDef.syntheticId);
                    child.setCode(ERROR_CODE_EXTERNAL_REFERENCES);
                    child.setMessage("Indistinct plug-in sources have been detected for the references to plug-in id '"+referencePlugin.pluginId+"'");
                    status.addChildStatus(child);
                  }
                  if (!hasElementWith(status, referenceDef.syntheticId)) {
                    Status child = new Status();
                    child.setSeverity(Status.ERROR);
                    child.setElementId(referenceDef.syntheticId);
                    child.setCode(ERROR_CODE_EXTERNAL_REFERENCES);
                    child.setMessage("Indistinct plug-in sources have been detected for the references to plug-in id '"+referencePlugin.pluginId+"'");
                    status.addChildStatus(child);
                  }
                  
                }
              }
            }
          }

          // The plugin is left out when a problem is recorded under this reference, such as an
          // indistinct source found while handling it or an earlier reference. Problems recorded
          // under other references or registry entries do not block it.
          if (!hasElementWith(status, referenceDef.syntheticId)) {
            result.add(referencePlugin);          
          }
        }
        else {
          Status child = new Status();
          child.setSeverity(Status.ERROR);
          child.setElementId(referenceDef.syntheticId);
          child.setMessage("Unknown plugin "+referenceDef.syntheticId);
          child.setCode(ERROR_CODE_EXTERNAL_REFERENCES);
          status.addChildStatus(child);
        }
      }

    }
    return result.toArray(new CordovaPluginDef[0]);
  }

  /**
   * Returns true if current status has elementId atribute equal to particular plugin id
   * @param status
   * @param syntheticId
   * @return
   */
  private static boolean hasElementWith(Status status, String syntheticId) {
    // Only the direct children of status are searched, not nested ones.
    Status[] children = status.getChildren();
    for (Status st : children) {
      if (st.getElementId()!=null && st.getElementId().equals(syntheticId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * check if path of CordovaPlugin is valid
   * @param matchedRegistryPlugin
   */
  private static boolean checkValidPath(CordovaPluginDef matchedRegistryPlugin, Status status) {
    // A null or blank path is an error. Otherwise the directory must exist and contain plugin.xml.
    // Every failure is recorded under code 250 with the plugin's syntheticId.
    if (matchedRegistryPlugin.path!=null && !matchedRegistryPlugin.path.trim().equals("")) {
      File file = new File(matchedRegistryPlugin.path);
      if (!file.exists()) {
        Status child = new Status();
        child.setSeverity(Status.ERROR);
        child.setMessage("Plugin "+matchedRegistryPlugin.pluginId + " has no exising path " + matchedRegistryPlugin.path);
        child.setElementId(matchedRegistryPlugin.syntheticId);
        child.setCode(ERROR_CODE_EXTERNAL_REGISTRY);
        status.addChildStatus(child);
        return false;
      } else {
        // Both checks go through the file system, so the result depends on the disk at the time of
        // the call.
        File pluginXmlFile = new File(matchedRegistryPlugin.path+"/plugin.xml");
        if (!pluginXmlFile.exists()) {
          Status child = new Status();
          child.setSeverity(Status.ERROR);
          child.setMessage("Path of " + matchedRegistryPlugin.pluginId + " for " + matchedRegistryPlugin.path + " plugin does not contain plugin.xml in it." );
          child.setElementId(matchedRegistryPlugin.syntheticId);
          child.setCode(ERROR_CODE_EXTERNAL_REGISTRY);
          status.addChildStatus(child);
          return false;
        }
        return true;
      }
    } else {
        Status child = new Status();
        child.setSeverity(Status.ERROR);
        child.setMessage("Plugin "+matchedRegistryPlugin.pluginId + " has empty path");
        child.setElementId(matchedRegistryPlugin.syntheticId);
        child.setCode(ERROR_CODE_EXTERNAL_REGISTRY);
        status.addChildStatus(child);
      return false;
    }
  }

  /**
   *  check if plugin reference platform is compatible to matched registry plugin
   * @param referencePlugin
   * @param matchedRegistryPlugin
   * @param currentPlatform 
   * @return
   */
  public static boolean platformCompatible(CordovaPluginDef referencePlugin, CordovaPluginDef matchedRegistryPlugin, Platform currentPlatform, Status status) {
      // currentPlatform must not be null, since a switch on null throws NullPointerException. ANY
      // goes to the default branch and ends in the WARNING.
      switch(currentPlatform) {    
      case iOS:
        if (referencePlugin.isIOS) {
          if (matchedRegistryPlugin.isIOS) {
            return true;
          }
          // compatibility issue
          Status child = new Status();
          child.setSeverity(Status.ERROR);
          child.setMessage("For current IOS platform, reference plugin platform is not compatible to matched registry one: "+referencePlugin.syntheticId);
          child.setElementId(referencePlugin.syntheticId);
          child.setCode(ERROR_CODE_EXTERNAL_REFERENCES);
          status.addChildStatus(child);
          return false;
        }
        break;
      case Android:
        if (referencePlugin.isAndroid) {
          if (matchedRegistryPlugin.isAndroid) {
            return true;
          }
          // compatibility issue
          Status child = new Status();
          child.setSeverity(Status.ERROR);
          child.setMessage("For current Android platform, reference plugin platform is not compatible to matched registry one: "+referencePlugin.syntheticId);
          child.setElementId(referencePlugin.syntheticId);
          child.setCode(ERROR_CODE_EXTERNAL_REFERENCES);
          status.addChildStatus(child);
          return false;
        }
        break;
      case Windows:
        if (referencePlugin.isWindows)  {
          if (matchedRegistryPlugin.isWindows) {
            return true;
          }
          // compatibility issue
          Status child = new Status();
          child.setSeverity(Status.ERROR);
          child.setMessage("For current Windows platform, reference plugin platform is not compatible to matched registry one: "+referencePlugin.syntheticId);
          child.setElementId(referencePlugin.syntheticId);
          child.setCode(ERROR_CODE_EXTERNAL_REFERENCES);
          status.addChildStatus(child);
          return false;
        }
        break;
      default:
        break;
      }
    
    // Reached when the reference does not enable the current platform. It returns false with a
    // WARNING under code 250. Unlike the mismatch cases above, this is not an ERROR.
    Status child = new Status();
    child.setSeverity(Status.WARNING);
    child.setMessage("Reference plugin: "+referencePlugin.syntheticId+" is not compatible with current platform "+currentPlatform);
    child.setElementId(referencePlugin.syntheticId);
    child.setCode(ERROR_CODE_EXTERNAL_REGISTRY);
    status.addChildStatus(child);
    return false;
  }

  /**
   * Collect all cordova-plugin-references and core-cordova-plugin-references from application document, lookup is done on MafApplication level
   * @param oepeMafAppDocument
   * @return
   * @throws Exception
   */
  public static CordovaPluginDef[] getReferencesFromDocument(Document oepeMafAppDocument) throws Exception {
    // Keyed by syntheticId, so a duplicate id keeps only the last entry read. Non-core references
    // are read after core ones and replace a core reference with the same id. The returned order
    // follows the HashMap, not the document.
    Map<String, CordovaPluginDef> result = new HashMap<String, PluginsHelper.CordovaPluginDef>();
    XPath xpath = XPathFactory.newInstance().newXPath();
    // "//" searches the whole document, so references nested at any depth are found. Those under a
    // featureArchive are dropped by isFarImported below.
    Node plugins = (Node) xpath.evaluate("//pluginReferences", oepeMafAppDocument, XPathConstants.NODE);
    if (plugins != null && plugins.hasChildNodes()) {
      
      // read all core references
      NodeList nl = (NodeList) xpath.evaluate("//pluginReferences/core-cordova-plugin-references", oepeMafAppDocument, XPathConstants.NODESET);
      if (nl != null) {
        NodeList nodes = (NodeList) xpath.evaluate("//pluginReferences/core-cordova-plugin-references/plugin-reference", oepeMafAppDocument, XPathConstants.NODESET);
        if (nodes != null) {
          for (int i = 0; i < nodes.getLength(); i++) {
            Element cp = (Element) nodes.item(i);
            
            if (isFarImported(cp)) {
              continue;
            }
            
            CordovaPluginDef plugin = new CordovaPluginDef();
            plugin.syntheticId = cp.getAttribute("id");
            // Core references are always treated as enabled on every platform.
            plugin.isCore= true;
            plugin.isAndroid = true;
            plugin.isIOS = true;
            plugin.isWindows = true;
            result.put(plugin.syntheticId, plugin);
          }
        }
      }
      
      // read all non core references
      nl = (NodeList) xpath.evaluate("//pluginReferences/cordova-plugin-references", oepeMafAppDocument, XPathConstants.NODESET);
      if (nl != null) {
        NodeList nodes = (NodeList) xpath.evaluate("//pluginReferences/cordova-plugin-references/plugin-reference", oepeMafAppDocument, XPathConstants.NODESET);
        if (nodes != null) {
          for (int i = 0; i < nodes.getLength(); i++) {
            Element cp = (Element) nodes.item(i);

            if (isFarImported(cp)) {
              continue;
            }

            
            CordovaPluginDef plugin = new CordovaPluginDef();
            plugin.syntheticId = cp.getAttribute("id");
            plugin.isCore= false;
            // Only the exact text "true", after trimming, enables a platform. Any other value or a
            // missing attribute means disabled.
            plugin.isAndroid = cp.getAttribute("enabledAndroid") != null && cp.getAttribute("enabledAndroid").trim().equals("true");
            plugin.isIOS = cp.getAttribute("enabledIOS") != null && cp.getAttribute("enabledIOS").trim().equals("true");
            plugin.isWindows = cp.getAttribute("enabledWindows") != null && cp.getAttribute("enabledWindows").trim().equals("true");
            result.put(plugin.syntheticId, plugin);
          }
        }
      }
    }
    return result.values().toArray(new CordovaPluginDef[0]);
  }
  
  
  /**
   * Reads external cordova plugins
   * 
   *   <plugins>
        <core-cordova-plugins/>
        <cordova-plugins>
          <cordova-plugin id="myplugin2.1" pluginId="myplugin2" version="1.0.0" supportsAndroid="true" supportsIOS="true" supportsWindows="true">
              <description>new plugin test</description>
              <localSource uri="file:/path/to/plugin" />
          </cordova-plugin>
        </cordova-plugins>
      </plugins>
   * @param oepeMafAppDocument
   * @return
   * @throws Exception
   */
  public static CordovaPluginDef[] getAllExternalPlugins(Document oepeMafAppDocument, Map<String, String> projectNameToPathMap) throws Exception {
    List<CordovaPluginDef> result = new ArrayList<CordovaPluginDef>();
    XPath xpath = XPathFactory.newInstance().newXPath();
    Node plugins = (Node) xpath.evaluate("//plugins", oepeMafAppDocument, XPathConstants.NODE);
    if (plugins != null && plugins.hasChildNodes()) {
      Node cordovaPlugins = (Node) xpath.evaluate("//plugins/cordova-plugins", oepeMafAppDocument, XPathConstants.NODE);
      if (cordovaPlugins != null && cordovaPlugins.hasChildNodes()) {
        NodeList nodes = (NodeList) xpath.evaluate("//plugins/cordova-plugins/cordova-plugin", oepeMafAppDocument, XPathConstants.NODESET);
        if (nodes != null) {
          for (int i = 0; i < nodes.getLength(); i++) {

            Element cp = (Element) nodes.item(i);
            
            if (isFarImported(cp)) {
              continue;
            }

            CordovaPluginDef plugin = new CordovaPluginDef();
            plugin.pluginId = cp.getAttribute("pluginId");
            plugin.syntheticId = cp.getAttribute("id");
            plugin.version = cp.getAttribute("version");
            plugin.isCore = false;
            plugin.isAndroid= cp.getAttribute("supportsAndroid") != null && cp.getAttribute("supportsAndroid").trim().equals("true");
            plugin.isIOS = cp.getAttribute("supportsIOS") != null && cp.getAttribute("supportsIOS").trim().equals("true");
            plugin.isWindows = cp.getAttribute("supportsWindows") != null && cp.getAttribute("supportsWindows").trim().equals("true");
            // The first descendant description element is used. Its text is taken only when its
            // first child is a Text node.
            NodeList nl = cp.getElementsByTagName("description");
            if (nl != null && nl.getLength() > 0) {
              Node n = nl.item(0).getFirstChild();
              if (n instanceof Text) {
                plugin.description = ((Text) n).getTextContent();
              }
            }
            // Without a localSource element, path stays null, and checkValidPath later reports the
            // plugin as having an empty path.
            nl = cp.getElementsByTagName("localSource");
            if (nl != null && nl.getLength() > 0) {
              Element localSource = (Element) nl.item(0);
              String uri = localSource.getAttribute("uri").trim();
              try {
                // A URI that fails conversion leaves path null and attaches the error to the
                // plugin with its id. The plugin is still returned.
                plugin.path = convertUri(uri, projectNameToPathMap);
              } catch (StatusException se) {
                plugin.path = null;
                Status status = se.getStatus();
                status.setElementId(cp.getAttribute("id"));
                plugin.addValidationError(status);
              }
            }
            result.add(plugin);
          }
        }
      }

    }
    return result.toArray(new CordovaPluginDef[0]);
  }

  /**
   * Returns true if the node lies somewhere inside a featureArchive element.
   */
  private static boolean isFarImported(Node el) {
    Node parentNode = el.getParentNode();
    if (parentNode==null) {
      return false;
    }
    if (parentNode instanceof Document) {
      return false;
    }
    if (parentNode instanceof Element) {
      Element element = (Element) parentNode;
      if (element.getTagName().equals("featureArchive")) {
        return true;
      } else {
        return isFarImported(element);
      }
    } else {
      return isFarImported(parentNode);
    }
  }

  /**
   *  convert uri to file path ( absolute path that is ), using project name map and throw exception on unsupported input
   * @param uriString
   * @param projectNameToPathMap
   * @return
   */
  private static String convertUri(String uriString, Map<String, String> projectNameToPathMap) throws StatusException {
    URI uri = null;
    try {
      uri = new URI(uriString);
    }
    catch (URISyntaxException se) {
      throw new StatusException(new Status(Status.ERROR, se.getLocalizedMessage(), se));
    }

    // new File(URI) needs an absolute hierarchical file URI without authority, query or fragment.
    // Otherwise its IllegalArgumentException is reported like a syntax error.
    if ("file".equals(uri.getScheme())) {
      try {
        return new File(uri).getAbsolutePath();
      }
      catch (IllegalArgumentException ie) {
        throw new StatusException(new Status(Status.ERROR, ie.getLocalizedMessage(), ie));
      }
    }

    if ("platform".equals(uri.getScheme())) {
      String pathPart = uri.getPath();
      // "/resource/" is 10 characters, so the path must be longer than that to go on. For example,
      // "platform:/resource/proj/plugins/p1" has path "/resource/proj/plugins/p1". That splits
      // into [resource, proj, plugins, p1] and gives projectPath + "/plugins/p1".
      if (pathPart != null && pathPart.trim().length() > "/resource/".length()) {
        if (pathPart.startsWith("/")) {
          pathPart = pathPart.substring(1);
        }
        String[] segments = pathPart.split("/");
        // At least one segment after the project name is required. "platform:/resource/proj/" has
        // only two segments and ends as unsupported.
        if (segments.length > 2) {
          if (!"resource".equals(segments[0])) {
            throw new StatusException(new Status(Status.ERROR, "Platform uri must be of the form 'platform:/resource': " + uriString, null));
          }
          if (segments[1] == null || segments[1].trim().isEmpty()) {
            throw new StatusException(new Status(Status.ERROR, "Platform uri cannot have empty project name: " + uriString, null));
          }
          String projectRelativePart = "";
          for (int i = 2; i < segments.length; i++) {
            projectRelativePart += "/" + segments[i];
          }
          // The project name must map to a non-blank path. The result is that path joined with the
          // remaining segments, each prefixed by "/".
          String projectPath = projectNameToPathMap.get(segments[1]);
          if (projectPath == null || projectPath.trim().isEmpty()) {
            throw new StatusException(new Status(Status.ERROR, "Project name cannot be resolved to path: " + uri, null));
          }
          return projectPath + projectRelativePart;
        }
      }
    }
    // Any other scheme, a missing scheme, or a platform URI too short to split ends here.
    throw new StatusException(new Status(Status.ERROR, "Unsupported uri: " + uriString, null));
  }

  /**
   * Extract registry  froms oepe metadata, oepe mafapplication, rtmetadata; cross-reference all the data, and persist resulting
   * cordova-plugins into given mafPluginsFile.
   * @param oepeMafAppFile
   * @param oepeMetadataFile
   * @param rtMetadataFile
   * @param mafPluginsFile  
   * @param projectToPathMap 
   * @param currentPlatform - can be for example ANY to get all compatible plugins
   * @return
   * @throws Exception
   */
  public static Status transformPlugins(File oepeMafAppFile, File oepeMetadataFile, File rtMetadataFile,  File mafPluginsFile, Map<String, String> projectToPathMap, Platform currentPlatform) throws Exception {
    try (InputStream oepeMafAppStream = new FileInputStream(oepeMafAppFile); InputStream oepeMetadataStream = new FileInputStream(oepeMetadataFile); InputStream rtMetadataStream = new FileInputStream(rtMetadataFile)) {
      return PluginsHelper.transformPlugins(oepeMafAppStream, oepeMetadataStream, rtMetadataStream, mafPluginsFile, projectToPathMap, currentPlatform);
    }
  }

  /**
   * see {@link #transformPlugins(File, File, File, File, Map, Platform)}.
   * @param oepeMafAppStream
   * @param oepeMetadataStream
   * @param rtMetadataStream
   * @param mafPluginsFile - can be null if no file, stream or writer is desired, if it is then the status could give feedback regarding plugins validity
   * @param projectNameToPathMap
   * @param currentPlatform - can be for example ANY to get all compatible plugins
   * @return
   * @throws Exception
   */
  public static Status transformPlugins(InputStream oepeMafAppStream, InputStream oepeMetadataStream, InputStream rtMetadataStream, File mafPluginsFile, Map<String, String> projectNameToPathMap, Platform currentPlatform) throws Exception {

    Status result = new Status();

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // External general and parameter entities are turned off and entity references are not
    // expanded. Parsing therefore never loads content from outside the given stream.
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setExpandEntityReferences(false);
    DocumentBuilder db = dbf.newDocumentBuilder();

    Document oepeMafDoc = db.parse(oepeMafAppStream);

    // load core registry
    CoreCordovaRegistryV21 registry = new CoreCordovaRegistryV21();
    // The core registry is read from both metadata streams before the application document is
    // resolved against it.
    RTCoreCordovaPlugins corePlugins = (RTCoreCordovaPlugins) registry.getPlugins(oepeMetadataStream, rtMetadataStream);
    List<RTCoreCordovaPlugin> corePluginsList = corePlugins.getPlugins();


    CordovaPluginDef[] plugins = getEnabledPlugins(oepeMafDoc, corePluginsList, projectNameToPathMap, result, currentPlatform);
    // With no output file, nothing is written. The returned status is then the only result.
    if (mafPluginsFile != null) {
      persistResolvedPlugins(plugins, mafPluginsFile);    
    }

    return result;

  }

  /**
   * see {@link #transformPlugins(File, File, File, File, Map, Platform)}.
   * @param oepeMafAppStream
   * @param oepeMetadataStream
   * @param rtMetadataStream
   * @param projectNameToPathMap
   * @return
   * @throws Exception
   */
  public static Status transformPlugins(InputStream oepeMafAppStream, InputStream oepeMetadataStream, InputStream rtMetadataStream, Map<String, String> projectNameToPathMap) throws Exception {

    // A null platform means no platform filtering, the same as ANY.
    return transformPlugins(oepeMafAppStream, oepeMetadataStream, rtMetadataStream, null, projectNameToPathMap, null);

  }

  /**
   * Persist collection of plugins into physycal file using jaxb serialization
   * @param plugins
   * @param mafPluginsFile
   * @throws Exception
   */
  public static void persistResolvedPlugins(CordovaPluginDef[] plugins, File mafPluginsFile) throws Exception {
    
    String mafPluginsPackage = MafPlugins.class.getPackage().getName();
    JAXBContext jc = JAXBContext.newInstance(mafPluginsPackage);
    MafPlugins mp = new MafPlugins();
    MafPlugins.CordovaPlugins cordovaPlugins = new MafPlugins.CordovaPlugins();
    mp.setCordovaPlugins(cordovaPlugins);

    for (CordovaPluginDef pluginDef : plugins) {
      if (pluginDef.isCore) {
        MafPlugins.CordovaPlugins.CoreCordovaPlugin corePlugin = new MafPlugins.CordovaPlugins.CoreCordovaPlugin();
        corePlugin.setId(pluginDef.syntheticId);
        corePlugin.setPluginId(pluginDef.pluginId);
        cordovaPlugins.getCoreCordovaPlugin().add(corePlugin);
      } else {
        MafPlugins.CordovaPlugins.CordovaPlugin plugin = new MafPlugins.CordovaPlugins.CordovaPlugin();
        plugin.setId(pluginDef.syntheticId);
        plugin.setPluginId(pluginDef.pluginId);
        plugin.setPath(pluginDef.path);
        cordovaPlugins.getCordovaPlugin().add(plugin);
        // Platform entries are written only when at least one flag is set. Then all three are
        // written, disabled ones included.
        if (pluginDef.isAndroid || pluginDef.isIOS ||  pluginDef.isWindows) {
        MafPlugins.CordovaPlugins.CordovaPlugin.Platform p = new MafPlugins.CordovaPlugins.CordovaPlugin.Platform();
        p.setName("android");
        p.setEnabled(pluginDef.isAndroid);
        plugin.getPlatform().add(p);
        
        p = new MafPlugins.CordovaPlugins.CordovaPlugin.Platform();
        p.setName("ios");
        p.setEnabled(pluginDef.isIOS);
        plugin.getPlatform().add(p);
        
        p = new MafPlugins.CordovaPlugins.CordovaPlugin.Platform();
        p.setName("windows");
        p.setEnabled(pluginDef.isWindows);
        plugin.getPlatform().add(p);
        }
      }
    }

    // marshall MafPlugins into stream 
    Marshaller m = jc.createMarshaller();
    m.setProperty("jaxb.formatted.output", true);
    try (FileOutputStream out = new FileOutputStream(mafPluginsFile)) {
      m.marshal(mp, out);
    }
  }
  
  /**
   * Load plugins from persistent memory (xml).
   * @param is
   * @return
   * @throws JAXBException
   */
  public static List<CordovaPluginInstance> loadPlugins(InputStream is) throws JAXBException {
    String mafPluginsPackage = MafPlugins.class.getPackage().getName();
    JAXBContext jc = JAXBContext.newInstance(mafPluginsPackage);
    Unmarshaller unmarshaller = jc.createUnmarshaller();
    List<CordovaPluginInstance> plugins = new ArrayList<CordovaPluginInstance>();
    
    MafPlugins mafPlugins = (MafPlugins) unmarshaller.unmarshal(is);
    // External plugins come first in the returned list, then core plugins. The stored path is not
    // copied into the instances.
    copyPlugins(plugins, mafPlugins);
    copyCorePlugins(plugins, mafPlugins);
    return plugins;
  }

  /**
   * Convert disk plugins to memory instances
   * @param plugins
   * @param mafPlugins
   */
  private static void copyPlugins(List<CordovaPluginInstance> plugins, MafPlugins mafPlugins) {
    for (MafPlugins.CordovaPlugins.CordovaPlugin cordovaPlugin : mafPlugins.getCordovaPlugins().getCordovaPlugin()) {
      CordovaPluginInstance cpInstance = new CordovaPluginInstance();
      cpInstance.setId(cordovaPlugin.getId());
      cpInstance.setPluginId(cordovaPlugin.getPluginId());
      cpInstance.setCore(false);
      List<MafPlugins.CordovaPlugins.CordovaPlugin.Platform> ps = cordovaPlugin.getPlatform();
      for (MafPlugins.CordovaPlugins.CordovaPlugin.Platform platform : ps) {
        oracle.tools.maf.cordova.Platform p = new oracle.tools.maf.cordova.Platform(platform.getName());
        p.setEnabled(platform.isEnabled());
        cpInstance.addPlatform(p);
      }
      plugins.add(cpInstance);
    }
  }

  /**
   * Convert disk core-cordova-plugins to memory instances
   * @param plugins
   * @param mafPlugins
   */
  private static void copyCorePlugins(List<CordovaPluginInstance> plugins, MafPlugins mafPlugins) {
    for (MafPlugins.CordovaPlugins.CoreCordovaPlugin cordovaPlugin : mafPlugins.getCordovaPlugins().getCoreCordovaPlugin()) {
      CordovaPluginInstance cpInstance = new CordovaPluginInstance();
      cpInstance.setId(cordovaPlugin.getId());
      cpInstance.setPluginId(cordovaPlugin.getPluginId());
      cpInstance.setCore(true);
      plugins.add(cpInstance);
    }
  }
  
  public static Status transformFeaturePlugins(File oepeMafFeatureFile, File oepeMafAppFile, File oepeMetadataFile, File rtMetadataFile, File mafPluginsFile, Map<String, String> projectNameToPathMap, Platform currentPlatform) throws Exception {
    try (InputStream featureIn = new FileInputStream(oepeMafFeatureFile); InputStream appIn = new FileInputStream(oepeMafAppFile); InputStream metadataIn = new FileInputStream(oepeMetadataFile); InputStream rtMetadataIn = new FileInputStream(rtMetadataFile)) {
      return PluginsHelper.transformFeaturePlugins(featureIn, appIn, metadataIn, rtMetadataIn, mafPluginsFile, projectNameToPathMap, currentPlatform);
    }
  }

  /**
   * see {@link #transformPlugins(File, File, File, File, Map, Platform)}.
   * @param oepeMafFeatureStream
   * @param oepeMafAppStream
   * @param oepeMetadataStream
   * @param rtMetadataStream
   * @param mafPluginsFile
   * @param projectNameToPathMap
   * @param currentPlatform
   * @return
   * @throws Exception
   */
  public static Status transformFeaturePlugins(InputStream oepeMafFeatureStream, InputStream oepeMafAppStream, InputStream oepeMetadataStream, InputStream rtMetadataStream, File mafPluginsFile, Map<String, String> projectNameToPathMap, Platform currentPlatform) throws Exception {

    Status result = new Status();

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setExpandEntityReferences(false);
    DocumentBuilder db = dbf.newDocumentBuilder();

    // load core registry & core plugins
    Document mafAppDocument = db.parse(oepeMafAppStream);
    CoreCordovaRegistryV21 registry = new CoreCordovaRegistryV21();
    RTCoreCordovaPlugins corePlugins = (RTCoreCordovaPlugins) registry.getPlugins(oepeMetadataStream, rtMetadataStream);
    List<RTCoreCordovaPlugin> corePluginsList = corePlugins.getPlugins();

    // The feature document only supplies the references. Plugin definitions and paths still come
    // from the application document.
    Document mafFeatureDocument = db.parse(oepeMafFeatureStream);

    CordovaPluginDef[] featureEnabledPlugins = getFeatureEnabledPlugins(mafAppDocument, mafFeatureDocument, corePluginsList, projectNameToPathMap, result, currentPlatform);
    // Paths are blanked after resolution, so existence checks ran on the real paths. The feature
    // output keeps the ids, pluginIds and platform flags with an empty path.
    for (CordovaPluginDef pd : featureEnabledPlugins) {
      if (!pd.isCore) {
        pd.path = "";
      }
    }
    // Unlike transformPlugins, this always writes, so mafPluginsFile must not be null. A plugin is
    // written as core or external according to isCore.
    persistResolvedPlugins(featureEnabledPlugins, mafPluginsFile);

    return result;

  }

}
