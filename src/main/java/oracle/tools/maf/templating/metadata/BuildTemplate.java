/*
 * Root of a build template: a plain bean holding the macro definitions and the groups of copy,
 * unzip and template-generation steps. Every field starts null until its setter runs, and the
 * class does no checking or processing itself.
 */
package oracle.tools.maf.templating.metadata;

public class BuildTemplate {
    private Macros macros;

    private Copies copies;
    private Unzips unzips;
    private Templates templates;

    public Macros getMacros() {
        return macros;
    }

    public void setMacros(Macros macros) {
        this.macros = macros;
    }

    public Copies getCopies() {
        return copies;
    }

    public void setCopies(Copies copies) {
        this.copies = copies;
    }

    public Templates getTemplates() {
        return templates;
    }

    public void setTemplates(Templates templates) {
        this.templates = templates;
    }

    public Unzips getUnzips() {
        return unzips;
    }

    public void setUnzips(Unzips unzips) {
        this.unzips = unzips;
    }
}
