package oracle.tools.maf.templating.metadata;

import oracle.tools.maf.templating.annotation.ConvertType;
import oracle.tools.maf.templating.annotation.SupportsMacro;

/**
 * The dir is macro-expanded and then turned into java.io.File.
 */
public class FileSet extends AbstractResourceSet {
    private String dir;

    @ConvertType(toType="java.io.File")
    @SupportsMacro
    public String getDir() {
        return dir;
    }
}
