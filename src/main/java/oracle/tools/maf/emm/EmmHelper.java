package oracle.tools.maf.emm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.tools.maf.build.settings.FileUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Helper class to encapsulate the logic required to create the app restrictions file in res/xml
 * based on the emmAppConfig element in the ADF MF application.xml file.
 */
public class EmmHelper {

    private static final String _XML_VERSION = "1.0";
    private static final String _NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final String _ANDROID_PREFIX = "android";
    private static final String _ROOT_ELEMENT = "restrictions";
    private static final String _RESTRICTION_ELEMENT = "restriction";
    private static final String _KEY_ATTR = "key";
    private static final String _TITLE_ATTR = "title";
    private static final String _RESTRICTION_TYPE_ATTR = "restrictionType";
    private static final String _DESCRIPTION_ATTR = "description";
    private static final String _EMPTY_STR = "";
    private static final String _COLON = ":";
    private static final String _XMLNS_NAMESPACE_URI = "http://www.w3.org/2000/xmlns/";
    private static final String _MF_NAMESPACE = "http://xmlns.oracle.com/adf/mf";
    private static final String _EMM_APP_CONFIG_ELEMENT = "emmAppConfig";
    private static final String _PROPERTY_ELEMENT = "property";
    private static final String _TYPE_ATTR = "type";
    private static final String _NAME_ATTR = "name";
    private static final String _NO = "no";
    private static final String _YES = "yes";

    /**
     * Create the app restrictions file from given input and output locations.
     * The file is deleted if the application file has no EMM configuration.
     *
     * @param applicationFile Path of the application.xml file.
     * @param restrictionsFile Path of the restrictions file to write or delete.
     * @throws Exception
     */
    public static void createRestrictionsFile(String applicationFile,
                                              String restrictionsFile) throws Exception {

        String fileContents = getAppRestrictionXmlContents(applicationFile);

        // Content that is empty or only whitespace counts as no configuration, and any
        // restrictions file left from an earlier run is deleted.
        if (!fileContents.trim().isEmpty()) {
            FileUtils.writeStringToFile(fileContents, new File(restrictionsFile));
            System.out.println("Emm configuration found in Application file. " +
                               "App Restrictions was created in res/xml");
        } else {
            FileUtils.deleteFile(new File(restrictionsFile));
            System.out.println("No EMM configuration in Application file. " +
                               "App Restrictions was removed from res/xml");
        }
    }

    /**
     * Get the xml content for the app restrictions file. Returns an empty
     * string if there are no emmAppConfig properties in the application.xml.
     */
    public static String getAppRestrictionXmlContents(String applicationFile) throws Exception {

        // An empty list gives an empty string, which createRestrictionsFile takes as "delete the
        // file".
        List<EmmProperty> properties = _getEmmAppConfigProperties(applicationFile);

        if (properties.isEmpty()) {
            return _EMPTY_STR;
        }

        try {
            // The xml structure we need to generate looks like this:
            /*
                <?xml version="1.0" encoding="utf-8"?>
                <restrictions xmlns:android="http://schemas.android.com/apk/res/android">
                    <restriction
                        android:key="@string/last_run"
                        android:restrictionType="string"
                        android:title="@string/last_run"
                        android:description="@string/last_run" />
                </restrictions>
             */

            DocumentBuilder documentBuilder = createDocumentBuilder();
            Document doc = documentBuilder.newDocument();
            doc.setXmlVersion(_XML_VERSION);

            // <restrictions xmlns:android="http://schemas.android.com/apk/res/android">
            Element root = doc.createElementNS(null, _ROOT_ELEMENT);
            // A namespace declaration must use the xmlns namespace URI; with any other URI the DOM
            // rejects the "xmlns:" prefix. Declaring the prefix once on the root lets every
            // android: attribute below serialize without redeclaring it.
            root.setAttributeNS(_XMLNS_NAMESPACE_URI, "xmlns" + _COLON + _ANDROID_PREFIX, _NAMESPACE);

            for (EmmProperty property : properties) {

                // <restriction ...>
                Element restriction = doc.createElementNS(null, _RESTRICTION_ELEMENT);

                // Key and title both carry the property name.
                restriction.setAttributeNS(_NAMESPACE, _getQualifiedName(_KEY_ATTR),
                                                       property.getName());
                restriction.setAttributeNS(_NAMESPACE, _getQualifiedName(_TITLE_ATTR),
                                                       property.getName());
                // The type is already lower-cased by EmmProperty.
                restriction.setAttributeNS(_NAMESPACE, _getQualifiedName(_RESTRICTION_TYPE_ATTR),
                                                       property.getType());

                // Description is optional and is written only when it has non-blank text.
                // getDescription never returns null, so no null check is needed.
                if (!property.getDescription().trim().isEmpty()) {
                    restriction.setAttributeNS(_NAMESPACE, _getQualifiedName(_DESCRIPTION_ATTR), property.getDescription());
                }

                root.appendChild(restriction);
            }

            doc.appendChild(root);

            return toXmlString(doc);
        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception, with the original failure as its
            // cause.
            throw new Exception(e);
        }
    }

