/*
 * Tests how PluginsHelper resolves an application's plugin declarations and references into the
 * maf-plugins XML. Core references are looked up through OEPE_JSON and RT_JSON. External plugins
 * are resolved to local folders holding plugin.xml, with platform:/resource URIs mapped through a
 * project-name map. Problems come back as child Status entries keyed by element id with numeric
 * codes, and the written file is read back with loadPlugins.
 */
package oracle.tools.maf.cordova;

import static oracle.tools.maf.cordova.CoreCordovaRegistryV21Test.OEPE_JSON;
import static oracle.tools.maf.cordova.CoreCordovaRegistryV21Test.RT_JSON;
import static oracle.tools.maf.cordova.CoreCordovaRegistryV21Test.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.tools.maf.cordova.PluginsHelper.CordovaPluginDef;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginsHelperTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static InputStream stream(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

  /** A plugin folder holding plugin.xml, named by its URI. */
  private String pluginDir(String name) throws Exception {
    // Placed under proj/plugins, so platform:/resource/proj/plugins/<name> resolves when the
    // projects map has an entry for proj. The folder's file URI is returned for direct use.
    File dir = tmp.newFolder("proj", "plugins", name);
    write(new File(dir, "plugin.xml"), "<plugin/>");
    return dir.toURI().toString();
  }

  /**
   * supports is raw attribute text, such as supportsAndroid='true', or empty. A null uri leaves
   * out the localSource element.
   */
  private static String plugin(String id, String pluginId, String supports, String uri) {
    return "<cordova-plugin id='" + id + "' pluginId='" + pluginId + "' " + supports + ">"
        + (uri == null ? "" : "<localSource uri='" + uri + "'/>") + "</cordova-plugin>";
  }

  /**
   * Declarations go under plugins/cordova-plugins. References are split into core and external
   * lists under pluginReferences.
   */
  private static String application(String plugins, String coreRefs, String refs) {
    return "<application><plugins><cordova-plugins>" + plugins + "</cordova-plugins></plugins>"
        + "<pluginReferences><core-cordova-plugin-references>" + coreRefs + "</core-cordova-plugin-references>"
        + "<cordova-plugin-references>" + refs + "</cordova-plugin-references></pluginReferences></application>";
  }

  /**
   * Passes a null output file and the shared JSON constants.
   */
  private static Status resolve(String appXml, PluginsHelper.Platform platform, Map<String, String> projects) throws Exception {
    return PluginsHelper.transformPlugins(stream(appXml), stream(OEPE_JSON), stream(RT_JSON), null, projects, platform);
  }

  /**
   * Keyed by element id, so a later child with the same id replaces an earlier one in the map.
   */
  private static Map<String, Integer> codesById(Status status) {
    Map<String, Integer> codes = new HashMap<String, Integer>();
    for (Status child : status.getChildren()) {
      codes.put(child.getElementId(), child.getCode());
    }
    return codes;
  }

  @Test
  public void writesResolvedPluginsAndReadsThemBack() throws Exception {
    pluginDir("p1");
    // enabledAndroid has spaces around true and must still count as enabled. The unknown reference
    // inside featureArchive is expected to cause no status at all.
    String app = application(
        plugin("ext1", "com.ext", "supportsAndroid='true'", "platform:/resource/proj/plugins/p1")
            + "<description>Ext</description>",
        "<plugin-reference id='maf-device'/>",
        "<plugin-reference id='ext1' enabledAndroid=' true ' enabledIOS='false'/>")
        .replace("</application>", "<featureArchive><pluginReferences><cordova-plugin-references>"
            + "<plugin-reference id='unknown-in-far' enabledAndroid='true'/>"
            + "</cordova-plugin-references></pluginReferences></featureArchive></application>");
    File appFile = write(tmp.newFile("app.xml"), app);
    File out = new File(tmp.getRoot(), "maf-plugins.xml");
    // Maps the project name proj to its folder. The path attribute is then expected to hold the
    // plugin folder's file-system path.
    Map<String, String> projects = Collections.singletonMap("proj", new File(tmp.getRoot(), "proj").getPath());

    Status status = PluginsHelper.transformPlugins(appFile, write(tmp.newFile("oepe.json"), OEPE_JSON),
        write(tmp.newFile("rt.json"), RT_JSON), out, projects, PluginsHelper.Platform.Android);

    assertTrue(status.isOK());
    assertEquals(0, status.getChildren().length);
    String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    assertTrue(xml, xml.contains("path=\"" + new File(tmp.getRoot(), "proj/plugins/p1").getPath() + "\""));

    List<CordovaPluginInstance> plugins = PluginsHelper.loadPlugins(new FileInputStream(out));
    // Two plugins, external first: ext1, then the core maf-device.
    assertEquals(2, plugins.size());
    CordovaPluginInstance ext = plugins.get(0);
    assertEquals("ext1", ext.getId());
    assertEquals("com.ext", ext.getPluginId());
    assertFalse(ext.isCore());
    // Three platform entries: android first and enabled from ' true ', and the second disabled.
    assertEquals(3, ext.getPlatforms().size());
    assertEquals("android", ext.getPlatforms().get(0).getName());
    assertTrue(ext.getPlatforms().get(0).isEnabled());
    assertFalse(ext.getPlatforms().get(1).isEnabled());
    CordovaPluginInstance core = plugins.get(1);
    assertEquals("maf-device", core.getId());
    assertEquals("org.apache.cordova.device", core.getPluginId());
    // The core pluginId comes from the metadata's syntheticId match: maf-device gives
    // org.apache.cordova.device.
    assertTrue(core.isCore());
  }

  @Test
  public void featurePluginsAreWrittenWithEmptyPaths() throws Exception {
    // The application only declares ext1 and references nothing. Both references come from the
    // feature file.
    String app = application(plugin("ext1", "com.ext", "supportsIOS='true'", pluginDir("p1")), "", "");
    String feature = "<feature><pluginReferences><cordova-plugin-references>"
        + "<plugin-reference id='ext1' enabledIOS='true'/></cordova-plugin-references>"
        + "<core-cordova-plugin-references><plugin-reference id='maf-camera'/></core-cordova-plugin-references>"
        + "</pluginReferences></feature>";
    File out = new File(tmp.getRoot(), "feature-plugins.xml");

    Status status = PluginsHelper.transformFeaturePlugins(write(tmp.newFile("feature.xml"), feature),
        write(tmp.newFile("app.xml"), app), write(tmp.newFile("oepe.json"), OEPE_JSON),
        write(tmp.newFile("rt.json"), RT_JSON), out, new HashMap<String, String>(), PluginsHelper.Platform.iOS);

    assertTrue(status.isOK());
    String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    // Feature runs write an empty path instead of the resolved folder.
    assertTrue(xml, xml.contains("id=\"ext1\" pluginId=\"com.ext\" path=\"\""));
    // maf-camera resolves through pluginIdMapping: oepe.camera in the metadata becomes
    // org.apache.cordova.camera.
    assertTrue(xml, xml.contains("<core-cordova-plugin id=\"maf-camera\" pluginId=\"org.apache.cordova.camera\"/>"));
  }

  @Test
  public void reportsEachResolutionProblemWithItsCode() throws Exception {
    // Each declaration sets up one problem: a missing folder, a folder without plugin.xml, no
    // localSource, iOS-only support with an Android reference, a reference enabled only on iOS, an
    // unmapped project, an http URI, and a file URI with a host. The good plugin sets up none.
    String app = application(
        plugin("missing", "com.a", "supportsAndroid='true'", new File(tmp.getRoot(), "nowhere").toURI().toString())
            + plugin("noxml", "com.b", "supportsAndroid='true'", tmp.newFolder("empty").toURI().toString())
            + plugin("nopath", "com.c", "supportsAndroid='true'", null)
            + plugin("iosonly", "com.d", "supportsIOS='true'", pluginDir("d"))
            + plugin("offhere", "com.e", "supportsAndroid='true'", pluginDir("e"))
            + plugin("unmapped", "com.f", "", "platform:/resource/other/plugins/f")
            + plugin("http", "com.g", "", "http://example.com/g")
            + plugin("authority", "com.h", "", "file://host/h")
            + plugin("good", "com.i", "supportsAndroid='true'", pluginDir("i")),
        "<plugin-reference id='nocore'/>",
        "<plugin-reference id='nope' enabledAndroid='true'/>"
            + "<plugin-reference id='missing' enabledAndroid='true'/>"
            + "<plugin-reference id='noxml' enabledAndroid='true'/>"
            + "<plugin-reference id='nopath' enabledAndroid='true'/>"
            + "<plugin-reference id='iosonly' enabledAndroid='true'/>"
            + "<plugin-reference id='offhere' enabledIOS='true'/>"
            + "<plugin-reference id='good' enabledAndroid='true'/>");
    File out = new File(tmp.getRoot(), "maf-plugins.xml");

    Status status = PluginsHelper.transformPlugins(stream(app), stream(OEPE_JSON), stream(RT_JSON), out,
        new HashMap<String, String>(), PluginsHelper.Platform.Android);

    Map<String, Integer> codes = codesById(status);
    // Expected codes: 100 for an unknown core reference, 150 for an unknown reference or a
    // platform the plugin does not support, and 250 for an unusable source or a plugin not enabled
    // on this platform.
    assertEquals(Integer.valueOf(100), codes.get("nocore"));
    assertEquals(Integer.valueOf(150), codes.get("nope"));
    assertEquals(Integer.valueOf(250), codes.get("missing"));
    assertEquals(Integer.valueOf(250), codes.get("noxml"));
    assertEquals(Integer.valueOf(250), codes.get("nopath"));
    assertEquals(Integer.valueOf(150), codes.get("iosonly"));
    assertEquals(Integer.valueOf(250), codes.get("offhere"));
    // These three have no reference, yet each is still reported, so declarations are checked on
    // their own.
    assertTrue(codes.containsKey("unmapped"));
    assertTrue(codes.containsKey("http"));
    assertTrue(codes.containsKey("authority"));
    // Ten problems, one per id. The good plugin adds none, and one error makes the whole status an
    // error.
    assertEquals(10, status.getChildren().length);
    assertEquals(Status.ERROR, status.getSeverity());
    for (Status child : status.getChildren()) {
      if ("offhere".equals(child.getElementId())) {
        assertEquals(Status.WARNING, child.getSeverity());
      }
      if ("unmapped".equals(child.getElementId())) {
        assertTrue(child.getMessage(), child.getMessage().startsWith("Project name cannot be resolved"));
      }
      if ("http".equals(child.getElementId())) {
        assertTrue(child.getMessage(), child.getMessage().startsWith("Unsupported uri"));
      }
    }
    // the problems of other plugins keep no valid plugin out of the file
    String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    assertTrue(xml, xml.contains("id=\"good\""));
  }

  @Test
  public void reportsIndistinctSourcesForOnePluginId() throws Exception {
    // Four declarations share com.dup. dupA and dupB both support Android and get 150, dupD has no
    // source and gets 250, and dupC, iOS only, gets no status.
    String app = application(
        plugin("dupA", "com.dup", "supportsAndroid='true'", pluginDir("a"))
            + plugin("dupB", "com.dup", "supportsAndroid='true'", pluginDir("b"))
            + plugin("dupC", "com.dup", "supportsIOS='true'", pluginDir("c"))
            + plugin("dupD", "com.dup", "supportsAndroid='true'", null),
        "",
        "<plugin-reference id='dupA' enabledAndroid='true'/><plugin-reference id='dupB' enabledAndroid='true'/>"
            + "<plugin-reference id='dupC' enabledIOS='true'/><plugin-reference id='dupD' enabledAndroid='true'/>");

    // A null platform is passed here.
    Status status = resolve(app, null, new HashMap<String, String>());

    Map<String, Integer> codes = codesById(status);
    assertEquals(3, codes.size());
    assertEquals(Integer.valueOf(150), codes.get("dupA"));
    assertEquals(Integer.valueOf(150), codes.get("dupB"));
    assertEquals(Integer.valueOf(250), codes.get("dupD"));
  }

  @Test
  public void everyParsedCorePluginIsCore() {
    // isCore is false in the first entry and absent from the second, yet both must come back as
    // core. syntheticId is read into the public field.
    CordovaPluginDef[] defs = PluginsHelper.parseCorePluginsFile(
        new StringReader("[{\"pluginId\":\"a\",\"syntheticId\":\"x\",\"isCore\":false},{\"pluginId\":\"b\"}]"));
    assertEquals(2, defs.length);
    assertEquals("x", defs[0].syntheticId);
    assertTrue(defs[0].isCore && defs[1].isCore);
  }
}
