package oracle.tools.maf.build.settings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.tools.maf.build.xsltransformer.XMLTransformer;
import oracle.tools.maf.build.xsltransformer.XSLParameter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the XSL parameter lists and runs XMLTransformer over the application XML for iOS
 * settings, iOS strings and Android settings. Parameter names are case-sensitive and must match
 * the names the stylesheet declares.
 */
public class TransformHelper
{
    private static final String EMPTY_STR = "";
    
    
    
    /** XSL Parameter - this represents the location where the android settings.xml is to be saved */
    private static final String _XSL_PARAM_TARGET_DIR_PATH = "XSL_PARAM_targetDirectoryPath";
    
    
    /** XSL Parameter - this represents the application package */
    private static final String _XSL_PARAM_APPLICATION_PACKAGE = "XSL_PARAM_applicationPackage";
    
   
    /**
     * XSL Parameter - this represents the relative path of the maf-feature.xml within the FAR folder.
     */
    private static final String _XSL_PARAM_FEATURE_XML_RELATIVE_PATH_IN_FAR = "XSL_PARAM_FeatureXmlRelativePathInFAR";
    
   
    /** XSL Parameter - this represents the root path of the application's XLIFF base bundle */
    private static final String _XSL_PARAM_APPLICATION_XLIFF_BASE_PATH = "XSL_PARAM_applicationXliffBasePath";
    
    
    /** XSL Parameter - this represents the FAR URL node set */
    private static final String _XSL_PARAM_FAR_URL_NODESET = "XSL_PARAM_FeatureArchiveUrlNodeSet";  
    
    
    /** XSL Parameter - this represents the locale LocaleData element(s) */
    private static final String _XSL_PARAM_LOCALE_DATA_ELEMENTS = "XSL_PARAM_LocaleDataElements";  
    private static final String _LOCALE_XML_ELEMENT_NAME = "LocaleData";
    
    
    private static final String XLIFF_BUNDLE_TYPE = ".xlf";
    private static final String PERIOD = ".";

    /**
     * farsDir is only scanned one level deep. Each subdirectory with META-INF/maf-feature.xml
     * becomes one FAR_URL node.
     */
    public static void executeIosTransformation(String appFile,
                                                String xslFile,
                                                String settingsDir,
                                                String farsDir) throws Exception {

        List<XSLParameter> xslParamList = new ArrayList<XSLParameter>();
        
        //
        // Add the XSL parameters to the List 
        //

        // the directory where to look for settings.bundle
        String XSL_PARAM_SETTINGS_BUNDLE_DIRECTORY_PATH = "XSL_PARAM_SettingsBundleFolderPath";
        // The value is a file URI with "/" appended, so the stylesheet can append file names to
        // it.
        xslParamList.add(new XSLParameter(EMPTY_STR, 
                                          XSL_PARAM_SETTINGS_BUNDLE_DIRECTORY_PATH, 
                                          new File(settingsDir).toURI().toString() + "/") );

        // all maf-feature.xml's are located in this path within a FAR bundle
        xslParamList.add(new XSLParameter(EMPTY_STR, 
                                          TransformHelper._XSL_PARAM_FEATURE_XML_RELATIVE_PATH_IN_FAR, 
                                          "/META-INF/maf-feature.xml") );

        // Add the list of FAR Urls as a node set
        addFarUrlsToXslParamList(xslParamList, scanFarDirs(farsDir));


        URL xslUrl = new File(xslFile).toURI().toURL();
        URL adfmfAppXmlFileUrl = new File(appFile).toURI().toURL();
        XMLTransformer.transformXml(xslUrl , adfmfAppXmlFileUrl, xslParamList, null);

    }

