/*
 * Stand-in for the maker's own XSLT processor class of this name, which is not served. Only the
 * members this project calls; the transformation is handed on to Xalan.
 */
package oracle.xml.parser.v2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathFactory;

import org.apache.xalan.processor.TransformerFactoryImpl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A String parameter value is an XPath expression, evaluated against the source document; a
 * NodeList value reaches the stylesheet as the node-set of its items.
 */
public class XSLProcessor {
  private final Map<String, Object> m_params = new LinkedHashMap<String, Object>();

  public void setParam(String namespace, String name, Object value) {
    String key = (namespace == null || namespace.isEmpty()) ? name : "{" + namespace + "}" + name;
    m_params.put(key, value);
  }

  public XSLStylesheet newXSLStylesheet(InputStream xsl) throws Exception {
    return new XSLStylesheet(new TransformerFactoryImpl().newTemplates(new StreamSource(xsl)));
  }

  public void processXSL(XSLStylesheet stylesheet, XMLDocument xml, OutputStream out) throws Exception {
    Transformer transformer = stylesheet.m_templates.newTransformer();
    for (Map.Entry<String, Object> param : m_params.entrySet()) {
      Object value = param.getValue();
      if (value instanceof String) {
        value = XPathFactory.newInstance().newXPath().evaluate((String) value, xml);
      } else if (value instanceof NodeList) {
        // An element is a NodeList of its children too; Xalan would take it as one node.
        final NodeList nodes = (NodeList) value;
        value = new NodeList() {
          public Node item(int index) {
            return nodes.item(index);
          }

          public int getLength() {
            return nodes.getLength();
          }
        };
      }
      transformer.setParameter(param.getKey(), value);
    }
    transformer.transform(new DOMSource(xml), new StreamResult(out));
  }
}
