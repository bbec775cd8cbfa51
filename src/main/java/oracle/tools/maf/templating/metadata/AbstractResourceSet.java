package oracle.tools.maf.templating.metadata;

/**
 * Include and exclude patterns. Either array stays null when the template gives none.
 */
public abstract class AbstractResourceSet {
    private String[] includes;
    private String[] excludes;

    public String[] getIncludes() {
        return includes;
    }

    public String[] getExcludes() {
        return excludes;
    }
}
