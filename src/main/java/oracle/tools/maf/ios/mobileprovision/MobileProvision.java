/*
 * Reads a provisioning profile's plist dictionary into typed fields through the base class load
 * overrides: strings, dates, string arrays and the nested Entitlements dictionary. Developer
 * certificates are kept as base64 text and decoded to X.509 objects only on first request, and the
 * result is cached. checkDeployId compares a bundle id with the entitled application identifier
 * and returns a warning string, or null when they match.
 */
package oracle.tools.maf.ios.mobileprovision;

import com.dd.plist.NSDictionary;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import oracle.tools.maf.util.plist.AbstractPlistObject;

public class MobileProvision extends AbstractPlistObject {
    
    private String appIdName;
    private String name;
    private String teamName;
    private Date creationDate;
    private String uuid;
    private Date expirationDate;
    private String[] applicationIdentifierPrefix;
    private String[] developerCertificates;
    /**
     * Cache for getDecodedDeveloperCerticates. It is null until the first call and never null
     * afterwards; it is empty when there is no input or when any decode fails.
     */
    private Certificate[] decodedCertificates;
    private String[] teamIdentifier;
    private Entitlements entitlements;
    public MobileProvision(NSDictionary dict) {
        super(dict);
    }
    
    public String getAppIdName() {
        return appIdName;
    }    
    public String getName() {
        return name;
    }    
    public String getTeamName() {
        return teamName;
    }    
    public Date getCreationDate() {
        return creationDate;
    }    
    public String getUuid() {
        return uuid;
    }    
    public Date getExpirationDate() {
        return expirationDate;
    }    
    public String[] getApplicationIdentifierPrefix() {
        return applicationIdentifierPrefix;
    }    
    public String[] getDeveloperCertificates() {
        return developerCertificates;
    }    
   /**
    * Each string is base64-decoded and then parsed as one X.509 certificate, and the array keeps
    * the input order. A failure on any entry replaces the whole result with an empty array rather
    * than a partly filled one. Because the cache is then non-null, later calls do not retry the
    * decode.
    */
   public Certificate[] getDecodedDeveloperCerticates() {
        if (decodedCertificates==null) {
            if (developerCertificates!=null && developerCertificates.length>0) {
               decodedCertificates = new Certificate[developerCertificates.length];
               for (int i = 0; i < developerCertificates.length; i++) {
                    byte[] certificateBytes = DatatypeConverter.parseBase64Binary(developerCertificates[i]);
                    try {
                        // A new factory is obtained for each certificate. A CertificateException
                        // from getInstance is handled the same way as a parse failure.
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        X509Certificate mobileCertificate = (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(certificateBytes));
                        decodedCertificates[i] = mobileCertificate;
                    } catch (CertificateException e) {
                        e.printStackTrace();
                        decodedCertificates = new Certificate[0];
                        break;
                    }
                }
            } else {
               decodedCertificates = new Certificate[0];
            }
        }
        return decodedCertificates;
    }    
    public String[] getTeamIdentifier() {
        return teamIdentifier;
    }
    public Entitlements getEntitlements() {
        return entitlements;
    }
    @Override
    protected void loadArrays() {
        // Each key is assigned only when the loaded array is a String[] at runtime; otherwise its
        // field stays null.
        Object[] array = loadArray(dict, "ApplicationIdentifierPrefix");
        if (array instanceof String[]) {
            applicationIdentifierPrefix = (String[])array;
        }
        array = loadArray(dict, "DeveloperCertificates");
        if (array instanceof String[]) {
            developerCertificates = (String[])array;
        }
        array = loadArray(dict, "TeamIdentifier");
        if (array instanceof String[]) {
            teamIdentifier = (String[])array;
        }
    }
    @Override
    protected void loadDateValues() {
        Date date = loadDate(dict, "CreationDate");
        if (date != null) {
            creationDate = date;
        }
         date = loadDate(dict, "ExpirationDate");
        if (date != null) {
            expirationDate = date;
        }
    }
    @Override
    protected void loadStringValues() {
        String content = loadString(dict, "AppIDName");
        if (content!=null) {
            appIdName = content;
        }
        content = loadString(dict, "Name");
        if (content!=null) {
            name = content;
        }
        content = loadString(dict, "TeamName");
        if (content!=null) {
            teamName = content;
        }
        content = loadString(dict, "UUID");
        if (content!=null) {
            uuid = content;
        }
    }
    @Override
    protected void loadNestedDicts() {
        // The local dict shadows the inherited field, so this.dict is the profile's dictionary and
        // dict is the nested Entitlements one.
        NSDictionary dict = loadDict(this.dict, "Entitlements");
        if (dict != null) {
            entitlements = new Entitlements(dict);
        }
    }
    
    /**
     * The identifier must be non-empty and contain a dot that is not its last character, and the
     * bundle id must be non-empty; otherwise the can't-verify warning is returned. With the
     * identifier "ABCDE.com.example.*", the text after the first dot, "com.example.*", is compiled
     * as a regex. So "com.example.app" matches, because each dot matches any character and ".*"
     * takes the rest.
     */
    public String checkDeployId(String deployBundleId) {
        String applicationIdentifier = entitlements.getApplicationIdentifier();
        // application identifier has the form prefix.bundleid
        if (applicationIdentifier!=null && !applicationIdentifier.isEmpty() && applicationIdentifier.indexOf(".")>=0 && applicationIdentifier.indexOf(".")!=applicationIdentifier.length()-1 && deployBundleId != null && !deployBundleId.isEmpty()) {
            // try and match deployBundleId with regex of application identifier string
            String matchExpression = applicationIdentifier.substring(applicationIdentifier.indexOf(".")+1); // skip the prefix
            // A lone "*" (a wildcard profile) matches every bundle id. Other text after the prefix
            // that is not a valid regex throws PatternSyntaxException out of this method.
            Pattern pattern = Pattern.compile("*".equals(matchExpression) ? ".*" : matchExpression);
            Matcher matcher = pattern.matcher(deployBundleId);
            // matches() requires the whole bundle id to fit the expression, not just a part of it.
            // The warning shows the expression without its prefix.
            if (!matcher.matches()) {
                return String.format("Warning: Your Deployment Bundle Id '%s' doesn't appear to match the entitled application identifier '%s' in you Mobile Provision.", deployBundleId, matchExpression);
            }
        } else {
           return "Warning: Can't verify your bundle deployment id";
        }
        // null means nothing was wrong
        return null;
    }
}
