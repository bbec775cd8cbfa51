/*
 * Copies a list of named files from a source folder to a target folder, optionally renaming each
 * through an Ant glob mapping. call creates the target folder, then for each name resolves the
 * source path and maps the name. A file whose mapping yields nothing is skipped. A file already at
 * the target is replaced only when force is set, and each file copied is then made writable for
 * all users.
 */
package oracle.tools.maf.templating.operations;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.util.GlobPatternMapper;

public class CopyOperation extends AbstractOperation {

  private File targetFolderDir;
  private File sourceFolderDir;
  private String globFrom;
  private String globTo;
  private List<String> filenames;
  private boolean force;


  @Override
  public Object call() throws Exception {
    // The boolean from mkdirs is not checked; a folder that could not be made shows up as an
    // IOException from Files.copy.
    targetFolderDir.mkdirs();
    for (String fileName : getFileNames()) {
      Path srcPath =
        FileSystems.getDefault().getPath(sourceFolderDir.getAbsolutePath(), fileName);
      String mapFileName = mapFileName(fileName, globFrom, globTo);
      // A null name means the glob did not match, so this file is not copied.
      if (mapFileName != null) {
        // A failing file stops the copy, and the caller gets the IOException.
        Path targetPath =
          FileSystems.getDefault().getPath(targetFolderDir.getAbsolutePath(), mapFileName);
        if (Files.exists(targetPath)) {
          // existing files are only replaced when forced
          if (force) {
            Files.copy(srcPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            makeWritable(targetPath);
          }
        } else {
          Files.copy(srcPath, targetPath);
          makeWritable(targetPath);
        }
      }
    }

    return null;
  }

  /**
   * Returns the name unchanged when either glob is unset. Otherwise, from "*.txt" to "*.bak" maps
   * "a.txt" to "a.bak", while "a.java" does not match and gives null.
   */
  private static String mapFileName(String fileName, String globFrom, String globTo) {
    if (globFrom == null || globTo == null) {
      return fileName;
    }
    GlobPatternMapper mapper = new GlobPatternMapper();
    mapper.setFrom(globFrom);
    mapper.setTo(globTo);
    String[] mapped = mapper.mapFileName(fileName);

    return (mapped != null && mapped.length > 0) ? mapped[0] : null;

  }

  private static void makeWritable(Path targetPath) throws IOException {
    // setWritable(true, false) grants write permission to all users, not only the owner; its
    // boolean result is ignored.
    targetPath.toFile().setWritable(true, false);
  }


  public File getTargetFolderDir() {
    return targetFolderDir;
  }

  public void setTargetFolderDir(File targetFolderDir) {
    this.targetFolderDir = targetFolderDir;
  }

  public File getSourceFolderDir() {
    return sourceFolderDir;
  }

  public void setSourceFolderDir(File sourceFolderDir) {
    this.sourceFolderDir = sourceFolderDir;
  }

  public String getGlobFrom() {
    return globFrom;
  }

  public void setGlobFrom(String globFrom) {
    this.globFrom = globFrom;
  }

  public String getGlobTo() {
    return globTo;
  }

  public void setGlobTo(String globTo) {
    this.globTo = globTo;
  }

  public void setForce(boolean force) {
    this.force = force;
  }

  /**
   * Created empty on first use; callers fill the returned list with names relative to the source
   * folder.
   */
  public List<String> getFileNames() {
    if (filenames == null) {
      filenames = new ArrayList<String>();
    }
    return filenames;
  }
}
