/*
 * Stand-in for the maker's own XML parser class of this name, which is not served. Only the
 * members this project calls; the parsing is handed on to Xerces.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Namespace-aware parser whose documents are XMLDocuments holding XMLElements.
 */
public class DOMParser {
  private final org.apache.xerces.parsers.DOMParser m_parser = new org.apache.xerces.parsers.DOMParser();

  public DOMParser() {
    try {
      m_parser.setFeature("http://xml.org/sax/features/namespaces", true);
      // Deferred expansion would build Xerces' own element classes instead of XMLElement.
      m_parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
      m_parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                           XMLDocument.class.getName());
    } catch (SAXException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Malformed XML throws XMLParseException.
   */
  public void parse(InputStream in) throws XMLParseException, SAXException, IOException {
    try {
      m_parser.parse(new InputSource(in));
    } catch (SAXParseException e) {
      throw new XMLParseException(e);
    }
  }

  public XMLDocument getDocument() {
    return (XMLDocument) m_parser.getDocument();
  }
}
