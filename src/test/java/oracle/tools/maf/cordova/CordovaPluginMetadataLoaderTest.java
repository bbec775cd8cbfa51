/*
 * Tests CordovaPluginMetadataLoader.load on one plugin.xml. The file is read from its folder, from
 * the file itself and from a zip, under the Cordova or the PhoneGap namespace. A plugin without an
 * id, and a URI that is not local, must both give null.
 */
package oracle.tools.maf.cordova;

import static oracle.tools.maf.cordova.CoreCordovaRegistryV21Test.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CordovaPluginMetadataLoaderTest {

  private static final String CORDOVA_NS = "http://apache.org/cordova/ns/plugins/1.0";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * A null id leaves the id attribute out. The document has three platform elements, the last
   * without a name, and two config-file blocks, of which only the AndroidManifest one should yield
   * permissions.
   */
  private static String pluginXml(String namespace, String id) {
    return "<plugin xmlns='" + namespace + "' xmlns:android='http://schemas.android.com/apk/res/android'"
        + (id == null ? "" : " id='" + id + "'") + " version='1.2.0'>"
        + "<name>Sample</name><description>A sample plugin</description>"
        + "<platform name='android'><config-file target='AndroidManifest.xml' parent='/*'>"
        + "<uses-permission android:name='android.permission.CAMERA'/></config-file>"
        + "<config-file target='res/xml/config.xml'><uses-permission android:name='ignored'/></config-file>"
        + "</platform><platform name='ios'/><platform/></plugin>";
  }

  /**
   * Two platforms are expected, so the nameless platform is dropped. Only the camera permission is
   * expected, so the uses-permission under res/xml/config.xml is ignored.
   */
  private static void assertSample(CordovaPlugin plugin) {
    assertEquals("com.example.sample", plugin.getPluginId());
    assertEquals("1.2.0", plugin.getVersion());
    assertEquals("Sample", plugin.getName());
    assertEquals("A sample plugin", plugin.getDescription());
    assertEquals(2, plugin.getPlatforms().size());
    assertEquals("android", plugin.getPlatforms().get(0).getName());
    assertEquals(Arrays.asList("android.permission.CAMERA"), plugin.getPlatforms().get(0).getPermissionNames());
    assertEquals("ios", plugin.getPlatforms().get(1).getName());
    assertTrue(plugin.getPlatforms().get(1).getPermissionNames().isEmpty());
  }

  @Test
  public void loadsFromFolderFileAndZip() throws Exception {
    File xml = write(new File(tmp.getRoot(), "sample/plugin.xml"), pluginXml(CORDOVA_NS, "com.example.sample"));
    File zip = new File(tmp.getRoot(), "sample.zip");
    // The entry sits in a sample subfolder, not at the zip root, so the loader must find
    // plugin.xml below the root.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("sample/plugin.xml"));
      out.write(pluginXml(CORDOVA_NS, "com.example.sample").getBytes(StandardCharsets.UTF_8));
    }
    CordovaPluginMetadataLoader loader = new CordovaPluginMetadataLoader();

    assertSample(loader.load(xml.getParentFile().toURI()));
    assertSample(loader.load(xml.toURI()));
    assertSample(loader.load(zip.toURI()));
  }

  @Test
  public void readsThePhoneGapNamespaceAndRejectsUnusableInput() throws Exception {
    CordovaPluginMetadataLoader loader = new CordovaPluginMetadataLoader();
    File phoneGap = write(new File(tmp.getRoot(), "pg/plugin.xml"),
        pluginXml("http://www.phonegap.com/ns/plugins/1.0", "com.example.sample"));
    File noId = write(new File(tmp.getRoot(), "noid/plugin.xml"), pluginXml(CORDOVA_NS, null));

    assertSample(loader.load(phoneGap.toURI()));
    // No id attribute means no plugin.
    assertNull(loader.load(noId.toURI()));
    // An http URI is not read; load returns null.
    assertNull(loader.load(new URI("http://example.com/plugin.xml")));
  }
}
