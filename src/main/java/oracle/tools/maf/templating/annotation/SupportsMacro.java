/*
 * Marks a getter whose string value ConvertedValueUtil.convert macro-expands, replacing ${name}
 * tokens before any type conversion.
 */
package oracle.tools.maf.templating.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SupportsMacro {
}
