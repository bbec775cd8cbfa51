/*
 * Stand-in for the maker's own DOM element class of this name, which is not served. A plain
 * Xerces namespace-aware element.
 */
package oracle.xml.parser.v2;

public class XMLElement extends org.apache.xerces.dom.ElementNSImpl {
  private static final long serialVersionUID = 1L;

  XMLElement(XMLDocument owner, String namespaceURI, String qualifiedName) {
    super(owner, namespaceURI, qualifiedName);
  }

  XMLElement(XMLDocument owner, String namespaceURI, String qualifiedName, String localName) {
    super(owner, namespaceURI, qualifiedName, localName);
  }
}
