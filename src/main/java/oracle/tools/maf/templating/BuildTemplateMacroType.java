/*
 * A key and value pair with a public no-argument constructor and setters, so it can be created
 * empty and filled one attribute at a time.
 */
package oracle.tools.maf.templating;

/**
 * The nested element &lt;buildtemplatemacro key=".." value=".."/&gt; of BuildTemplateTask.
 */
public class BuildTemplateMacroType {
  private String key;
  private String value;

  public BuildTemplateMacroType() {
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
