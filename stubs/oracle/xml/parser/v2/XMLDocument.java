/*
 * Stand-in for the maker's own DOM document class of this name, which is not served. A Xerces
 * document whose elements are XMLElements.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class XMLDocument extends org.apache.xerces.dom.DocumentImpl {
  private static final long serialVersionUID = 1L;

  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName,
                                 String localName) throws DOMException {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }
}
