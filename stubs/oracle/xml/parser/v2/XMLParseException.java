/*
 * Stand-in for the maker's own parse exception of this name, which is not served.
 */
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException {
  private static final long serialVersionUID = 1L;

  XMLParseException(SAXParseException cause) {
    super(cause.getMessage(), cause.getPublicId(), cause.getSystemId(), cause.getLineNumber(),
          cause.getColumnNumber(), cause);
  }
}
