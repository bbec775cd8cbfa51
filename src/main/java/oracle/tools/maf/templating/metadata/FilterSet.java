package oracle.tools.maf.templating.metadata;

import oracle.tools.maf.templating.annotation.SupportsMacro;

/**
 * Both tokens allow macros. The filter array stays null when the template gives none.
 */
public class FilterSet {
    private String beginToken;
    private String endToken;
    private Filter[] filter;

    @SupportsMacro
    public String getBeginToken() {
        return beginToken;
    }

    @SupportsMacro
    public String getEndToken() {
        return endToken;
    }

    public Filter[] getFilter() {
        return filter;
    }
}