    public static void executeIosStringsTransformation(String appFile,
                                                       String xslFile,
                                                       String stringsDir,
                                                       String xlfDir,
                                                       String farsDir) throws Exception {

        List<XSLParameter> xslParamList = new ArrayList<XSLParameter>();


        //
        // Add the XSL parameter(s) to the List 
        //
        // Create the URL
        URL xcodeStringsDirectoryUrl = new URL(new File(stringsDir).toURI().toString() + "/");
        // This spelling ("TargetDirectoryPath") differs in case from _XSL_PARAM_TARGET_DIR_PATH
        // ("targetDirectoryPath"). The strings stylesheet receives this one, so the two are not
        // interchangeable.
        String XSL_PARAM_TARGET_DIR_PATH = "XSL_PARAM_TargetDirectoryPath";
        xslParamList.add(new XSLParameter(EMPTY_STR, 
                                          XSL_PARAM_TARGET_DIR_PATH, 
                                          xcodeStringsDirectoryUrl.toExternalForm()) );
    
        // all maf-feature.xml's are located in this path within a FAR bundle
        xslParamList.add(new XSLParameter(EMPTY_STR, 
                                          TransformHelper._XSL_PARAM_FEATURE_XML_RELATIVE_PATH_IN_FAR, 
                                          "/META-INF/maf-feature.xml" ));
        
        
        // add the root path for all the application's xliff bundles
        String XSL_PARAM_APPLICATION_XLIFF_DIR_PATH = "XSL_PARAM_ApplicationXliffBasePath";
        // Again the name differs in case from _XSL_PARAM_APPLICATION_XLIFF_BASE_PATH, and the
        // value ends in "/" like the strings directory.
        URL xlfDirUrl = new URL(new File(xlfDir).toURI().toString() + "/");
        xslParamList.add(new XSLParameter(EMPTY_STR, 
                                          XSL_PARAM_APPLICATION_XLIFF_DIR_PATH, 
                                          xlfDirUrl.toExternalForm()));

        // Add the list of FAR Urls as a node set
        addFarUrlsToXslParamList(xslParamList, scanFarDirs(farsDir));


        URL xslUrl = new File(xslFile).toURI().toURL();
        URL adfmfAppXmlFileUrl = new File(appFile).toURI().toURL();
        XMLTransformer.transformXml(xslUrl , adfmfAppXmlFileUrl, xslParamList, null);
    }

    /**
     * appPackageName is used only when the application XML has no id.
     */
    public static void executeAndroidTransformation(String appFile,
                                                    String xslFile,
                                                    String farsDir,
                                                    String appPackageName,
                                                    String outputDir) throws Exception {

        // Create the XSL Parameter List
        List<XSLParameter> xslParamList = createXslParameterList(appFile, xslFile, farsDir, appPackageName, outputDir);

        // Perform the XSL Transformation
        URL xslUrl = new File(xslFile).toURI().toURL();
        URL adfmfAppXmlFileUrl = new File(appFile).toURI().toURL();
        XMLTransformer.transformXml(xslUrl , adfmfAppXmlFileUrl, xslParamList, null);

    }


