/*
 * Turns a metadata FileNameMapper into an Ant FileNameMapper for ConvertedValueUtil, which
 * registers it for the Ant mapper type. It reads the to, from and type properties back through the
 * parent, so any macro or type annotations on those getters apply first, and then picks the Ant
 * class by type.
 */
package oracle.tools.maf.templating.converter;

import oracle.tools.maf.templating.metadata.FileNameMapper;

import org.apache.commons.beanutils.converters.AbstractConverter;
import org.apache.tools.ant.util.GlobPatternMapper;
import org.apache.tools.ant.util.MergingMapper;

public class FileNameMapperConverter extends AbstractConverter {
    private ConvertedValueUtil parent;

    public FileNameMapperConverter(ConvertedValueUtil parent) {
        this.parent = parent;
    }

    @Override
    protected <T> T convertToType(Class<T> type, Object value) throws Throwable {
        FileNameMapper mafObj = (FileNameMapper)value;
        String to = parent.convert(mafObj, "to");
        String from = parent.convert(mafObj, "from");
        String mergeType = parent.convert(mafObj, "type");
        org.apache.tools.ant.util.FileNameMapper o = null;

        // Only "merge" and "glob" build a mapper, and merge uses only the to value; any other type
        // leaves o null, so null is returned.
        switch (mergeType) {
        case "merge":
            o = new MergingMapper(to);
            break;
        case "glob":
            o = new GlobPatternMapper();
            o.setFrom(from);
            o.setTo(to);
            break;
        }
        return (T)o;
    }

    @Override
    protected Class<?> getDefaultType() {
        return org.apache.tools.ant.util.FileNameMapper.class;
    }
}
