/*
 * Loads a build-template model from a JSON-like file and runs it in three stages: directory and
 * Ant-style copies, Velocity template generation, then zip expansion. The constructor merges the
 * template's own macros over the caller's into one map, which every stage uses to expand paths and
 * values through ConvertedValueUtil. Each stage builds one operation object per metadata entry,
 * sets its properties and calls it. Any exception is wrapped in a RuntimeException, which stops
 * the remaining entries and all later stages.
 */
package oracle.tools.maf.templating;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oracle.tools.maf.templating.converter.ConvertedValueUtil;
import oracle.tools.maf.templating.metadata.BuildTemplate;
import oracle.tools.maf.templating.metadata.Copies;
import oracle.tools.maf.templating.metadata.Copy;
import oracle.tools.maf.templating.metadata.CopyDir;
import oracle.tools.maf.templating.metadata.ExpandZip;
import oracle.tools.maf.templating.metadata.FileName;
import oracle.tools.maf.templating.metadata.FileSet;
import oracle.tools.maf.templating.metadata.FilterSet;
import oracle.tools.maf.templating.metadata.GenerateFromTemplate;
import oracle.tools.maf.templating.metadata.Macro;
import oracle.tools.maf.templating.metadata.Macros;
import oracle.tools.maf.templating.metadata.PatternSet;
import oracle.tools.maf.templating.metadata.Templates;
import oracle.tools.maf.templating.operations.AntCopyOperation;
import oracle.tools.maf.templating.operations.CopyOperation;
import oracle.tools.maf.templating.operations.UnzipOperation;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.util.FileNameMapper;
import org.apache.tools.ant.util.GlobPatternMapper;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Operation to generate output from a {@link BuildTemplate} model.
 */
public class BuildTemplateGenOperation {
  /**
   * The model being run. It is read by every stage and never replaced after construction.
   */
  private BuildTemplate buildTemplate;
  /**
   * The merged macro map: external macros overlaid by template macros. It is shared by
   * converterUtil and by every direct processMacros call.
   */
  private Map<String, String> macros;
  private ConvertedValueUtil converterUtil;
  /**
   * May be null; when it is, Ant copies run without a project being set on them.
   */
  private Project project;

  /**
   * Load {@link BuildTemplate} object from the given JSON file.
   * 
   * @param srcFile JSON source
   * @return The template.
   * @throws IOException If the content cannot be read.
   */
  public static BuildTemplate loadBuildTemplateFromJson(File srcFile) throws IOException {
    // The first line is read and discarded, and a '{' takes its place. The remaining lines are
    // concatenated with no separator, and everything from the last ';' onward is cut. Example:
    // lines X, "k":1}; give {"k":1}.
    Gson gson = new GsonBuilder().create();
    try (BufferedReader reader = new BufferedReader(new FileReader(srcFile))) {
      String line;
      //Skip expr line
      line = reader.readLine();

      StringWriter sw = new StringWriter();
      sw.append('{');
      while ((line = reader.readLine())!=null) {
        sw.write(line);
      }
      // Prints the buffer before the trailing characters are trimmed.
      System.out.println(sw.getBuffer());
      //Trim off trailing characters up to and including the last ';'
      StringBuffer buffer = sw.getBuffer();
      char lastChar;
      // If the content holds no ';', deletion runs past the start and charAt throws
      // StringIndexOutOfBoundsException.
      do {
        lastChar = buffer.charAt(buffer.length()-1);
        buffer = buffer.deleteCharAt(buffer.length()-1);
      } while (lastChar != ';');

      // deleteCharAt edits the StringWriter's own buffer in place, so getBuffer() here sees the
      // trimmed text.
      BuildTemplate buildTemplate =
        gson.fromJson(new StringReader(sw.getBuffer().toString()), BuildTemplate.class);
      // A null parse result becomes a RuntimeException, not an IOException, so the task's
      // IOException handler does not catch it.
      if (buildTemplate == null) {
        throw new RuntimeException("buildTemplate failed to load");
      }
      return buildTemplate;
    }
  }

  /**
   * @param buildTemplate
   * @param macros Not null may be empty.
   */
  public BuildTemplateGenOperation(BuildTemplate buildTemplate, Map<String, String> macros) {
    // A null project means setProject is skipped for every Ant copy.
    this(buildTemplate, macros, null);
  }
  
