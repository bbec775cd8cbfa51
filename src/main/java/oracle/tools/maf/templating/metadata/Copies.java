/*
 * Groups the template's directory copies and single copy steps as two separate arrays, each null
 * until set.
 */
package oracle.tools.maf.templating.metadata;

public class Copies {
    private CopyDir[] copyDir;
    private Copy[] copy;

    public CopyDir[] getCopyDir() {
        return copyDir;
    }

    public void setCopyDir(CopyDir[] copyDir) {
        this.copyDir = copyDir;
    }

    public Copy[] getCopy() {
        return copy;
    }

    public void setCopy(Copy[] copy) {
        this.copy = copy;
    }
}
