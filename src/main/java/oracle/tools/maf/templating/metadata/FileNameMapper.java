package oracle.tools.maf.templating.metadata;

import oracle.tools.maf.templating.annotation.SupportsMacro;

/**
 * The type is "merge" or "glob"; from and to allow macros.
 */
public class FileNameMapper {
    private String type;
    private String from;
    private String to;

    public String getType() {
        return type;
    }

    @SupportsMacro
    public String getFrom() {
        return from;
    }

    @SupportsMacro
    public String getTo() {
        return to;
    }
}
