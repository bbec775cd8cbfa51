/*
 * Plain bean for copying from a source folder to a target folder, with optional file names and a
 * glob from/to pair. None of its getters carry annotations, so ConvertedValueUtil.convert returns
 * their values unchanged, with no macro expansion or type conversion.
 */
package oracle.tools.maf.templating.metadata;

public class CopyDir {
    private String sourceFolder;
    private FileName[] fileName;
    private String targetFolder;

    private String globFrom;
    private String globTo;
    /**
     * Being a primitive, force defaults to false rather than null.
     */
    private boolean force;

    public String getSourceFolder() {
        return sourceFolder;
    }

    public void setSourceFolder(String sourceFolder) {
        this.sourceFolder = sourceFolder;
    }

    public FileName[] getFileName() {
        return fileName;
    }

    public void setFileName(FileName[] fileName) {
        this.fileName = fileName;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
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

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
