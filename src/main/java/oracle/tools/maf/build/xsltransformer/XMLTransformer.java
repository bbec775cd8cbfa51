package oracle.tools.maf.build.xsltransformer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.logging.Logger;

import oracle.tools.maf.build.settings.FileUtils;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

/**
 * utility class for transforming a XML file using a XSLT file
 */
public class XMLTransformer {

  /**
   * Apply a XSLT transformation to the XML file specified in the <code>srcXmlUrl</code> parameter
   * using the XSLT document at <code>xslUrl</code>
   * @param xslUrl the location of the XSLT document
   * @param srcXmlUrl the location of the XML document to transform
   * @param xslParamList a List of parameters can be passed to the XSLT transformation
   * @param logger the logger
   * @return the resulting XML document as a string
   * @throws TransformException - the exception thrown if an XSL Transform process error occurs
   * @throws IllegalArgumentException if <code>xslUrl</code>, <code>srcXmlUrl</code> or
   * <code>xslParamList</code> is null
   */
  public static String transformXml(URL xslUrl, URL srcXmlUrl, List<XSLParameter> xslParamList,
                                    Logger logger) throws TransformException {
    if (null == xslUrl || null == srcXmlUrl || null == xslParamList) {
      throw new IllegalArgumentException();
    }
    InputStream xslInput = null;
    ByteArrayOutputStream outputStream = null;
    try {
      xslInput = xslUrl.openStream();
      outputStream = transformXml(xslInput, srcXmlUrl, xslParamList, logger);
      // ByteArrayOutputStream.toString decodes the bytes with the platform default charset, so the
      // result depends on the machine's default encoding.
      return outputStream.toString();
    } catch (Exception e) {
      throw new TransformException(e);
    } finally {
      // The XSLT stream is opened here, so it is closed here. Closing a ByteArrayOutputStream has
      // no effect, so doing it after toString loses nothing.
      FileUtils.closeStream(xslInput, logger);
      FileUtils.closeStream(outputStream, logger);
    }
  }
  /**
   * Apply a XSLT transformation to the XML file specified in the <code>srcXmlUrl</code> parameter
   * using the XSLT document <code>xslInputStream</code>
   * @param xslInputStream the stream containing a XSLT document
   * @param srcXmlUrl the location of the XML document to transform
   * @param xslParamList a List of parameters can be passed to the XSLT transformation
   * @param logger the logger
   * @return a stream holding the resulting XML document
   * @throws TransformException - the exception thrown if an XSL Transform process error occurs
   * @throws IllegalArgumentException if <code>xslInputStream</code>, <code>srcXmlUrl</code> or
   * <code>xslParamList</code> is null
   */
  public static ByteArrayOutputStream transformXml(InputStream xslInputStream, URL srcXmlUrl,
                                                   List<XSLParameter> xslParamList, Logger logger) throws TransformException {

    if (null == xslInputStream || null == srcXmlUrl || null == xslParamList) {
      throw new IllegalArgumentException();
    }
    
    ByteArrayOutputStream resultingXml = null;
    InputStream xmlInput = null;
    try {
      // Only this XML stream is closed by this method. The caller owns xslInputStream and the
      // returned stream.
      xmlInput = srcXmlUrl.openStream();

      DOMParser parser = new DOMParser();
      parser.parse(xmlInput);

      XMLDocument xmlDoc = parser.getDocument();

      XSLProcessor processor = new XSLProcessor();
      // add the parameters
      for (XSLParameter currParam : xslParamList) {
        // Each value is either a single-quoted string literal or a NodeList, as built by
        // XSLParameter.
        processor.setParam(currParam.getNamespace(),
                           currParam.getParameterName(),
                           currParam.getParameterValue());
      }
      XSLStylesheet stylesheet = processor.newXSLStylesheet(xslInputStream);
      resultingXml = new ByteArrayOutputStream();
      
      processor.processXSL(stylesheet, xmlDoc, resultingXml);
      return resultingXml;
    } catch (Exception e) {
      throw new TransformException(e);
    } finally {
      FileUtils.closeStream(xmlInput, logger);
    }
  }
}
