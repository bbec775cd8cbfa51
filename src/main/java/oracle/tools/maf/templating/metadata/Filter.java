package oracle.tools.maf.templating.metadata;

import oracle.tools.maf.templating.annotation.SupportsMacro;

/**
 * Both getters allow macros, so either side of a filter may use ${name}. The values stay Strings,
 * as FilterSetConverter reads them.
 */
public class Filter {
    private String token;
    private String value;

    @SupportsMacro
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @SupportsMacro
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
