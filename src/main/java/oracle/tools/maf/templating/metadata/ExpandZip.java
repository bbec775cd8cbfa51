/*
 * Plain bean for expanding a zip archive: source and destination, pattern sets, a glob from/to
 * pair and an overwrite setting. Its getters carry no annotations, so ConvertedValueUtil.convert
 * hands their values back unchanged.
 */
package oracle.tools.maf.templating.metadata;

public class ExpandZip {
    private String zipSrc;
    private String zipDest;
    private PatternSet[] patternSets;
    private String globFrom;
    private String globTo;
    /**
     * Unlike Copy, overwrite is held as a String here, so it stays null when unset instead of
     * defaulting to false.
     */
    private String overwrite;

    public String getZipSrc() {
        return zipSrc;
    }

    public void setZipSrc(String zipSrc) {
        this.zipSrc = zipSrc;
    }

    public String getZipDest() {
        return zipDest;
    }

    public void setZipDest(String zipDest) {
        this.zipDest = zipDest;
    }

    public PatternSet[] getPatternSets() {
        return patternSets;
    }

    public void setPatternSets(PatternSet[] patternSets) {
        this.patternSets = patternSets;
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

    public String getOverwrite() {
        return overwrite;
    }

    public void setOverwrite(String overwrite) {
        this.overwrite = overwrite;
    }
}
