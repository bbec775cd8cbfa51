/*
 * Reads a Cordova plugin descriptor (plugin.xml) and turns it into a CordovaPlugin with its id,
 * version, name, description and named platforms, plus uses-permission names for the android
 * platform. load(URI) finds the descriptor in a directory, as the file itself, or inside a zip,
 * and hands the stream to load(InputStream). That method parses it with entity expansion off,
 * picks a namespace with getValidXPath, and then queries with fixed XPath strings. Any failure is
 * printed and gives null rather than an exception.
 */
package oracle.tools.maf.cordova;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CordovaPluginMetadataLoader {

  /**
   * Both contexts bind the same "cordova" prefix, so every XPath string works unchanged whichever
   * plugin namespace the descriptor uses.
   */
  private static final MyNamespaceContext PHONE_GAP_CONTEXT = new MyNamespaceContext("http://www.phonegap.com/ns/plugins/1.0", "cordova");
  private static final MyNamespaceContext CORDOVA_CONTEXT = new MyNamespaceContext("http://apache.org/cordova/ns/plugins/1.0", "cordova");

  /**
   * Resolves one configured prefix/URI pair both ways, and also the fixed "android" prefix; any
   * other prefix or URI maps to null.
   */
  @SuppressWarnings("rawtypes")
  private static class MyNamespaceContext implements NamespaceContext {

    private String uri;
    private String prefix;

    public MyNamespaceContext(String uri, String prefix) {
      this.uri = uri;
      this.prefix = prefix;
    }

    @Override
    public Iterator getPrefixes(String namespaceURI) {
      return null;
    }

    @Override
    public String getPrefix(String namespaceURI) {
      if (uri.equals(namespaceURI))
        return prefix;
      if ("http://schemas.android.com/apk/res/android".equals(namespaceURI))
        return "android";
      return null;
    }

    @Override
    public String getNamespaceURI(String prefix) {
      if (this.prefix.equals(prefix))
        return uri;
      if ("android".equals(prefix))
        return "http://schemas.android.com/apk/res/android";
      return null;
    }

  }

  public CordovaPlugin load(URI uri) {
    try {
      // URIs with any other scheme skip every branch and give null.
      if ("file".equals(uri.getScheme())) {
        File file = new File(uri);
        // For a directory only a plugin.xml directly inside it is read; if it is missing the
        // method returns null.
        if (file.isDirectory()) {
          File pluginXmlFile = new File(file, "plugin.xml");
          if (pluginXmlFile.exists())
            try (InputStream in = new FileInputStream(pluginXmlFile)) {
              return load(in);
            }
        } else if ("plugin.xml".equals(file.getName())) {
          if (file.exists())
            try (InputStream in = new FileInputStream(file)) {
              return load(in);
            }
        } else if (file.getName().endsWith(".zip")) {
          // Takes the first entry whose name ends in "/plugin.xml", so "camera/plugin.xml" matches
          // but a root-level "plugin.xml" does not. The return value is computed before the
          // finally block runs, so the entry is fully parsed before the zip is closed.
          ZipFile zipFile = new ZipFile(file);
          try {
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
              ZipEntry entry = entries.nextElement();
              if (entry.getName().endsWith("/plugin.xml")) {
                return load(zipFile.getInputStream(entry));
              }
            }
          } finally {
            if (zipFile != null) {
              zipFile.close();
            }
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  public CordovaPlugin load(InputStream is) {

    try {
      // loadDocument returns null on a parse failure; whatever then fails is caught below and also
      // yields null.
      Document doc = loadDocument(is);
      XPath xpath = getValidXPath(doc);
      // Null here means neither namespace gave a non-empty plugin id, so the document is not
      // treated as a plugin descriptor.
      if (xpath == null)
        return null;

      CordovaPlugin plugin = new CordovaPlugin();

      // XPath STRING results are "" rather than null when the attribute or text node is absent, so
      // the setters never receive null.
      plugin.setPluginId(getAttr(doc, xpath, "/cordova:plugin/@id"));
      plugin.setVersion(getAttr(doc, xpath, "/cordova:plugin/@version"));
      plugin.setName(getText(doc, xpath, "/cordova:plugin/cordova:name/text()"));
      plugin.setDescription(getText(doc, xpath, "/cordova:plugin/cordova:description/text()"));

      NodeList elements = getElements(doc, xpath, "/cordova:plugin/cordova:platform");
      for (int i = 0; i < elements.getLength(); i++) {
        Node node = elements.item(i);
        if (node instanceof Element) {
          Element elem = (Element) node;
          String platformName = elem.getAttribute("name");
          // DOM getAttribute returns "" for a missing attribute, so platform elements without a
          // name are skipped.
          if (platformName.isEmpty())
            continue;

          Platform platform = new Platform(platformName);

          if ("android".equals(platformName)) {
            extractAndroidPermissions(xpath, elem, platform);
          }

          plugin.addPlatform(platform);
        }

      }

      return plugin;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Tries the Apache Cordova namespace first and switches the same XPath object to the PhoneGap
   * namespace only if no plugin id was found. The returned XPath keeps whichever context produced
   * an id.
   */
  private XPath getValidXPath(Document doc) {
    try {
      XPathFactory xpathFactory = XPathFactory.newInstance();
      XPath xpath = xpathFactory.newXPath();
      xpath.setNamespaceContext(CORDOVA_CONTEXT);
      String attr = getAttr(doc, xpath, "/cordova:plugin/@id");
      if (!attr.isEmpty()) {
        return xpath;
      }

      xpath.setNamespaceContext(PHONE_GAP_CONTEXT);
      attr = getAttr(doc, xpath, "/cordova:plugin/@id");
      if (attr.isEmpty()) {
        return null;
      }
      return xpath;
    } catch (XPathExpressionException e) {
      e.printStackTrace();
    }
    return null;
  }

  public Class<?> getPluginClass() {
    return CordovaPlugin.class;
  }

  /**
   * The expression is relative to the platform element: uses-permission children of config-file
   * elements that target AndroidManifest.xml. getAttribute("android:name") matches the qualified
   * name as written, so it finds the attribute only when the descriptor uses the literal "android"
   * prefix.
   */
  private void extractAndroidPermissions(XPath xpath, Element elem, Platform platform) throws XPathExpressionException {
    NodeList permNodes = (NodeList) xpath.evaluate(
      "cordova:config-file[@target='AndroidManifest.xml']/cordova:uses-permission", elem, XPathConstants.NODESET);
    for (int i = 0; i < permNodes.getLength(); i++) {
      Element permNode = (Element) permNodes.item(i);
      String attribute = permNode.getAttribute("android:name");
      if (!attribute.isEmpty())
        platform.addPermissionName(attribute);
    }
  }

  private NodeList getElements(Document doc, XPath xpath, String expr) throws XPathExpressionException {
    return (NodeList) xpath.evaluate(expr, doc, XPathConstants.NODESET);
  }

  /**
   * Gives the string value of the first matching node, or "" when nothing matches; getAttr works
   * the same way.
   */
  private String getText(Document doc, XPath xpath, String expr) throws XPathExpressionException {
    return (String) xpath.evaluate(expr, doc, XPathConstants.STRING);
  }

  private String getAttr(Document doc, XPath xpath, String expr) throws XPathExpressionException {
    return (String) xpath.evaluate(expr, doc, XPathConstants.STRING);
  }

  private Document loadDocument(InputStream is) {

    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    // Namespace awareness is required for the prefixed XPath steps to match elements in the plugin
    // namespace.
    documentBuilderFactory.setNamespaceAware(true);
    documentBuilderFactory.setValidating(false);
    // do not resolve external entities of the plugin descriptor
    documentBuilderFactory.setExpandEntityReferences(false);
    documentBuilderFactory.setXIncludeAware(false);

    DocumentBuilder documentBuilder;
    try {
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      documentBuilder = documentBuilderFactory.newDocumentBuilder();
      // Warnings and recoverable errors are ignored. A fatal error is rethrown, caught below, and
      // turned into a null document.
      documentBuilder.setErrorHandler(new ErrorHandler() {
        @Override
        public void warning(SAXParseException exception) throws SAXException {
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
          throw exception;
        }

        @Override
        public void error(SAXParseException exception) throws SAXException {
        }
      });
      return documentBuilder.parse(is);
    } catch (ParserConfigurationException | SAXException | IOException e) {
      e.printStackTrace();
    }

    return null;
  }

}
