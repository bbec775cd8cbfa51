/*
 * Extracts the archive at src into dest through an Ant Expand task built fresh on each call,
 * applying any pattern sets and the file name mapper; the result is always null.
 */
package oracle.tools.maf.templating.operations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.taskdefs.Expand;
import org.apache.tools.ant.types.PatternSet;
import org.apache.tools.ant.util.FileNameMapper;

public class UnzipOperation extends AbstractOperation {

  private File src;
  private File dest;
  private List<PatternSet> patternSets;
  private FileNameMapper fileNameMapper;
  /**
   * Passed to Expand to decide whether files already in dest are replaced.
   */
  private boolean overwrite;



  @Override
  public Object call() throws Exception {
    Expand expand = new Expand ();
    expand.setSrc(src);
    expand.setDest(dest);
    expand.setOverwrite(overwrite);
    // The field is read directly, so a list never created through getPatternSets is skipped rather
    // than iterated.
    if(patternSets!=null){
      for (PatternSet patternSet : patternSets) {        
        expand.addPatternset(patternSet);
      }      
    }
    expand.add(fileNameMapper);

    expand.execute();
    return null;
  }


  public File getSrc() {
    return src;
  }

  public void setSrc(File src) {
    this.src = src;
  }

  public File getDest() {
    return dest;
  }

  public void setDest(File dest) {
    this.dest = dest;
  }

  public boolean isOverwrite() {
    return overwrite;
  }

  public void setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
  }

  /**
   * Created on first use with room for five entries; callers add pattern sets to the returned
   * list.
   */
  public List<PatternSet> getPatternSets() {
    if(patternSets==null){
      patternSets = new ArrayList<PatternSet>(5);
    }
    return patternSets;
  }

  public void setPatternSets(List<PatternSet> patternSets) {
    this.patternSets = patternSets;
  }

  public FileNameMapper getFileNameMapper() {
    return fileNameMapper;
  }

  public void setFileNameMapper(FileNameMapper fileNameMapper) {
    this.fileNameMapper = fileNameMapper;
  }
}
