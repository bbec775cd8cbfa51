package oracle.tools.maf.templating.metadata;

/**
 * One file name of a copyDir, relative to its source folder.
 */
public class FileName {
    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
