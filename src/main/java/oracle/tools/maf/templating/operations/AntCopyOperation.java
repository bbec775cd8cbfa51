/*
 * Runs an Ant Copy task from settings held in fields, which must be set through the setters before
 * call. Each call builds a fresh copy task and passes on only the non-null source, target and
 * mapper settings. It then adds every file set and filter set, attaches a console logger to the
 * supplied project or to a new one, and executes the task. The logger is removed in a finally
 * block, so it is detached whether the copy succeeds or throws. The result is always null.
 */
package oracle.tools.maf.templating.operations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.FilterSet;
import org.apache.tools.ant.util.FileNameMapper;

public class AntCopyOperation extends AbstractOperation {
  
  
  private File fromFile;
  private File toFile;
  private File toDir;
  private boolean overwrite;
  private boolean force;
  private FileNameMapper mapper;
  private List<FileSet> fileList;
  private List<FilterSet> filterSet;
  private Project project;

  @Override
  public Object call() throws Exception {
    MyCopy copy = new MyCopy();
    if (fromFile!=null) {
      copy.setFile(fromFile);
    }
    if (toFile!=null) {
      copy.setTofile(toFile);
    }
    if (toDir!=null) {
      copy.setTodir(toDir);
    }
    copy.setOverwrite(overwrite);
    copy.setForce(force);
    if (mapper!=null) {
      copy.add(mapper);
    }
    // getFileSet and getFilterSet create empty lists on first use, so an unset list adds nothing
    // instead of failing.
    for (FileSet fl : getFileSet()) {
      copy.addFileset(fl);
    }
    for (FilterSet fs : getFilterSet()) {
      // Filter sets go straight into the task's own list, reached through the public accessor on
      // MyCopy.
      copy.getFilterSets().add(fs);
    }

    DefaultLogger listener = new DefaultLogger();
    listener.setOutputPrintStream(System.out);
    listener.setErrorPrintStream(System.err);
    // The listener is added for this copy only and removed when it ends, so a supplied project
    // does not gather one per call.
    if (project!=null) {
      project.addBuildListener(listener);
      copy.setProject(project);
    } else {
      // Without a supplied project, a Project is made for this call only. The local name shadows
      // the field, which stays null.
      Project project = new Project();
      copy.setProject(project);
      project.addBuildListener(listener);
    }

    
    try {
      copy.execute();
    } finally {
      copy.getProject().removeBuildListener(listener);
    }
    
    return null;
  }

  public File getFromFile() {
    return fromFile;
  }

  public void setFromFile(File fromFile) {
    this.fromFile = fromFile;
  }

  public File getToFile() {
    return toFile;
  }

  public void setToFile(File toFile) {
    this.toFile = toFile;
  }

  public File getToDir() {
    return toDir;
  }

  public void setToDir(File toDir) {
    this.toDir = toDir;
  }

  public boolean isOverwrite() {
    return overwrite;
  }

  public void setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
  }

  public boolean isForce() {
    return force;
  }

  public void setForce(boolean force) {
    this.force = force;
  }

  public FileNameMapper getMapper() {
    return mapper;
  }

  public void setMapper(FileNameMapper mapper) {
    this.mapper = mapper;
  }

  public List<FileSet> getFileSet() {
    if (fileList==null) {
      fileList=new ArrayList<FileSet>();
    }
    return fileList;
  }

  public void setFileSet(List<FileSet> fileList) {
    this.fileList = fileList;
  }

  /**
   * There is no setter, so callers add filter sets to the list returned here.
   */
  public List<FilterSet> getFilterSet() {
    if (filterSet==null) {
      filterSet = new ArrayList<FilterSet>();
    }
    return filterSet;
  }

  public Project getProject() {
    return project;
  }

  public void setProject(Project project) {
    this.project = project;
  }
  
  /**
   * Overrides getFilterSets as public so that call can add FilterSet objects directly to the
   * task's list.
   */
  private static class MyCopy extends Copy {
    public Vector getFilterSets() {
      return super.getFilterSets();
    }
  }
}