  /**
   * macros must not be null, because mergeMacros reads its size. converterUtil and every
   * processMacros call in this class use the merged map.
   */
  public BuildTemplateGenOperation(BuildTemplate buildTemplate, Map<String, String> macros, Project project) {
    this.buildTemplate = buildTemplate;
    // merge template macros with what was passed in
    this.macros = mergeMacros(buildTemplate, macros);
    this.converterUtil = new ConvertedValueUtil(this.macros);
    this.project = project;
  }
  
  /**
   * Templates macros override existing macros.
   * @param buildTemplate
   * @param externalMacros
   * @return New map instance. Not null.
   */
  private static Map<String, String> mergeMacros(BuildTemplate buildTemplate,
                                                 Map<String, String> externalMacros) {
    Map<String, String> templateMacros = createMacroMap(buildTemplate.getMacros());
    Map<String, String> mergedMacros =
      new HashMap<>(templateMacros.size() + externalMacros.size(), 0.75f);
    // External macros go in first and template macros second, so the template wins on a shared
    // key. Example: external out=a and template out=b give out=b.
    mergedMacros.putAll(externalMacros);
    mergedMacros.putAll(templateMacros);
    return mergedMacros;
  }

  /**
   * Perform template execution.
   * 1. Perform all file operations
   * 2. Perform all velocity templates
   * 3. Perform all unzips
   */
  public void execute() {
    // Each stage starts only after the previous one returned without throwing.
    performCopies();
    performTemplates();
    performUnzips();   
  }

  /**
   * Perform all the copy operations and filtersets
   */
  private void performCopies() {
    // Directory copies run before Ant-style copies. Both read the same Copies object.
    performCopyOperations();
    performAntCopyOperations();
  }

  private void performAntCopyOperations() {
    Copies copies = buildTemplate.getCopies();
    if (copies != null) {
      if (copies.getCopy() != null) {
        for (Copy currentCopy : copies.getCopy()) {

          AntCopyOperation copyOp = new AntCopyOperation();

          // Each property is converted by name. A null result leaves that setter uncalled, so
          // AntCopyOperation keeps its own default.
          File fromFile = converterUtil.convert(currentCopy, "fromFile");
          if (fromFile != null) {
            copyOp.setFromFile(fromFile);
          }

          File toDir = converterUtil.convert(currentCopy, "toDir");
          if (toDir != null) {
            copyOp.setToDir(toDir);
          }

          File toFile = converterUtil.convert(currentCopy, "toFile");
          if (toFile != null) {
            copyOp.setToFile(toFile);
          }
          
          // Only set when present, for the same reason as the null checks on the converted
          // properties.
          if (project != null) {
            copyOp.setProject(project);
          }

          // The mapper is converted from the copy's mapper property; a null result means no mapper
          // is set.
          FileNameMapper mapper = converterUtil.convert(currentCopy, "mapper");
          if (mapper != null) {
            copyOp.setMapper(mapper);
          }

          if (currentCopy.getFileList() != null) {
            for (FileSet fileSet : currentCopy.getFileList()) {

              // Each metadata FileSet is converted to an Ant FileSet. Conversions that return null
              // are skipped, not added.
              org.apache.tools.ant.types.FileSet fs =
                (org.apache.tools.ant.types.FileSet)converterUtil.convert(fileSet,
                                                                         org.apache.tools.ant.types.FileSet.class);
              if (fs != null) {
                copyOp.getFileSet().add(fs);
              }
            }
          }

          if (currentCopy.getFilterSet() != null) {
            for (FilterSet filterSet : currentCopy.getFilterSet()) {

              // The same conversion-and-skip rule applies to filter sets.
              org.apache.tools.ant.types.FilterSet fs =
                (org.apache.tools.ant.types.FilterSet)converterUtil.convert(filterSet,
                                                                           org.apache.tools.ant.types.FilterSet.class);

              if (fs != null) {
                copyOp.getFilterSet().add(fs);
              }
            }
          }

          // Unlike the converted properties, force and overwrite are always set from the copy.
          copyOp.setForce(currentCopy.isForce());
          copyOp.setOverwrite(currentCopy.isOverwrite());

          try {
            copyOp.call();
          } catch (Exception e) {
            throw new RuntimeException(e);
          } 
        } 

      }
    }
  }

