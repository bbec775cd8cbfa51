package oracle.tools.maf.templating.converter;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import oracle.tools.maf.templating.annotation.ConvertType;
import oracle.tools.maf.templating.annotation.SupportsMacro;

import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.FilterSet;
import org.apache.tools.ant.util.FileNameMapper;

/**
 * Simple wrapper to help simplify things
 */
public class ConvertedValueUtil extends ConvertUtilsBean {

    private Map<String, String> macros;

    /**
     * Each converter gets this instance so it can convert its own nested properties with the same
     * macros.
     */
    public ConvertedValueUtil(Map<String, String> macros) {
        this.macros = macros;
        // Install some more converters for the things that we do
        register(new FileNameMapperConverter(this), FileNameMapper.class);
        register(new FileSetConverter(this), FileSet.class);
        register(new FilterSetConverter(this), FilterSet.class);
    }

    /* Performs a conversion on the indicated property.
     * It will do any macro expansion and then go through the converter toolkit to
     * get the appropriate AntLib object to pass to the task.
     */
    public <T> T convert(Object o, String propName) {
        // Returned as-is when a reflective call fails after the stack trace is printed, so the
        // caller may get null or an unconverted value.
        Object retval = null;
        try {
            PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(o, propName);
            Method getter = PropertyUtils.getReadMethod(pd);
            SupportsMacro supportsMacro = getter.getAnnotation(SupportsMacro.class);

            Object fromVal = PropertyUtils.getSimpleProperty(o, propName);
            // A null property skips both macro expansion and type conversion.
            if(fromVal == null)
                return null;
            retval = fromVal;
            if(supportsMacro != null) {
                // Expansion runs before type conversion, so the converter sees the expanded
                // string.
                retval = processMacros(fromVal.toString(), macros);
            }
            ConvertType convtype = getter.getAnnotation(ConvertType.class);
            if(convtype != null) {
                String toClass = convtype.toType();
                if(toClass != null) {
                    Class<?> clazz = Class.forName(toClass);
                    // Uses the converter registered for the target class, for example
                    // FileNameMapperConverter for Ant's FileNameMapper.
                    retval = convert(retval, clazz);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return (T)retval;
    }

    /**
     * Uses the map given to the constructor.
     */
    protected Object processMacros(String fromVal) {
        return processMacros(fromVal, macros);
    }

    /**
     * Every occurrence of a macro is replaced at once. For example, with root=/tmp,
     * "${root}/a/${root}" becomes "/tmp/a//tmp". A name missing from the map throws
     * IllegalStateException.
     */
    public static Object processMacros(String valueContainingMacros, Map<String, String> macros) {
        String retVal = valueContainingMacros;
        // A $${ token marks the macros as global; the doubled $ is collapsed into a single one
        boolean globalMacros = false;
        int i = retVal.indexOf("$${");
        // Once "$${" is present, every "$$" in the string collapses to "$", not only the one
        // before the brace. The global flag only changes the error message.
        if(i > -1) {
            retVal = retVal.replace("$$", "$");
            globalMacros = true;
        }

        int pos = 0;
        while(pos > -1 && pos < retVal.length()) {
            pos = retVal.indexOf("${", pos);
            if(pos > -1) {
                // Grab the start
                pos +=2; // skip past that
                int endPos = retVal.indexOf("}", pos);
                // An unclosed "${" or an empty "${}" is left in place and the scan moves past it.
                if(endPos > pos) {
                    // Go get the macro name
                    String macroName = retVal.substring(pos, endPos);

                    String macroVal = macros.get(macroName);
                    if(macroVal == null)
                        throw new IllegalStateException("Could not find macro expansion for " + (globalMacros?"global":"local")+ " macro " + macroName);
                    else
                        retVal = retVal.replace("${" + macroName + "}", macroVal);
                }
            }
        }

        return retVal;
    }
}
