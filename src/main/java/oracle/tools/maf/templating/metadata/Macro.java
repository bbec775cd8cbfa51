/*
 * Holds one macro definition as a name and a value. The no-argument constructor leaves both fields
 * null, so the setters must fill them when that constructor is used.
 */
package oracle.tools.maf.templating.metadata;

public class Macro {
    private String macroName;
    private String macroValue;

    public Macro(String macroName, String macroValue) {
        this.macroName = macroName;
        this.macroValue = macroValue;
    }

    public Macro() {
    }

    public String getMacroName() {
        return macroName;
    }

    public void setMacroName(String macroName) {
        this.macroName = macroName;
    }

    public String getMacroValue() {
        return macroValue;
    }

    public void setMacroValue(String macroValue) {
        this.macroValue = macroValue;
    }
}
