/*
 * Holds the include and exclude copying shared by converters whose sources extend
 * AbstractResourceSet, such as FileSetConverter.
 */
package oracle.tools.maf.templating.converter;

import oracle.tools.maf.templating.metadata.AbstractResourceSet;

import org.apache.commons.beanutils.converters.AbstractConverter;
import org.apache.tools.ant.types.FileSet;

public abstract class ResourceSetConverter extends AbstractConverter {
    protected FileSet convertCommon(AbstractResourceSet from, FileSet to) {
        String[] includes = from.getIncludes();
        // A null array is skipped and leaves the FileSet's patterns as they were; non-null
        // patterns are appended and replace nothing.
        if(includes != null) {
            to.appendIncludes(includes);
        }

        String[] excludes = from.getExcludes();
        if(excludes != null) {
            to.appendExcludes(excludes);
        }
        return to;
    }

}
