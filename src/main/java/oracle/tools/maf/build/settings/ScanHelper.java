/*
 * Reads MAF application and feature XML with the Oracle DOM parser and pulls build values from it:
 * the application id, the loadBundle basename, whether preferences are declared, and the locale
 * tokens of a feature archive's XLIFF bundles. Parsing goes through getDocument, and getXmlDom
 * adds a file-exists check in front of it. getXmlElementAttribute then reads one attribute from
 * the root or from one of its direct children. For locales, the feature's loadBundle basename is
 * turned into the relative path of its core .xlf file, and that file's folder is listed through
 * URLFileSystem. The class holds no mutable state, and most failures come back as null, an empty
 * string or an empty map rather than as exceptions.
 */
package oracle.tools.maf.build.settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ScanHelper
{
    private static final String EMPTY_STR = "";
    private static final String _PERIOD_REGEX = "\\.";
    private static final String FORWARD_SLASH = "/";

    private static final String XLIFF_BUNDLE_TYPE = ".xlf";

    private static final String LOADBUNDLE_ELEMENT = "loadBundle";
    private static final String BASENAME = "basename";
    private static final String ID = "id";
    private static final String APPLICATION = "application";

    
    
    /**
     * A null URL is rejected with IllegalArgumentException. Read and parse failures only print a
     * stack trace and return null, so every caller must handle a null document. The finally block
     * closes the stream on every path, including the successful return.
     */
    public static XMLDocument getDocument(URL srcXmlUrl) {
        if (null == srcXmlUrl) {
            throw new IllegalArgumentException();
        }
        InputStream xmlInput = null;
        try {
            xmlInput = srcXmlUrl.openStream();
    
            DOMParser parser = new DOMParser();
    
            parser.parse(xmlInput);
    
            return parser.getDocument();
    
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XMLParseException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } finally {
            if(xmlInput!=null) {
                try {
                    xmlInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the root element has any descendant element "preferences" in the namespace whose
     * URI is literally "adfmf". False when the application XML cannot be read.
     */
    public static boolean hasPreferences(URL appFile, URL farsDir) {
        XMLDocument appDocument = getDocument(appFile);
        if (appDocument == null) {
            return false;
        }
        XMLElement root = (XMLElement)appDocument.getDocumentElement();
        NodeList nodeList = root.getElementsByTagNameNS("adfmf","preferences");
        if(nodeList != null && nodeList.getLength() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Throws only when the path does not exist; a file that exists but fails to parse gives null
     * instead.
     */
    public static XMLDocument getXmlDom(String filePath) throws Exception {
        File appXml = new File(filePath);
        if(! appXml.exists()) {
            throw new Exception("File does not exist: " + filePath);
        }
        URL appXmlUrl = appXml.toURI().toURL();
        return getDocument(appXmlUrl);
    }

    /**
     * Only the root and its direct element children are examined, matched by local name, and the
     * first matching child wins, so an element nested deeper is never found. The attribute is read
     * with no namespace and then trimmed. A missing attribute, a null document or any other
     * exception yields "". For example, a root <application id=" com.acme.app "> asked for element
     * "application" and attribute "id" gives "com.acme.app".
     */
    private static String getXmlElementAttribute(Document xmlDocument, String xmlElementName, String xmlAttributeName) {
        String attributeValue = EMPTY_STR;
        try {
            // first, check if it's in the root element itself
            Element rootElement = xmlDocument.getDocumentElement();
            if (xmlElementName.equals(rootElement.getLocalName())) {
                attributeValue = rootElement.getAttributeNS(null, xmlAttributeName);
            } else {
                // Look for the element in root's child element
                NodeList childNodes = rootElement.getChildNodes();
                if (null != childNodes) {
                    for (int i = 0; i < childNodes.getLength(); i++) {
                        Node child = childNodes.item(i);
                        if (child instanceof Element && (xmlElementName.equals(child.getLocalName()))) {
                            attributeValue = ((Element)child).getAttributeNS(null, xmlAttributeName);
                            break;
                        }
                    }
                }
            }
            if (null == attributeValue) {
                attributeValue = EMPTY_STR;
            }
            
            attributeValue = attributeValue.trim();

        } catch (Exception e ) {
            attributeValue = EMPTY_STR;
        }
        return attributeValue;
    }

    public static String getApplicationLoadBundleBaseName(String appPath)  {
        String applicationBaseName = null;
        // The result is never null: a missing or unreadable application file and a missing
        // attribute all give "".
        try {
            applicationBaseName = getXmlElementAttribute(getXmlDom(appPath), LOADBUNDLE_ELEMENT, BASENAME);
        } catch (Exception e){
            applicationBaseName = EMPTY_STR;
        }
        return applicationBaseName;
    }
    
    public static String getApplicationId(String appPath) {
        String applicationId = null;
        try {
            applicationId = getXmlElementAttribute(getXmlDom(appPath), APPLICATION, ID);
        } catch (Exception e){
            applicationId = EMPTY_STR;
        }
        return applicationId;
    }



    public static String getFeatureLoadBundleBaseName(URL farUrl) throws Exception{
        // The URL must be a file URL of the FAR folder, since it is turned into a File through
        // toURI. The feature XML is always read from META-INF/maf-feature.xml inside that folder.
        File featureXmlFile = new File(new File(farUrl.toURI()), "META-INF/maf-feature.xml");
        if(! featureXmlFile.exists()) {
            throw new Exception("Feature XML file does not exist: " + featureXmlFile);
        }
        Document doc = ScanHelper.getXmlDom(featureXmlFile.getAbsolutePath());
        return getXmlElementAttribute(doc, LOADBUNDLE_ELEMENT, BASENAME);
    }
    
    
    
    public static Map<String, String> getLanguageTokenMapFromFeatureFar(URL farDirectoryUrl) throws Exception{
        Map<String, String> localeTokenMap = null;
        // An empty basename gives an empty map rather than null. Otherwise, with basename
        // "generated.libs.acme.resources", the core file is FAR/generated/libs/acme/resources.xlf.
        // That file need not exist, because only its folder is listed.
        String loadBundleBaseName = getFeatureLoadBundleBaseName(farDirectoryUrl);
        if (loadBundleBaseName != null
            && loadBundleBaseName.length() > 0 ) {
            // Now, let's get the language locale from the base (core) XLF file
            String xliffFileRelativePath = _convertLoadBundleBaseNameToXliffRelativePath(loadBundleBaseName);
            URL coreXliffFileUrl = new File(new File(farDirectoryUrl.toURI()), xliffFileRelativePath).toURI().toURL();
            
            // get the locale tokens for the feature FAR's core xlif file
            localeTokenMap = _getLanguageTokenMap(coreXliffFileUrl);
        }
        else {
            localeTokenMap = new HashMap<String, String>();
        }
        return localeTokenMap;
    }
    
    private static String _convertLoadBundleBaseNameToXliffRelativePath(String loadBundleBaseName) {
        // Change the fully qualified packages to a relative path (i.e. generated.libs.acme.resources => generated/libs/acme/resources)
        String loadBundleBaseNameAsPath = loadBundleBaseName.replaceAll(ScanHelper._PERIOD_REGEX, FORWARD_SLASH);
        return loadBundleBaseNameAsPath + XLIFF_BUNDLE_TYPE;
    }
    

    /**
     * Lists the folder of the core XLIFF file for files whose names start with its base name and
     * end in ".xlf". For example, with "resources.xlf", "resources_en_US.xlf" gives "en_US", while
     * the core file itself gives no token and is skipped.
     */
    private static Map<String, String> _getLanguageTokenMap(URL coreXliffFileUrl) throws Exception{

        Map<String, String> localeTokenMap = new HashMap<String, String>();

        // getName strips the last extension, so "resources.xlf" gives the base name "resources"
        // that each sibling's name must start with.
        final String bundleBaseName = URLFileSystem.getName(coreXliffFileUrl);
        URLFilenameFilter xlifFilter = new URLFilenameFilter() {
            public boolean accept(URL dir, String name) {
                return name.startsWith(bundleBaseName) && name.endsWith(XLIFF_BUNDLE_TYPE);
            }
        };
        URL[] filesArray = URLFileSystem.list(URLFileSystem.getParent(coreXliffFileUrl), xlifFilter);
        // This is null when the folder cannot be listed; no locales are then reported.
        if (null == filesArray) {
            return localeTokenMap;
        }
        for (URL fileUrl : filesArray) {
            // "resources_en_US.xlf" less "resources" and ".xlf" leaves "_en_US"
            String fileName = URLFileSystem.getFileName(fileUrl);
            String localeToken = fileName.substring(bundleBaseName.length(), fileName.length() - XLIFF_BUNDLE_TYPE.length());
            // A token of one character or less is skipped, which drops the core file itself (token
            // ""); otherwise the first character is taken as the separator and removed. Each token
            // maps to itself, so the map acts as a set of locales.
            if (localeToken.length() > 1) {
                localeToken = localeToken.substring(1);
                localeTokenMap.put(localeToken, localeToken);
            }
        }
        return localeTokenMap;
    }

    public interface URLFilenameFilter {
        boolean accept(URL dir, String name);
    }


}
