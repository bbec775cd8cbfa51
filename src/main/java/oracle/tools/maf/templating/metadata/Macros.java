/*
 * Wraps the template's macro definitions as one array, null until set.
 */
package oracle.tools.maf.templating.metadata;

public class Macros {
    private Macro[] macro;

    public Macro[] getMacro() {
        return macro;
    }

    public void setMacro(Macro[] macro) {
        this.macro = macro;
    }
}