    /**
     * Creates an XSL Parameter list that will be passed to the
     * XML Transform
     *
     * 
     * @param appFile - Application XML file (adfmf-application.xml)
     * @param xslFile - XSL file path
     * @param farsDir - Folder containing FAR bundles FAR
     * @param appPackageName - Application package name
     * @param outputDir - Output directory were the settings.xml will be placed
     * 
     * @return XSL Parameter list
     * @throws Exception
     */
    private static List<XSLParameter> createXslParameterList (String appFile,
                                                              String xslFile, 
                                                              String farsDir,
                                                              String appPackageName,
                                                              String outputDir) throws Exception {
        
        List<XSLParameter> xslParamList = new ArrayList<XSLParameter>();
    
    
        //
        // Create the XSL parameters that will be passed to the XSL transformation
        //

        // Add the root path of where the settings.xml will be place to the list
        // Note, URLDecode is needed to decode spaces in path
        String encoded = new File(outputDir).toURI().toString();
        // Only this value is decoded; the other URL parameters keep their percent encoding. For
        // example, "file:/my%20out/" is passed as "file:/my out/". A "+" stays a "+".
        String result = URLDecoder.decode( encoded.replace("+", "%2B"), "UTF-8" );
        xslParamList.add(new XSLParameter(EMPTY_STR, 
                                          _XSL_PARAM_TARGET_DIR_PATH,  
                                          result));

        // Add application package to the list
        String appPkgName = ScanHelper.getApplicationId(appFile);
        // The id in the application XML wins. ScanHelper returns "" on any failure, which also
        // selects the argument.
        xslParamList.add(new XSLParameter(EMPTY_STR, 
                                          _XSL_PARAM_APPLICATION_PACKAGE,  
                                          (appPkgName!=null && appPkgName.length()>0) ? 
                                          appPkgName : appPackageName));
                
        // Add the locale data elements to the list (i.e. en, en_US, etc...)
        XSLParameter xslLocalesParam = getLocaleDataElementsParameter(appFile, farsDir);
        xslParamList.add(xslLocalesParam);

        // Scan for the FARs and add their URLs to the list
        List<URL> farList = scanFarDirs(farsDir);
        addFarUrlsToXslParamList(xslParamList, farList);

        
        // this is the relative path of the maf-feature.xml, which is used along with the FAR root element
        // and it points to the fully qualified path of the maf-feature.xml for that FAR bundle
        xslParamList.add(new XSLParameter(EMPTY_STR, 
                                          _XSL_PARAM_FEATURE_XML_RELATIVE_PATH_IN_FAR, 
                                          "/META-INF/maf-feature.xml"));


        // the root path for all application xliff files, i.e. the directory of the application XML file
        URL applicationBaseXliffUrl = new File(appFile).getParentFile().toURI().toURL();
        xslParamList.add(new XSLParameter(EMPTY_STR, 
                                          _XSL_PARAM_APPLICATION_XLIFF_BASE_PATH, 
                                          applicationBaseXliffUrl.toExternalForm() ));
                                          
        return xslParamList;
    }

    private static XSLParameter getLocaleDataElementsParameter(final String appFile,
                                                               final String farsDir) throws Exception {

        // Get the list of locales e.g. {en, en_US,...}
        List<String> localeList = _getLocaleList(appFile, farsDir);
        NodeList localeNodeList = _localesToNodeList(localeList);

        // create XSL Parameter
        return new XSLParameter(EMPTY_STR, _XSL_PARAM_LOCALE_DATA_ELEMENTS, localeNodeList);
    }


    /**
     * Creates a LocaleData element for each locale
     * 
     * e.g. Convert:{"en_US"}
     * to:
     *    <Root>
     *       <LocaleData oracleLocale="en_US" androidLocale="en-rUS"/>
     *    </Root>
     * 
     * 
     * @param localeList
     * @return the LocaleData elements
     */
    private static NodeList _localesToNodeList(final List<String> localeList) throws Exception {

        // A null list is rejected. An empty list yields an empty node list, so the parameter is
        // always added.
        if (null == localeList) {
            throw new IllegalArgumentException();
        }

        // Create the document
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        
        // Create the root node
        final String TEMP_DOCUMENT_ROOT_NAME = "Root";
        // Root is only a temporary parent. The parameter carries its child nodes, so the
        // stylesheet sees the LocaleData elements and never Root.
        Element rootElement = document.createElementNS(null, TEMP_DOCUMENT_ROOT_NAME); 
        document.appendChild(rootElement);

        // for each locale, create a LocaleData element, set the locale attributes, and add the LocaleData element to the parent element
        final String ORACLE_LOCALE_ATTRIBUTE_NAME = "oracleLocale";
        final String ANDROID_LOCALE_ATTRIBUTE_NAME = "androidLocale";
        for (String oracleLocale : localeList) {
            Element element = document.createElementNS(null, _LOCALE_XML_ELEMENT_NAME);
            // An empty locale still gets a LocaleData element, but with no attributes.
            if (!oracleLocale.isEmpty()) {
                element.setAttributeNS(null, ORACLE_LOCALE_ATTRIBUTE_NAME, oracleLocale);
                String androidLocale = _toAndroidLocale(oracleLocale);
                element.setAttributeNS(null, ANDROID_LOCALE_ATTRIBUTE_NAME, androidLocale);
            }
            rootElement.appendChild(element);
        }
        // return the node list for all the child elements
        return rootElement.getChildNodes();
    }
    
