/*
 * Holds the template-generation steps as one array, which stays null until its setter is called.
 */
package oracle.tools.maf.templating.metadata;

public class Templates {
    private GenerateFromTemplate[] generateFromTemplate;

    public GenerateFromTemplate[] getGenerateFromTemplate() {
        return generateFromTemplate;
    }

    public void setGenerateFromTemplate(GenerateFromTemplate[] generateFromTemplate) {
        this.generateFromTemplate = generateFromTemplate;
    }
}
