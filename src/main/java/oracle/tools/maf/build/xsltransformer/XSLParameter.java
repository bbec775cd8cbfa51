package oracle.tools.maf.build.xsltransformer;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One parameter for an XSLT run: a namespace, a name and a value. The value is either a
 * single-quoted string or a NodeList.
 */
public class XSLParameter {

  private static final CharSequence QUOTE = "\"";
  private static final CharSequence SINGLE_QUOTE = "'";
  private String m_namespace;
  private String m_parameterName;
  /**
   * Declared as Object because it holds either the quoted String or the NodeList given to the
   * constructor.
   */
  private Object m_parameterValue;

  /**
   * @param namespace the namespace of the parameter (must not be null)
   * @param parameterName the name of the parameter
   * @param parameterValue the value of the parameter, prior to the string being passed to the XSLT
   * process it will be surrounded by a single quote character. Double quote and
   * single quote characters will throw an IllegalArgumentException
   * @throws IllegalArgumentException if the parameters <code>parameterName</code>,
   * <code>parameterValue</code> are empty, <code>namespace</code> is null, or
   * <code>paremeterValue</code> contains a single or double quote character.
   */
  public XSLParameter(String namespace, String parameterName, String parameterValue) {
    // An empty namespace is accepted; only a null namespace is rejected.
    if (hasLength(parameterName) && hasLength(parameterValue) && null != namespace) {
      m_namespace = namespace;
      m_parameterName = parameterName;
      // Stored already quoted, for example abc becomes 'abc'. A value containing either quote
      // character throws here.
      m_parameterValue = toXsltString(parameterValue);
    } else {
      throw new IllegalArgumentException();
    }
  }


  /**
   * @param namespace the namespace of the parameter (must not be null)
   * @param parameterName the name of the parameter
   * @param parameterValue the value of the parameter
   * @throws IllegalArgumentException if <code>parameterName</code> is empty, or
   * <code>paremeterValue</code> or <code>namespace</code> is null
   */
  public XSLParameter(String namespace, String parameterName, NodeList parameterValue) {
    // An empty NodeList is accepted; only a null one is rejected.
    if (hasLength(parameterName) && parameterValue != null && null != namespace) {
      m_namespace = namespace;
      m_parameterName = parameterName;
      m_parameterValue = parameterValue;
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Package-private accessors, read by XMLTransformer when it sets the processor parameters.
   */
  String getNamespace() {
    return m_namespace;
  }

  String getParameterName() {
    return m_parameterName;
  }

  Object getParameterValue() {
    return m_parameterValue;
  }


  /**
   * Turns each list item into the text of one element in createNodeList.
   */
  public static interface ListVisitor {
    /**
     * A method that returns the object as a String
     * @param o an object
     * @return a String
     */
    String getStringRepresentation(Object o);
  }


  /**
   * @param <T> the type of the Objects in <code>list</code>
   * @param elementName the name of the elements that will be created for each object in
   * <code>list</code>
   * @param list a List of objects of type <T>
   * @param visitor visitor object that implements the ListVisitor interface for obtaining the
   * String representation of the object
   * @return a list of nodes as returned by calling getChildNodes on the root element
   * @throws IllegalArgumentException if <code>elementName</code> is empty or any of the parameters is null
   * @throws ParserConfigurationException if a DocumentBuilder Exception is encountered
   */
  public static <T> NodeList createNodeList(String elementName, List<T> list, ListVisitor visitor) throws ParserConfigurationException,
                                                                                                         IllegalArgumentException {
    if (hasLength(elementName) && null != list && null != visitor) {
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      Document document = documentBuilder.newDocument();
      // The root element only holds the generated elements; its name never reaches the caller.
      String TEMP_DOCUMENT_ROOT_NAME = "Root";
      Element rootElement = document.createElementNS(null, TEMP_DOCUMENT_ROOT_NAME);
      document.appendChild(rootElement);
      // Elements follow list order, and an empty list yields an empty NodeList.
      for (T currObject : list) {
        String stringRep = visitor.getStringRepresentation(currObject);
        Element element = document.createElementNS(null, elementName);
        element.appendChild(document.createTextNode(stringRep));
        rootElement.appendChild(element);
      }
      // This is the root's live child list, backed by the temporary document.
      return rootElement.getChildNodes();
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Puts single quotes around the string <code>unNormalizedString</code>
   * it will throw IllegalArgumentException if any of the following conditions are met
   * <ul>
   * <li><code>unNormalizedString</code> has zero length</li>
   * <li><code>unNormalizedString</code> is <code>null</code></li>
   * <li><code>unNormalizedString</code> contains a quote character</li>
   * </ul>
   * Note: quote characters are not handled as specified in the XPath spec
   * @param unNormalizedString the string to put within single quotes
   * @return the original string surrounded by single quotes
   */
  public static String toXsltString(String unNormalizedString) {
    if (!hasLength(unNormalizedString)) {
      throw new IllegalArgumentException();
    }
    // Both quote kinds are rejected because the value is wrapped in single quotes without
    // escaping. For example, it's would throw.
    if (unNormalizedString.contains(QUOTE) || unNormalizedString.contains(SINGLE_QUOTE)) {
      throw new IllegalArgumentException();
    }
    // For example, abc becomes 'abc'.
    return String.format("%s%s%s", SINGLE_QUOTE, unNormalizedString, SINGLE_QUOTE);
  }

  /**
   * Returns false for both null and the empty string.
   */
  public static final boolean hasLength(CharSequence cs) {
    return (cs != null && cs.length() > 0);
  }
}
