/*
 * An Ant task that checks templateFile is set and exists, loads it as a build template, and turns
 * the nested macro elements into a map. It then runs BuildTemplateGenOperation with the task's
 * project, so template macros override same-named task macros.
 */
package oracle.tools.maf.templating;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.tools.maf.templating.metadata.BuildTemplate;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Generate from metadata file.
 */
@SuppressWarnings("unused")
public class BuildTemplateTask extends Task {
  /**
   * Set by Ant through setTemplateFile; it must be non-null and exist before execute proceeds.
   */
  public File templateFile;
  /**
   * Created lazily by the first addBuildTemplateMacro call, so it stays null when no macros are
   * nested.
   */
  private List<BuildTemplateMacroType> macros;


  /**
   * IOException from loading is reported as a BuildException at this task's location. Runtime
   * failures from copies, templates and unzips propagate unchanged.
   */
  public void execute() throws org.apache.tools.ant.BuildException {
    try {
      // Checks run before loading, so a missing file fails with a specific message at this task's
      // location.
      validate();

      BuildTemplate buildTemplate =
        BuildTemplateGenOperation.loadBuildTemplateFromJson(templateFile);
      Map<String, String> templateMacros = toMacros(macros);
      BuildTemplateGenOperation op =
        new BuildTemplateGenOperation(buildTemplate, templateMacros, getProject());
      op.execute();
    } catch (IOException e) {
      throw new BuildException("Error loading build template", e, getLocation());
    }
  }

  private void validate() throws org.apache.tools.ant.BuildException  {
    if (templateFile == null) {
      throw new BuildException("Must set templateFile to path to the template source",
                               getLocation());
    }
    if (!templateFile.exists()) {
      throw new BuildException("templateFile must exist", getLocation());
    }
  }

  public File getTemplateFile() {
    return templateFile;
  }

  public void setTemplateFile(File templateFile) {
    this.templateFile = templateFile;
  }

  public void addBuildTemplateMacro(BuildTemplateMacroType macro) {
    if (macros == null) {
      macros = new ArrayList<BuildTemplateMacroType>();
    }
    macros.add(macro);
  }

  private Map<String, String> toMacros(List<BuildTemplateMacroType> macros) {
    Map<String, String> map = new HashMap<String, String>();
    if (macros != null) {
      for (BuildTemplateMacroType macro: macros) {
        // Entries with a null value are skipped. On a duplicate key, the later entry wins.
        if (macro.getValue() != null) {
          map.put(macro.getKey(), macro.getValue());
        }
      }
    }
    return map;
  }
}