    /**
     * For example, "en_US" becomes "en-rUS" and "en" is unchanged. The assert runs only when
     * assertions are enabled, and replace swaps every underscore.
     */
    private static String _toAndroidLocale(String oracleLocale) {
        assert(OracleLocale.isValidOracleLocale(oracleLocale));
        final String ANDROID_COUNTRY_CODE_PREFIX = "-r";
        return oracleLocale.replace(OracleLocale.UNDERSCORE,
                                    ANDROID_COUNTRY_CODE_PREFIX);
    }

    /**
     * Gets the list of locales of the application and the FARs
     * e.g. {en, en_US}
     *
     * @param appFile
     * @param farsDir
     * @return
     * @throws Exception
     */
    private static List<String> _getLocaleList(final String appFile, 
                                               final String farsDir) throws Exception {

        List<String> xliffLocaleList = new ArrayList<String>();

        // Keyed by locale token, so a locale found in several bundles appears once. The resulting
        // list order follows HashMap iteration and is not stable between runs.
        Map<String, String> localeTokenMap = new HashMap<String, String>();

        // let's scan for the locales in the application
        Map<String, String> applicationLocaleTokenMap = _getLocaleTokenMapFromApplicationAdf(appFile);
        localeTokenMap.putAll(applicationLocaleTokenMap);
        
        // let's scan FAR features packages
        List<URL> list = scanFarDirs(farsDir);

        // Process the url
        for(URL currFarUrl: list){

           Map<String, String> farLocaleTokenMap = ScanHelper.getLanguageTokenMapFromFeatureFar(currFarUrl);
           
           // FAR entries overwrite earlier entries with the same key, including the application's.
           localeTokenMap.putAll(farLocaleTokenMap);
        }

        // Get the values of the locale list and add it to the output list
        xliffLocaleList.addAll(localeTokenMap.values());
        
        
        // let's make sure each of these is a valid Oracle locale
        for(String oracleLocale : xliffLocaleList){
            // Validation runs after merging, so a bad token from either the application or any FAR
            // fails the build and is named in the message.
            if (!OracleLocale.isValidOracleLocale(oracleLocale)) {
                String msg = MessageFormat.format("Bad ADF mobile locale {0}", oracleLocale);
                throw new Exception(msg);
            }
        }

        return xliffLocaleList;
    }
    

    /**
     * Lists the directory containing the application XML for files whose names start with the
     * bundle base name and end in ".xlf". For example, with base "Test", "Test_en_AU.xlf" gives
     * "en_AU", while "Test.xlf" gives "" and is skipped.
     */
    private static Map<String, String> _getLocaleTokenMapFromApplicationAdf(String appFile) throws Exception{
        Map<String, String> localeTokenMap = new HashMap<String, String>();
        
        String appLoadBundleBaseName = ScanHelper.getApplicationLoadBundleBaseName(appFile);
        if (appLoadBundleBaseName != null && appLoadBundleBaseName.length() > 0){

            // generate the url and use a filter for scanning in the application's META-INF directory files
            // e.g. Test_en_AU.xlif
            
            ScanHelper.URLFilenameFilter xlifFilter = new ScanHelper.URLFilenameFilter(){
                public boolean accept(URL url, String name) {
                    if (null != url && name != null && name.length() > 0) {
                        return name.endsWith(XLIFF_BUNDLE_TYPE)
                               && name.startsWith(appLoadBundleBaseName);
                     } else {
                         return false;
                    }
                }
            };
            URL appAdfMetaInfUrl = new File(appFile).getAbsoluteFile().getParentFile().toURI().toURL();
            URL[] filesArray = URLFileSystem.list(appAdfMetaInfUrl, xlifFilter); 
            // This is null when the directory cannot be listed; no locales are then reported.
            if (null == filesArray) {
               return localeTokenMap;
            }
            for (int i=0; i<filesArray.length; i++) {
                // get the locale token for the current xlif file
                String currFileNamePath  = filesArray[i].getFile();
                String currLocaleToken = _getLocaleTokenFromFileName(currFileNamePath, appLoadBundleBaseName);
                if (currLocaleToken != null && currLocaleToken.length() > 0){
                  // The key and value are the same token, so repeated locales collapse to one
                  // entry.
                  localeTokenMap.put(currLocaleToken, currLocaleToken);
                }
            }
        }
        return localeTokenMap;
    }
    
