/*
 * Holds the template's zip expansion steps as one array, null until set.
 */
package oracle.tools.maf.templating.metadata;

public class Unzips {
    private ExpandZip[] expandZip;

    public ExpandZip[] getExpandZip() {
        return expandZip;
    }

    public void setExpandZip(ExpandZip[] expandZip) {
        this.expandZip = expandZip;
    }
}
