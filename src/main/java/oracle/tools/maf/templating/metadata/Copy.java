/*
 * Describes one copy step: a source file, a target file or directory, overwrite and force flags,
 * an optional file-name mapper, file sets and filter sets. Getters carrying @SupportsMacro and
 * @ConvertType tell ConvertedValueUtil.convert to expand ${name} macros in the string and then
 * turn it into the named type.
 */
package oracle.tools.maf.templating.metadata;

import oracle.tools.maf.templating.annotation.ConvertType;
import oracle.tools.maf.templating.annotation.SupportsMacro;

public class Copy {
    private String fromFile;
    private String toFile;
    private String toDir;
    private boolean overwrite;
    private boolean force;
    private FileNameMapper mapper;
    private FileSet[] fileList;
    private FilterSet[] filterSet;


    /**
     * With both annotations, a value such as "${out}/a.txt" is first expanded from the macro map
     * and then converted to a java.io.File; a null value returns null and skips both steps.
     */
    @ConvertType(toType="java.io.File")
    @SupportsMacro
    public String getFromFile() {
        return fromFile;
    }

    public void setFromFile(String fromFile) {
        this.fromFile = fromFile;
    }

    @ConvertType(toType="java.io.File")
    @SupportsMacro
    public String getToFile() {
        return toFile;
    }

    public void setToFile(String toFile) {
        this.toFile = toFile;
    }

    @ConvertType(toType="java.io.File")
    @SupportsMacro
    public String getToDir() {
        return toDir;
    }

    public void setToDir(String toDir) {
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

    @ConvertType(toType="org.apache.tools.ant.util.FileNameMapper")
    public FileNameMapper getMapper() {
        return mapper;
    }

    public void setMapper(FileNameMapper mapper) {
        this.mapper = mapper;
    }

    public FileSet[] getFileList() {
        return fileList;
    }

    public void setFileList(FileSet[] fileList) {
        this.fileList = fileList;
    }

    public FilterSet[] getFilterSet() {
        return filterSet;
    }

    public void setFilterSet(FilterSet[] filterSet) {
        this.filterSet = filterSet;
    }
}
