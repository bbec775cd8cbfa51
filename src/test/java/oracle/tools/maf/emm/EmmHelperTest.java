/*
 * Checks that EmmHelper turns the emmAppConfig properties of an application XML into an Android
 * restrictions file. It also checks that the helper deletes that file when there are no properties
 * and fails on malformed input. Each test writes its XML to a temporary folder, calls
 * createRestrictionsFile, then reads the output back with getApplicationXmlDOM.
 */
package oracle.tools.maf.emm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EmmHelperTest {

  /**
   * Restriction attributes are read by this namespace, not by their prefix.
   */
  private static final String ANDROID = "http://schemas.android.com/apk/res/android";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Wraps body in an application root in the MAF namespace and writes it as maf-application.xml,
   * replacing any earlier copy.
   */
  private File application(String body) throws Exception {
    File file = new File(tmp.getRoot(), "maf-application.xml");
    Files.write(file.toPath(), ("<application xmlns='http://xmlns.oracle.com/adf/mf'>" + body + "</application>")
        .getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void writesOneRestrictionPerProperty() throws Exception {
    // Of the four properties, the third lacks a name and the fourth lacks a type, so only two
    // restrictions are written.
    File app = application("<emmAppConfig><property name='serverUrl' type='String' description='The server'/>"
        + "<property name='debug' type='BOOL' description='  '/><property type='string'/><property name='x'/></emmAppConfig>");
    // The res/xml folders don't exist yet, so the helper has to create them before the file can be
    // read back.
    File restrictions = new File(tmp.getRoot(), "res/xml/app_restrictions.xml");

    EmmHelper.createRestrictionsFile(app.getPath(), restrictions.getPath());

    Document doc = EmmHelper.getApplicationXmlDOM(restrictions.getPath());
    assertEquals("restrictions", doc.getDocumentElement().getTagName());
    NodeList list = doc.getElementsByTagName("restriction");
    assertEquals(2, list.getLength());
    Element first = (Element) list.item(0);
    assertEquals("serverUrl", first.getAttributeNS(ANDROID, "key"));
    assertEquals("serverUrl", first.getAttributeNS(ANDROID, "title"));
    // The type is lowercased: String gives string and BOOL gives bool.
    assertEquals("string", first.getAttributeNS(ANDROID, "restrictionType"));
    assertEquals("The server", first.getAttributeNS(ANDROID, "description"));
    Element second = (Element) list.item(1);
    assertEquals("bool", second.getAttributeNS(ANDROID, "restrictionType"));
    // A description made only of spaces yields no attribute.
    assertFalse(second.hasAttributeNS(ANDROID, "description"));
  }

  @Test
  public void removesTheFileWithoutConfigurationAndFailsOnMalformedXml() throws Exception {
    File restrictions = tmp.newFile("app_restrictions.xml");
    // An empty emmAppConfig removes the restrictions file that already exists.
    EmmHelper.createRestrictionsFile(application("<emmAppConfig/>").getPath(), restrictions.getPath());
    assertFalse(restrictions.exists());

    File malformed = application("<emmAppConfig>");
    try {
      EmmHelper.createRestrictionsFile(malformed.getPath(), restrictions.getPath());
      fail();
    } catch (Exception expected) {
      // The error message has to mention the unclosed emmAppConfig element.
      assertTrue(expected.getMessage(), expected.getMessage().contains("emmAppConfig"));
    }
  }
}
