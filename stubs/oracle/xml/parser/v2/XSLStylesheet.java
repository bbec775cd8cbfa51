/*
 * Stand-in for the maker's own compiled stylesheet class of this name, which is not served. It
 * holds Xalan's compiled templates.
 */
package oracle.xml.parser.v2;

import javax.xml.transform.Templates;

public class XSLStylesheet {
  final Templates m_templates;

  XSLStylesheet(Templates templates) {
    m_templates = templates;
  }
}
