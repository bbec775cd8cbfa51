/*
 * Resource set holding only inherited include and exclude patterns.
 */
package oracle.tools.maf.templating.metadata;

public class PatternSet extends AbstractResourceSet {
}
