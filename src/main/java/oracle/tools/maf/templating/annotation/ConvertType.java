package oracle.tools.maf.templating.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because ConvertedValueUtil reads this annotation through
 * reflection on the getter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ConvertType {
    /**
     * The destination type that you want your code to be converted to.  This is the FQN class name
     */
    public String toType();
}
