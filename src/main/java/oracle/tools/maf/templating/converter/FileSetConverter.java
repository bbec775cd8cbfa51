/*
 * Builds an Ant FileSet from a metadata FileSet. The shared ResourceSetConverter logic copies the
 * include and exclude patterns, and then the base directory is read through the parent, so its
 * getter's annotations decide macro expansion and conversion.
 */
package oracle.tools.maf.templating.converter;

import java.io.File;

import org.apache.tools.ant.types.FileSet;

public class FileSetConverter extends ResourceSetConverter {
    private ConvertedValueUtil parent;

    public FileSetConverter(ConvertedValueUtil parent) {
        this.parent = parent;
    }

    @Override
    protected <T> T convertToType(Class<T> type, Object value) throws Throwable {
        FileSet fileSet = new FileSet();
        oracle.tools.maf.templating.metadata.FileSet fromFileSet = (oracle.tools.maf.templating.metadata.FileSet)value;
        fileSet = convertCommon(fromFileSet, fileSet);
        File dir = parent.convert(fromFileSet, "dir");
        fileSet.setDir(dir);

        return (T)fileSet;
    }

    @Override
    protected Class<?> getDefaultType() {
        return FileSet.class;
    }
}
