/*
 * Tests TransformHelper's Android, iOS settings and iOS strings runs against the test stylesheet
 * /settings/params.xsl. Each run writes settings.txt into its output folder, and the tests check
 * the lines in order: dir, package, featureXml, xliff, FAR_URL, then LocaleData lines. A shared
 * fixture holds an application with a French XLIFF file and one feature archive with German.
 */
package oracle.tools.maf.build.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransformHelperTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  File appFile;
  File farsDir;
  String xsl;

  /**
   * Creates any missing parent folders, writes the text as UTF-8 and returns the same file so
   * calls can be nested. ScanHelperTest also uses it.
   */
  static File write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** An application, in a folder named like its bundle, with its French XLIFF and one feature archive with German. */
  @Before
  public void writeApplication() throws Exception {
    appFile = write(new File(tmp.getRoot(), "Bundle/maf-application.xml"),
        "<adfmf:application xmlns:adfmf='http://xmlns.oracle.com/adf/mf' id='com.example.app'>"
        + "<adfmf:loadBundle basename='Bundle'/><adfmf:preferences/></adfmf:application>");
    // The base Bundle.xlf has no locale suffix. Only Bundle_fr.xlf should produce a locale.
    write(new File(appFile.getParentFile(), "Bundle.xlf"), "<xliff/>");
    write(new File(appFile.getParentFile(), "Bundle_fr.xlf"), "<xliff/>");
    farsDir = new File(tmp.getRoot(), "fars");
    write(new File(farsDir, "F1/META-INF/maf-feature.xml"),
        "<features xmlns='http://xmlns.oracle.com/adf/mf'><loadBundle basename='com.feat.resources'/></features>");
    write(new File(farsDir, "F1/com/feat/resources.xlf"), "<xliff/>");
    write(new File(farsDir, "F1/com/feat/resources_de_DE.xlf"), "<xliff/>");
    // This folder has no maf-feature.xml. The FAR_URL assertions expect only F1 to be listed.
    new File(farsDir, "NotAFeature").mkdirs();
    // Loaded from the test classpath; getResource returns null, and this line fails, if the
    // stylesheet is not there.
    xsl = new File(getClass().getResource("/settings/params.xsl").toURI()).getPath();
  }

  private static List<String> settings(File dir) throws Exception {
    return Files.readAllLines(new File(dir, "settings.txt").toPath(), StandardCharsets.UTF_8);
  }

  @Test
  public void androidRunGetsPackageLocalesAndFeatures() throws Exception {
    // The folder name contains a space. The dir line is expected with %20 turned back into a
    // space, while the xliff and FAR_URL lines keep plain URIs.
    File out = tmp.newFolder("out dir");
    TransformHelper.executeAndroidTransformation(appFile.getPath(), xsl, farsDir.getPath(), "com.fallback", out.getPath());

    List<String> lines = settings(out);
    assertEquals("dir=" + out.toURI().toString().replace("%20", " "), lines.get(0));
    assertEquals("package=com.example.app", lines.get(1));
    assertEquals("featureXml=/META-INF/maf-feature.xml", lines.get(2));
    assertEquals("xliff=" + appFile.getParentFile().toURI(), lines.get(3));
    assertEquals("FAR_URL=" + new File(farsDir, "F1").toURI(), lines.get(4));
    // Compared as sets because the order of the locale lines is not fixed. Example: de_DE is
    // expected as de-rDE, and fr stays fr.
    assertEquals(new HashSet<String>(Arrays.asList("LocaleData=fr fr", "LocaleData=de_DE de-rDE")),
                 new HashSet<String>(lines.subList(5, lines.size())));
  }

  @Test
  public void androidPackageFallsBackToTheArgumentAndBadLocalesFail() throws Exception {
    // Rewrites the application with no namespace and no id, so the package line must fall back to
    // the com.fallback argument.
    write(appFile, "<application><loadBundle basename='Bundle'/></application>");
    File out = tmp.newFolder("out");
    TransformHelper.executeAndroidTransformation(appFile.getPath(), xsl, farsDir.getPath(), "com.fallback", out.getPath());
    assertEquals("package=com.fallback", settings(out).get(1));

    // An upper-case locale suffix, EN, must make the next run fail with that message. The run
    // reuses the same out folder.
    write(new File(appFile.getParentFile(), "Bundle_EN.xlf"), "<xliff/>");
    try {
      TransformHelper.executeAndroidTransformation(appFile.getPath(), xsl, farsDir.getPath(), "com.fallback", out.getPath());
      fail();
    } catch (Exception e) {
      assertEquals("Bad ADF mobile locale EN", e.getMessage());
    }
  }

  @Test
  public void iosSettingsRunGetsTheSettingsBundleFolder() throws Exception {
    File settingsDir = tmp.newFolder("Settings.bundle");
    TransformHelper.executeIosTransformation(appFile.getPath(), xsl, settingsDir.getPath(), farsDir.getPath());

    List<String> lines = settings(settingsDir);
    // toURI of an existing folder already ends in a slash, so the expected line ends in two
    // slashes.
    assertEquals("dir=" + settingsDir.toURI() + "/", lines.get(0));
    assertEquals("FAR_URL=" + new File(farsDir, "F1").toURI(), lines.get(4));
    // Exactly five lines: the iOS settings run is expected to write no LocaleData lines.
    assertEquals(5, lines.size());
  }

  @Test
  public void iosStringsRunGetsStringsAndXliffFolders() throws Exception {
    File stringsDir = tmp.newFolder("strings");
    File xlfDir = tmp.newFolder("xlf");
    TransformHelper.executeIosStringsTransformation(appFile.getPath(), xsl, stringsDir.getPath(), xlfDir.getPath(), farsDir.getPath());

    List<String> lines = settings(stringsDir);
    assertEquals("dir=" + stringsDir.toURI() + "/", lines.get(0));
    // The xliff line comes from the xlfDir argument here, not from the application's folder.
    assertEquals("xliff=" + xlfDir.toURI() + "/", lines.get(3));
    assertEquals("FAR_URL=" + new File(farsDir, "F1").toURI(), lines.get(4));
  }
}