  /**
   * Perform all the file copy operations
   */
  private void performCopyOperations() {
    Copies copies = buildTemplate.getCopies();
    if (copies != null) {
      if (copies.getCopyDir() != null) {
        for (CopyDir currentCopyDir : copies.getCopyDir()) {
          CopyOperation copyOp = new CopyOperation();

          // processMacros returns Object. A cast to String is assumed for folder values.
          String targetFolder =
            (String)ConvertedValueUtil.processMacros(currentCopyDir.getTargetFolder(), macros);
          File targetFolderDir = new File(targetFolder);
          copyOp.setTargetFolderDir(targetFolderDir);

          String sourceFolder =
            (String)ConvertedValueUtil.processMacros(currentCopyDir.getSourceFolder(), macros);
          File sourceFolderDir = new File(sourceFolder);
          copyOp.setSourceFolderDir(sourceFolderDir);

          // The glob patterns are passed as written, without macro expansion, unlike the folders.
          String globFrom = currentCopyDir.getGlobFrom();
          copyOp.setGlobFrom(globFrom);

          String globTo = currentCopyDir.getGlobTo();
          copyOp.setGlobTo(globTo);
         
          boolean force = currentCopyDir.isForce();
          copyOp.setForce(force);
          // getFileName() must not be null here, since it is iterated without the checks used for
          // other lists.
          for (FileName fileName : currentCopyDir.getFileName()) {
            copyOp.getFileNames().add(fileName.getFileName());
          }
          try {
            copyOp.call();
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
  }

  /**
   * Perform all the unzip operations.
   */
  private void performUnzips() {
    if ((buildTemplate.getUnzips() != null) &&
        (buildTemplate.getUnzips().getExpandZip() != null)) {
      for (ExpandZip currentExpandZip : buildTemplate.getUnzips().getExpandZip()) {
        UnzipOperation unzipOp = new UnzipOperation();

        String srcPath = (String)ConvertedValueUtil.processMacros(currentExpandZip.getZipSrc(), macros);
        unzipOp.setSrc(new File(srcPath));

        String destPath = (String)ConvertedValueUtil.processMacros(currentExpandZip.getZipDest(), macros);
        unzipOp.setDest(new File(destPath));

        // A null or blank overwrite text leaves the UnzipOperation's own overwrite setting
        // untouched.
        String overwriteText = currentExpandZip.getOverwrite();
        
        if (overwriteText !=  null && !overwriteText.trim().isEmpty()) {
          Object result = ConvertedValueUtil.processMacros(overwriteText, macros);
          // Expansion may yield a String or a Boolean. A String passes through Boolean.valueOf, so
          // only "true" in any case is true. For example, "yes" gives false.
          boolean overwrite = (result instanceof String)?Boolean.valueOf((String)result) : (Boolean)result;
          unzipOp.setOverwrite(overwrite);
        }

        if (currentExpandZip.getPatternSets() != null) {
          for (PatternSet patternSet : currentExpandZip.getPatternSets()) {
            // Each metadata pattern set becomes a separate Ant PatternSet, with includes and
            // excludes joined by commas.
            org.apache.tools.ant.types.PatternSet antPatternSet =
              new org.apache.tools.ant.types.PatternSet();
            if (patternSet.getIncludes() != null) {
              String includes = convertListToCommaList(patternSet.getIncludes());
              antPatternSet.setIncludes(includes);
            }
            if (patternSet.getExcludes() != null) {
              String excludes = convertListToCommaList(patternSet.getExcludes());
              antPatternSet.setExcludes(excludes);
            }
            unzipOp.getPatternSets().add(antPatternSet);
          }
        }

        // A mapper is only installed when both globs are present; one alone is ignored.
        if (currentExpandZip.getGlobFrom() != null && currentExpandZip.getGlobTo() != null) {
          GlobPatternMapper mapper = new GlobPatternMapper();
          mapper.setFrom(currentExpandZip.getGlobFrom());
          mapper.setTo(currentExpandZip.getGlobTo());
          unzipOp.setFileNameMapper(mapper);
        }

        try {
          unzipOp.call();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  /**
   * Convert String[] to a comma separated string
   * @param strings
   * @return String
   */
  private String convertListToCommaList(String[] strings) {
    // Joins with commas and drops the final comma. Example: {"a","b"} gives "a,b", and an empty
    // array gives "".
    StringBuilder builder = new StringBuilder();
    for (String string : strings) {
      builder.append(string);
      builder.append(",");
    }

    if (builder.length() > 0) {
      if (builder.charAt(builder.length() - 1) == ',') {
        builder.deleteCharAt(builder.length() - 1);
      }
    }

    return builder.toString();
  }


  /**
   * Perform all the velocity template operations.
   */
  private void performTemplates() {
    Templates templates = buildTemplate.getTemplates();
    if (templates != null) {
      if (templates.getGenerateFromTemplate() != null) {
        for (GenerateFromTemplate generateFromTemplate : templates.getGenerateFromTemplate()) {
          // Every template gets the same merged macro map for path expansion.
          doVelocityTemplate(macros, generateFromTemplate);
        }
      }
    }
  }

  /**
   * Perform a single velocity template operation.
   * @param localMacros
   * @param generateFromTemplate
   */
  private void doVelocityTemplate(Map<String, String> localMacros,
                                  GenerateFromTemplate generateFromTemplate) {
    // As with copies and unzips, a failing template aborts the remaining templates and every later
    // stage.
    try {
      // The template's own macros are not added to the merged map. They become Velocity context
      // variables whose values are expanded against localMacros.
      Map<String, String> templateMacrosMap = createMacroMap(generateFromTemplate.getMacros());

      String targetFolder =
        (String)ConvertedValueUtil.processMacros(generateFromTemplate.getTargetFolder(),
                                                 localMacros);
      File targetFolderDir = new File(targetFolder);
      String targetFileName =
        (String)ConvertedValueUtil.processMacros(generateFromTemplate.getTargetFileName(),
                                                 localMacros);
      File targetFile = new File(targetFolderDir, targetFileName);

      String templatePath =
        (String)ConvertedValueUtil.processMacros(generateFromTemplate.getTemplatePath(),
                                                 localMacros);
      // The template folder is made absolute, so a relative path resolves against the current
      // working directory.
      String templateAbsolutePath = new File(templatePath).getAbsolutePath();
      
      String templateFileName =
        (String)ConvertedValueUtil.processMacros(generateFromTemplate.getTemplateFileName(),
                                                 localMacros);

      // templateFileName is looked up relative to templateAbsolutePath by the engine's file
      // loader.
      loadAndExecuteVelocityTemplate(targetFile, templateAbsolutePath, templateFileName,
                                     localMacros, templateMacrosMap);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Execute a velocity template.
   * @param targetFile
   * @param templateAbsolutePath
   * @param templateFileName
   * @param localMacros
   * @param templateMacrosMap
   * @throws Exception
   */
  private void loadAndExecuteVelocityTemplate(File targetFile, String templateAbsolutePath,
                                              String templateFileName,
                                              Map<String, String> localMacros,
                                              Map<String, String> templateMacrosMap) throws Exception {


    BufferedWriter outputStream = null;
    // The caller's context class loader is saved and replaced by this class's loader for the
    // engine's lifetime. The finally block restores it even when loading or merging fails.
    Thread thread = Thread.currentThread();
    ClassLoader loader = thread.getContextClassLoader();
    thread.setContextClassLoader(this.getClass().getClassLoader());
    try {
      // A fresh engine is created per template, with the file resource loader rooted at the
      // template folder.
      VelocityEngine ve = new VelocityEngine();
      ve.setProperty("resource.loader", "file");
      ve.setProperty("file.resource.loader.path", templateAbsolutePath);
      ve.init();

      Template template = ve.getTemplate(templateFileName);

      // ensure parent folder exists
      targetFile.getParentFile().mkdirs();
      // ensure file exists
      targetFile.createNewFile();
      // A context value containing a comma becomes an ArrayList of its comma-split parts. Example:
      // "a,b" gives [a, b], while "a" stays a String. Trailing empty parts are dropped by split,
      // so "a," gives [a].
      VelocityContext context = new VelocityContext();
      for (Map.Entry<String, String> entry : templateMacrosMap.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        Object expandedMacro = (String)ConvertedValueUtil.processMacros(value, localMacros);

        if (((String)expandedMacro).indexOf(",") > -1) {
          expandedMacro = new ArrayList<String>(Arrays.asList(((String)expandedMacro).split(",")));
        }

        context.put(key, expandedMacro);
      }

      // FileWriter truncates the file created above before the merge writes into it.
      outputStream = new BufferedWriter(new FileWriter(targetFile));
      template.merge(context, outputStream);
    } finally {
      thread.setContextClassLoader(loader);
      // If merge throws, whatever was already written is still flushed and closed. The file is
      // closed even when the flush fails.
      if (outputStream != null) {
        try {
          outputStream.flush();
        } finally {
          outputStream.close();
        }
      }
    }
  }

  /**
   * A null Macros object or a null macro list gives an empty map. On a duplicate macro name, the
   * later entry wins.
   */
  private static Map<String, String> createMacroMap(Macros macros) {
    Map<String, String> macrosMap = new HashMap<String, String>();
    if (macros != null && macros.getMacro() != null) {
      for (Macro macro : macros.getMacro()) {
        String macroName = macro.getMacroName();
        String macroValue = macro.getMacroValue();
        macrosMap.put(macroName, macroValue);
      }
    }

    return macrosMap;
  }
}
