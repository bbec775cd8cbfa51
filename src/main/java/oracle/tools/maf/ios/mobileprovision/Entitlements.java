/*
 * Holds the entitlements of an iOS provisioning profile, read from a plist dictionary through
 * overrides of the AbstractPlistObject load methods. Each override copies one key into its field
 * and leaves the field null when the key is absent.
 */
package oracle.tools.maf.ios.mobileprovision;

import com.dd.plist.NSDictionary;

import oracle.tools.maf.util.plist.AbstractPlistObject;

public class Entitlements extends AbstractPlistObject {
    public Entitlements(NSDictionary dict) {
        super(dict);
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }
    public Boolean getGetTaskAllow() {
        return getTaskAllow;
    }
    public String[] getKeyChainAccessGroups() {
        return keyChainAccessGroups;
    }

    private String applicationIdentifier;
    private Boolean getTaskAllow;
    private String[] keyChainAccessGroups;
    @Override
    protected void loadStringValues() {
        String content = loadString(dict, "application-identifier");
        if (content!=null) {
            applicationIdentifier = content;
        }
    }

    @Override
    protected void loadBooleanValues() {
        Boolean content = loadBoolean(dict, "get-task-allow");
        if (content!=null) {
            getTaskAllow = content;
        }
    }

    @Override
    protected void loadArrays() {
        Object[] array = loadArray(dict, "keychain-access-groups");
        // The field is set only when the loaded array's runtime type is String[]. An array of any
        // other element type leaves it null.
        if (array instanceof String[]) {
            keyChainAccessGroups = (String[])array;
        }
    }
}