    /**
     * Get a list of FARs URLs in the specified directory
     *
     * @param farsDir - FARs directory
     * @return - List of FAR Urls
     * @throws MalformedURLException
     * @throws UnsupportedEncodingException
     */
    private static List<URL> scanFarDirs(String farsDir) throws MalformedURLException,
                                                                UnsupportedEncodingException {
        
        // A missing or unlistable farsDir gives an empty list, not an exception. List order
        // follows File.list and is unspecified.
        List<URL> list = new ArrayList<URL>();
        File fars = new File(farsDir);
        String[] directories = fars.list(new FilenameFilter() {
          public boolean accept(File dir, String name) {
            //This filters the list of FAR folders, which is a feature folder. A FAR folder must contain a maf-feature.xml
            File farDir = new File(dir, name);
            return (farDir.isDirectory() && new File(farDir, "META-INF/maf-feature.xml").exists());
          }
        });

        if (directories != null) {

          for (String dir : directories) {

            // The parent's URI already ends in "/" because the directory exists, so the name is
            // appended directly. For example, "file:/w/fars/" + "F1" + "/" gives
            // "file:/w/fars/F1/".
            dir = fars.toURI().toString() + dir + "/";

            URL url = new URL(dir);
            list.add(url);
          }
        }
        return list;
    }

    /**
     * Creates a node set for all of the FAR URLs.
     * 
     * Add it a parameter to the list
     *
     * @param xslParamList - parameter list
     * @param list - list of FAR Urls
     * @throws Exception
     */
    private static void addFarUrlsToXslParamList(List<XSLParameter> xslParamList, List<URL> list) throws Exception {
       
        // Create the document
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = documentBuilder.newDocument();

        // Create the root node, as a node set does not allow for parallel nodes
        final String TEMP_DOCUMENT_ROOT_NAME = "Root";
        Element rootElement = document.createElementNS(null, TEMP_DOCUMENT_ROOT_NAME); 
        document.appendChild(rootElement);

        final String FAR_URL_ELEMENT_TAG_NAME = "FAR_URL";
        for (URL currFarUrl : list) {
            Element element = document.createElementNS(null, FAR_URL_ELEMENT_TAG_NAME);
            element.appendChild(document.createTextNode(currFarUrl.toExternalForm()));

            rootElement.appendChild(element);
        }

        // As with LocaleData, only Root's children are passed; an empty FAR list still adds an
        // empty node set.
        NodeList nodeList = rootElement.getChildNodes();
        // create XSL Parameter: FAR Url note set
        xslParamList.add(new XSLParameter(EMPTY_STR, _XSL_PARAM_FAR_URL_NODESET, nodeList));
    }
    
    /**
     * Gets the locale token from the file name
     * 
     * e.g. Test_en_AU.xlif => en_AU
     * @param fileName
     * @param bundleBaseName
     * @return the locale token, or an empty string if there is none
     */
    private static String _getLocaleTokenFromFileName(String fileName,
                                                            String bundleBaseName) {
        // get the locale token from the current xlif file
        int bundleBaseNameIdx = fileName.indexOf(bundleBaseName, fileName.lastIndexOf('/') + 1);
        // The base name is looked for in the file name only, not in the folders above it.
        if (0 > bundleBaseNameIdx) {
            return EMPTY_STR;
        }
        
        // get the string that starts at the 1st character after the bundle base name
        String localeToken = fileName.substring(bundleBaseNameIdx + bundleBaseName.length() + 1);
        
        // remove everything including and after the first period
        int periodIdx = localeToken.indexOf(PERIOD);
        // No period after the token means there is no locale, as with "Test.xlf", whose remainder
        // is "xlf".
        if (0 > periodIdx) {
            return EMPTY_STR;
        }
        localeToken = localeToken.substring(0, periodIdx);
        
        return localeToken;
    }
    


}
