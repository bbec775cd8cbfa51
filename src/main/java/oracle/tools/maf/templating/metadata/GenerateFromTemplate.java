package oracle.tools.maf.templating.metadata;

/**
 * One Velocity template run: the template folder and file, the target folder and file, and the
 * macros put into the template's context.
 */
public class GenerateFromTemplate {
    private Macros macros;
    private String targetFolder;
    private String targetFileName;
    private String templatePath;
    private String templateFileName;

    public Macros getMacros() {
        return macros;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public String getTargetFileName() {
        return targetFileName;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }
}
