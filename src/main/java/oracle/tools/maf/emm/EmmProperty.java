package oracle.tools.maf.emm;

/**
 * Encapsulates an EMM property required to populate the Managed App Configuration screen.
 */
public class EmmProperty {

    /**
     * Constructor.
     *
     * @param name The ID and display value of the EMM property.
     * @param type The property data type. i.e. boolean, integer, string, etc..
     */
    public EmmProperty(final String name,
                       final String type) {
        _NAME = name;
        // Lower-casing makes restrictionType lower case whatever case application.xml uses. type
        // must not be null.
        _TYPE = type.toLowerCase();
    }


    public String getName() {
        return _NAME;
    }

    public String getType() {
        return _TYPE;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(final String description) {
        // Null is ignored, so the description stays "" and getDescription never returns null.
        if (null != description)
            this._description = description;
    }


    private final String _NAME;
    private final String _TYPE;
    private String _description = "";
}
