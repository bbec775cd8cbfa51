/*
 * Tests ScanHelper's readers for application and feature XML: the application id, the load-bundle
 * base name, whether preferences are present, and a feature archive's locales taken from its XLIFF
 * file names. Files go into a temporary folder through TransformHelperTest.write, which also
 * creates parent folders.
 */
package oracle.tools.maf.build.settings;

import static oracle.tools.maf.build.settings.TransformHelperTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScanHelperTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsApplicationFacts() throws Exception {
    // Elements are namespace-prefixed and the id has spaces around it. The test expects the
    // trimmed id, and expects a preferences element in a different namespace to count as
    // preferences.
    File app = write(tmp.newFile("app.xml"), "<a:application xmlns:a='http://xmlns.oracle.com/adf/mf' id=' com.example.app '>"
        + "<a:other/><a:loadBundle basename='Bundle'/><x:preferences xmlns:x='adfmf'/></a:application>");
    File other = write(tmp.newFile("other.xml"), "<application><preferences/></application>");
    File malformed = write(tmp.newFile("bad.xml"), "<application id='x'>");

    assertEquals("com.example.app", ScanHelper.getApplicationId(app.getPath()));
    assertEquals("Bundle", ScanHelper.getApplicationLoadBundleBaseName(app.getPath()));
    // A file with no id attribute and a file that is not well-formed both give an empty string,
    // not an exception.
    assertEquals("", ScanHelper.getApplicationId(other.getPath()));
    assertEquals("", ScanHelper.getApplicationId(malformed.getPath()));
    // A file that does not exist also gives an empty string.
    assertEquals("", ScanHelper.getApplicationLoadBundleBaseName(new File(tmp.getRoot(), "missing.xml").getPath()));
    assertTrue(ScanHelper.hasPreferences(app.toURI().toURL(), null));
    assertFalse(ScanHelper.hasPreferences(other.toURI().toURL(), null));
  }

  @Test
  public void readsFeatureLocalesFromItsXliffFiles() throws Exception {
    File far = tmp.newFolder("F1");
    write(new File(far, "META-INF/maf-feature.xml"), "<features><loadBundle basename='com.feat.resources'/></features>");
    // Only resources_de_DE.xlf should count. The base file has no locale suffix, the fr file is
    // not XLIFF, and other_it.xlf belongs to a different bundle.
    write(new File(far, "com/feat/resources.xlf"), "<xliff/>");
    write(new File(far, "com/feat/resources_de_DE.xlf"), "<xliff/>");
    write(new File(far, "com/feat/resources_fr.properties"), "");
    write(new File(far, "com/feat/other_it.xlf"), "<xliff/>");

    assertEquals(Collections.singletonMap("de_DE", "de_DE"), ScanHelper.getLanguageTokenMapFromFeatureFar(far.toURI().toURL()));

    File unlisted = tmp.newFolder("F2");
    write(new File(unlisted, "META-INF/maf-feature.xml"), "<features><loadBundle basename='none.resources'/></features>");
    assertTrue(ScanHelper.getLanguageTokenMapFromFeatureFar(unlisted.toURI().toURL()).isEmpty());
    try {
      // The folder has no META-INF/maf-feature.xml, so this call must throw.
      ScanHelper.getLanguageTokenMapFromFeatureFar(tmp.newFolder("F3").toURI().toURL());
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Feature XML file does not exist"));
    }
  }
}
