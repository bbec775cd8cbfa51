/*
 * Drives BuildTemplateTask through a real Ant project built from a generated build.xml, so
 * attributes, nested buildtemplatemacro elements and ${basedir} reach the task as Ant hands them
 * over. runAnt writes the template JSON and the build file into a temporary folder, then executes
 * the generate target. The tests check the files the task writes or the BuildException it raises.
 */
package oracle.tools.maf.templating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the task the way Ant runs it: from a build file, through taskdef.
 */
public class BuildTemplateTaskTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Creates the parent folders first, so nested paths such as src/readme.txt can be written into a
   * fresh folder.
   */
  private File write(String path, String text) throws Exception {
    File file = new File(tmp.getRoot(), path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), StandardCharsets.UTF_8);
  }

  /** Runs a build file whose task has the given attributes and template body. */
  private void runAnt(String taskAttributes, String templateBody) throws Exception {
    // With a null body no template.json is written, because the error cases never reach the
    // template.
    if (templateBody != null) {
      write("template.json", "var buildTemplate = {\n" + templateBody + "\n};\n");
    }
    // The nested macros set dir to the project folder, open to an @ for filter tokens, and
    // overwrite to the text true; skipped gets no value at all.
    File buildFile = write("build.xml", "<project name='t' default='generate' basedir='.'>"
        + "<taskdef name='buildtemplate' classname='oracle.tools.maf.templating.BuildTemplateTask'/>"
        + "<target name='generate'><buildtemplate " + taskAttributes + ">"
        + "<buildtemplatemacro key='dir' value='${basedir}'/><buildtemplatemacro key='open' value='@'/>"
        + "<buildtemplatemacro key='overwrite' value='true'/><buildtemplatemacro key='skipped'/>"
        + "</buildtemplate></target></project>");
    Project project = new Project();
    project.init();
    // Surefire's basedir system property would otherwise win over the build file's folder.
    project.setUserProperty("basedir", tmp.getRoot().getPath());
    ProjectHelper.configureProject(project, buildFile);
    project.executeTarget("generate");
  }

  @Test
  public void copiesFiltersExpandsTemplatesAndUnzips() throws Exception {
    // readme.txt and other.xml are both listed for copyDir, but only readme.txt matches the *.txt
    // glob. out/readme.bak is an older file that force must overwrite.
    write("src/readme.txt", "new readme");
    write("src/other.xml", "<other/>");
    write("out/readme.bak", "old readme");
    write("src/app.properties", "title=@TITLE@");
    // skip.txt carries a token too, but it isn't a .properties file, so the filtered copy must
    // leave it out.
    write("src/skip.txt", "@TITLE@");
    // In this Velocity template, $name and each item of $platforms are filled from the
    // per-template macros.
    write("templates/hello.vm", "Hello $name#foreach($p in $platforms) [$p]#end");
    File zip = new File(tmp.getRoot(), "in.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("a.txt"));
      out.write("from zip".getBytes(StandardCharsets.UTF_8));
      out.putNextEntry(new ZipEntry("b.xml"));
      out.write("<b/>".getBytes(StandardCharsets.UTF_8));
    }
    // The existing target is dated an hour after the zip entry, and overwrite true must still
    // replace it.
    File existing = write("unzipped/a.text", "newer than the entry");
    existing.setLastModified(System.currentTimeMillis() + 3600000L);

    // greeting is a macro of the template itself and is used inside later values, while dir and
    // open come from the build file.
    runAnt("templatefile='template.json'",
        "\"macros\": {\"macro\": [{\"macroName\": \"greeting\", \"macroValue\": \"Hello\"}]},"
        + "\"copies\": {\"copyDir\": [{\"sourceFolder\": \"${dir}/src\", \"targetFolder\": \"${dir}/out\","
        + "  \"globFrom\": \"*.txt\", \"globTo\": \"*.bak\", \"force\": true,"
        + "  \"fileName\": [{\"fileName\": \"readme.txt\"}, {\"fileName\": \"other.xml\"}]}],"
        + " \"copy\": [{\"toDir\": \"${dir}/filtered\", \"fileList\": [{\"dir\": \"${dir}/src\", \"includes\": [\"*.properties\"]}],"
        + "  \"mapper\": {\"type\": \"glob\", \"from\": \"*.properties\", \"to\": \"${greeting}-*.cfg\"},"
        + "  \"filterSet\": [{\"beginToken\": \"${open}\", \"endToken\": \"${open}\","
        + "    \"filter\": [{\"token\": \"TITLE\", \"value\": \"${greeting} ${dir}\"}]}]}]},"
        + "\"templates\": {\"generateFromTemplate\": [{\"templatePath\": \"${dir}/templates\", \"templateFileName\": \"hello.vm\","
        + "  \"targetFolder\": \"${dir}/gen\", \"targetFileName\": \"hello.txt\","
        + "  \"macros\": {\"macro\": [{\"macroName\": \"name\", \"macroValue\": \"${greeting}\"},"
        + "    {\"macroName\": \"platforms\", \"macroValue\": \"android,ios\"}]}}]},"
        + "\"unzips\": {\"expandZip\": [{\"zipSrc\": \"${dir}/in.zip\", \"zipDest\": \"${dir}/unzipped\","
        + "  \"patternSets\": [{\"includes\": [\"*.txt\"]}], \"globFrom\": \"*.txt\", \"globTo\": \"*.text\","
        + "  \"overwrite\": \"${overwrite}\"}]}");

    assertEquals("new readme", read("out/readme.bak"));
    assertFalse(new File(tmp.getRoot(), "out/other.xml").exists());
    // The mapper turns app.properties into Hello-app.cfg, and @TITLE@ becomes Hello followed by
    // the project folder's canonical path.
    assertEquals("title=Hello " + tmp.getRoot().getCanonicalPath(), read("filtered/Hello-app.cfg"));
    assertFalse(new File(tmp.getRoot(), "filtered/skip.txt").exists());
    // The platforms value android,ios is split at the comma into a list that #foreach walks.
    assertEquals("Hello Hello [android] [ios]", read("gen/hello.txt"));
    // Only *.txt entries are expanded, and they are renamed to *.text.
    assertEquals("from zip", read("unzipped/a.text"));
    assertFalse(new File(tmp.getRoot(), "unzipped/b.xml").exists());
  }

  @Test
  public void reportsMissingTemplateFilesAndUndefinedMacros() throws Exception {
    // Each pair holds the task attributes and the exact message expected: first no templatefile at
    // all, then one naming a file that doesn't exist.
    String[][] cases = { { "", "Must set templateFile to path to the template source" },
        { "templatefile='missing.json'", "templateFile must exist" } };
    for (String[] c : cases) {
      try {
        runAnt(c[0], null);
        fail(c[0]);
      } catch (BuildException e) {
        assertEquals(c[1], e.getMessage());
      }
    }
    // An undefined macro in a path fails during expansion, and the BuildException carries an
    // IllegalStateException as its cause.
    try {
      runAnt("templatefile='template.json'", "\"copies\": {\"copyDir\": [{\"sourceFolder\": \"${dir}\","
          + " \"targetFolder\": \"${nowhere}/out\", \"fileName\": []}]}");
      fail();
    } catch (BuildException e) {
      assertTrue(e.getCause() instanceof IllegalStateException);
      assertTrue(e.getMessage(), e.getCause().getMessage().endsWith("local macro nowhere"));
    }
    // A Velocity template that can't be found must fail with its file name in the message.
    try {
      runAnt("templatefile='template.json'", "\"templates\": {\"generateFromTemplate\": [{\"templatePath\": \"${dir}\","
          + " \"templateFileName\": \"missing.vm\", \"targetFolder\": \"${dir}\", \"targetFileName\": \"out.txt\"}]}");
      fail();
    } catch (BuildException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("missing.vm"));
    }
  }
}
