/*
 * Tests XMLTransformer.transformXml with one string parameter and one node-set parameter, and
 * tests that the XSLParameter constructors reject unusable names and values.
 */
package oracle.tools.maf.build.xsltransformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

public class XMLTransformerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File write(String name, String text) throws Exception {
    File file = tmp.newFile(name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void transformsWithStringAndNodeSetParameters() throws Exception {
    // The items parameter defaults to the empty node-set /.., so the stylesheet also works without
    // it. Text output makes the result a plain string.
    File xsl = write("t.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:output method='text'/><xsl:param name='greeting'/><xsl:param name='items' select='/..'/>"
        + "<xsl:template match='/'><xsl:value-of select='concat($greeting, \" \", /doc/@name)'/>"
        + "<xsl:for-each select='$items'>,<xsl:value-of select='concat(name(), \"=\", .)'/></xsl:for-each>"
        + "</xsl:template></xsl:stylesheet>");
    File xml = write("doc.xml", "<doc name='world'/>");
    // Expected to build one item element per list entry, with text from the visitor. Example: 1
    // becomes n1.
    NodeList items = XSLParameter.createNodeList("item", Arrays.asList(1, 2), new XSLParameter.ListVisitor() {
      public String getStringRepresentation(Object o) {
        return "n" + o;
      }
    });
    List<XSLParameter> params = new ArrayList<XSLParameter>();
    params.add(new XSLParameter("", "greeting", "hello"));
    params.add(new XSLParameter("", "items", items));

    // Traced: greeting hello, a space and the name world, then one ",name=value" per node, giving
    // ",item=n1,item=n2".
    String result = XMLTransformer.transformXml(xsl.toURI().toURL(), xml.toURI().toURL(), params, null);

    assertEquals("hello world,item=n1,item=n2", result);
  }

  @Test
  public void parametersRejectEmptyNamesQuotesAndNullValues() throws Exception {
    // Each pair is a name and a value. Each pair must throw: empty name, single quote, double
    // quote, empty value, null value.
    String[][] bad = { { "", "v" }, { "n", "it's" }, { "n", "say \"hi\"" }, { "n", "" }, { "n", null } };
    for (String[] args : bad) {
      try {
        new XSLParameter("", args[0], args[1]);
        fail(Arrays.toString(args));
      } catch (IllegalArgumentException expected) {
      }
    }
    try {
      // The cast selects the NodeList constructor, which must also reject null.
      new XSLParameter("", "n", (NodeList) null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
