/*
 * Tests how CoreCordovaRegistryV21 merges the metadata JSON array with the runtime info JSON into
 * a list of RTCoreCordovaPlugin, and that initialize keeps only its first successful load. The
 * JSON constants and write are shared with the other tests in this package.
 */
package oracle.tools.maf.cordova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoreCordovaRegistryV21Test {

  /**
   * Three metadata entries. The camera entry uses the old id oepe.camera, and the barcode entry
   * has a name but no runtime counterpart.
   */
  static final String OEPE_JSON = "[{\"pluginId\":\"org.apache.cordova.device\",\"syntheticId\":\"maf-device\","
      + "\"enabledByDefault\":true,\"deviceDCMethods\":[\"getDeviceProperties\"]},"
      + "{\"pluginId\":\"oepe.camera\",\"syntheticId\":\"maf-camera\",\"enabledByDefault\":true},"
      + "{\"pluginId\":\"oracle.tools.maf.barcode\",\"syntheticId\":\"maf-barcode\",\"name\":\"Barcode\"}]";
  /**
   * Maps oepe.camera to org.apache.cordova.camera and lists three core plugins; file has no
   * metadata entry.
   */
  static final String RT_JSON = "{\"pluginIdMapping\":{\"oepe.camera\":\"org.apache.cordova.camera\"},"
      + "\"corePlugins\":[{\"pluginId\":\"org.apache.cordova.device\",\"name\":\"Device\",\"version\":\"0.2\"},"
      + "{\"pluginId\":\"org.apache.cordova.camera\",\"name\":\"Camera\"},"
      + "{\"pluginId\":\"org.apache.cordova.file\",\"name\":\"File\"}]}";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static File write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void mergesMetadataWithRuntimeInfo() throws Exception {
    File oepe = write(tmp.newFile("oepe.json"), OEPE_JSON);
    File rt = write(tmp.newFile("rt.json"), RT_JSON);
    RTCoreCordovaPlugins plugins = (RTCoreCordovaPlugins) new CoreCordovaRegistryV21().getPlugins(oepe, rt);

    List<RTCoreCordovaPlugin> list = plugins.getPlugins();
    // Four entries: the three runtime plugins in their order, then barcode from the metadata.
    assertEquals(4, list.size());
    // matched by equal id
    assertEquals("maf-device", list.get(0).getSyntheticId());
    assertTrue(list.get(0).isEnabledByDefault());
    assertArrayEquals(new String[] { "getDeviceProperties" }, list.get(0).getDeviceDCMethods());
    // The version comes from the runtime entry, while the synthetic id, the default flag and the
    // methods come from the metadata.
    assertEquals("0.2", list.get(0).getVersion());
    // matched through pluginIdMapping
    assertEquals("maf-camera", list.get(1).getSyntheticId());
    assertTrue(list.get(1).isEnabledByDefault());
    // no metadata entry
    assertNull(list.get(2).getSyntheticId());
    assertFalse(list.get(2).isEnabledByDefault());
    // oracle.tools.maf entries come after all runtime plugins
    assertEquals("maf-barcode", list.get(3).getSyntheticId());
    assertEquals("Barcode", list.get(3).getName());
  }

  @Test
  public void initializeKeepsTheFirstSuccessfulLoad() throws Exception {
    File oepe = write(tmp.newFile("oepe.json"), OEPE_JSON);
    File rt = write(tmp.newFile("rt.json"), RT_JSON);
    File missing = new File(tmp.getRoot(), "missing.json");
    CoreCordovaRegistryV21 registry = new CoreCordovaRegistryV21();

    // A missing metadata file makes getPlugins return null rather than throw.
    assertNull(registry.getPlugins(missing, rt));
    // This failed load leaves the registry empty, so the next call still loads. The third call's
    // empty plugin list must then be ignored.
    registry.initialize(missing, rt);
    registry.initialize(oepe, rt);
    registry.initialize(oepe, write(tmp.newFile("other.json"), "{\"corePlugins\":[]}"));

    List<String> ids = new ArrayList<String>();
    for (Iterator<?> it = registry.iterator(); it.hasNext();) {
      ids.add(((RTCoreCordovaPlugin) it.next()).getPluginId());
    }
    assertEquals(4, ids.size());
    assertEquals("org.apache.cordova.device", ids.get(0));
  }
}
