package oracle.tools.maf.build.settings;

public class OracleLocale
{
    
    public static final String UNDERSCORE = "_";
    public static final String ORACLE_LOCALE_TOKEN_SEPARATOR = "_";
    
    /**
     * Two lowercase letters, optionally followed by an underscore and two uppercase letters. "en"
     * and "en_US" match; "en-US", "EN", "en_us" and "zh_Hant_TW" do not.
     */
    private static final String _ORACLE_LOCALE_REGEX = "^([a-z]{2}|([a-z]{2}_[A-Z]{2}))$";
    
    /**
     * Validates that the passed in locale is an Oracle Locale. The passed in locale is expected to be in language code format
     * or language code-country code format Since some locales have scripts and/or variants, this is rudimentary regEx check for now
     * Examples: en, zh, en_US, etc...
     * Note that the separator is underscore
     * @param oracleLocale
     * @return true if the locale matches the Oracle locale format
     */
    public static boolean isValidOracleLocale(String oracleLocale) {
        // matches() must cover the whole string. A null argument throws NullPointerException.
        return oracleLocale.matches(OracleLocale._ORACLE_LOCALE_REGEX);
    }

}