    /**
     * Get the list of emmAppConfig properties in application.xml.
     */
    private static List<EmmProperty> _getEmmAppConfigProperties(String applicationFile) throws ParserConfigurationException,
                                                                                               IOException,
                                                                                               SAXException,
                                                                                               URISyntaxException {

        List<EmmProperty> properties = new ArrayList<EmmProperty>();
        Document xmlDocument = getApplicationXmlDOM(applicationFile);
        // Only the first emmAppConfig in the MF namespace is used; later ones are ignored. The
        // lookup depends on the namespace-aware parser from createDocumentBuilder.
        NodeList nodeList = xmlDocument.getElementsByTagNameNS(_MF_NAMESPACE,
                                                               _EMM_APP_CONFIG_ELEMENT);

        if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0) != null) {
            Element config = (Element) nodeList.item(0);
            // This finds property elements at any depth below the config, not only its direct
            // children.
            NodeList propertyList = config.getElementsByTagNameNS(_MF_NAMESPACE, _PROPERTY_ELEMENT);

            if (propertyList != null) {
                for (int i=0;i<propertyList.getLength();i++) {
                    // getElementsByTagNameNS returns only elements, so the cast holds.
                    Element propertyElem = (Element) propertyList.item(i);

                    // The attributes are unprefixed, so they are read with a null namespace. An
                    // absent attribute reads as an empty string.
                    String name = propertyElem.getAttributeNS(null, _NAME_ATTR);
                    String type = propertyElem.getAttributeNS(null, _TYPE_ATTR);

                    // A property without a name or a type is skipped without any message.
                    if (name != null && !name.isEmpty() && type != null && !type.isEmpty()) {
                        EmmProperty property = new EmmProperty(name, type);
                        // An absent description reads as an empty string; the setter also ignores
                        // null.
                        property.setDescription(propertyElem.getAttributeNS(null, _DESCRIPTION_ATTR));
                        properties.add(property);
                    }
                }
            }
        }

        return properties;
    }

    /**
     * Returns a qualified {@code android} element or attribute name.
     * <p/>
     * Example: android:key
     *
     * @param localName The unqualified name.
     * @return The name with the android prefix.
     */
    private final static String _getQualifiedName(String localName) {
        // The prefix must match the one declared on the root element.
        return _ANDROID_PREFIX + _COLON + localName;
    }

    /**
     * Converts a DOM document into an XML string.
     *
     * @param doc The document to convert.
     * @return XML string representing the DOM document.
     *
     * @throws Exception
     */
    public static String toXmlString(Document doc) throws Exception {

        StringWriter stringWriter = new StringWriter();
        TransformerFactory transformerFactory = null;

        try {
            transformerFactory = TransformerFactory.newInstance();
        } catch (TransformerFactoryConfigurationError error) {
            throw new Exception(error);
        }

        Transformer transformer = transformerFactory.newTransformer();
        // The XML declaration is kept, and the output is indented.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, EmmHelper._NO);
        transformer.setOutputProperty(OutputKeys.INDENT, EmmHelper._YES);

        StreamResult result = new StreamResult(stringWriter);

        DOMSource source = new DOMSource(doc);

        transformer.transform(source, result);

        return stringWriter.toString();
    }

    /**
     * Returns a Document DOM object for the given ADF MF application file.
     *
     * @param applicationFile Path of the application.xml file.
     * @return The parsed document.
     * @throws ParserConfigurationException
     * @throws IOException
     * @throws SAXException
     * @throws URISyntaxException
     */
    public static Document getApplicationXmlDOM(String applicationFile) throws ParserConfigurationException,
                                                                               IOException,
                                                                               SAXException,
                                                                               URISyntaxException {

        Document applicationXmlDOM = null;
        InputStream adfmfApplicationStream = null;

        try {
            // A relative path resolves against the working directory when it is turned into a URI.
            URL applicationXmlUrl = Paths.get(applicationFile).toUri().toURL();
            DocumentBuilder documentBuilder = createDocumentBuilder();
            adfmfApplicationStream = applicationXmlUrl.openStream();
            // Recoverable errors are rethrown as well as fatal ones, so any parse error aborts the
            // read. Warnings are dropped.
            documentBuilder.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException exception) throws SAXException {
                    // Warnings are ignored.
                }

                @Override
                public void fatalError(SAXParseException exception) throws SAXException {
                    throw exception;
                }

                @Override
                public void error(SAXParseException exception) throws SAXException {
                    throw exception;
                }
            });
            applicationXmlDOM = documentBuilder.parse(adfmfApplicationStream);
        } finally {
            // The stream is closed even when parsing throws.
            if (null != adfmfApplicationStream) {
                adfmfApplicationStream.close();
            }
        }

        return applicationXmlDOM;
    }

    /**
     * Creates a non-validating, namespace aware document builder.
     *
     * @return The document builder.
     * @throws ParserConfigurationException
     */
    public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        // Namespace awareness is required for the getElementsByTagNameNS lookups on the MF
        // namespace.
        dbf.setNamespaceAware(true);
        // Do not resolve external entities or DTDs.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // setFeature throws ParserConfigurationException on a parser that does not support the
        // feature, so builder creation fails there.
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);

        return dbf.newDocumentBuilder();
    }
}
