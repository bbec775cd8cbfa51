/*
 * Builds an Ant FilterSet from a metadata FilterSet. The begin and end tokens and each filter's
 * token and value are read through the parent converter, so values on @SupportsMacro getters, such
 * as both Filter getters, are macro-expanded before Ant sees them.
 */
package oracle.tools.maf.templating.converter;

import oracle.tools.maf.templating.metadata.Filter;

import org.apache.commons.beanutils.converters.AbstractConverter;
import org.apache.tools.ant.types.FilterSet;

public class FilterSetConverter extends AbstractConverter {
    private ConvertedValueUtil parent;

    public FilterSetConverter(ConvertedValueUtil convertedValueUtil) {
        this.parent = convertedValueUtil;
    }

    @Override
    protected <T> T convertToType(Class<T> type, Object value) throws Throwable {
        FilterSet filterSet = new FilterSet();
        oracle.tools.maf.templating.metadata.FilterSet mafFs = (oracle.tools.maf.templating.metadata.FilterSet)value;

        filterSet.setBeginToken(parent.convert(mafFs, "beginToken"));
        filterSet.setEndToken(parent.convert(mafFs, "endToken"));

        // Filters are added in array order; the array itself comes from getFilter directly rather
        // than through the parent.
        for(Filter mafFilter : mafFs.getFilter()) {
            FilterSet.Filter antFilter = new FilterSet.Filter();
            antFilter.setToken(parent.convert(mafFilter, "token"));
            antFilter.setValue(parent.convert(mafFilter, "value"));
            filterSet.addFilter(antFilter);
        }
        return (T)filterSet;
    }

    @Override
    protected Class<?> getDefaultType() {
        return FilterSet.class;
    }
}
