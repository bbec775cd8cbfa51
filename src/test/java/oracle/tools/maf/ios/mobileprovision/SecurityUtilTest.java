/*
 * Checks that SecurityUtil.load reads a CMS-signed provisioning profile into a MobileProvision. It
 * also checks how MobileProvision reads the plist fields and matches a bundle id against the
 * profile's application identifier. The first test uses the signed resource described below. The
 * second builds the plist dictionary by hand to reach the edge cases: an identifier with no dot,
 * certificate bytes that don't decode, and an array holding a non-string.
 */
package oracle.tools.maf.ios.mobileprovision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

/**
 * example.mobileprovision was made with:
 * <pre>
 * openssl req -x509 -newkey rsa:2048 -nodes -keyout key.pem -out cert.pem -days 3650 \
 *   -subj "/CN=iPhone Developer: Test/O=Example Team"
 * # profile.plist: the plist whose values the test below checks, DeveloperCertificates holding
 * # &lt;data&gt; of: openssl x509 -in cert.pem -outform DER | base64 -w0
 * openssl cms -sign -nodetach -binary -outform DER -in profile.plist -signer cert.pem \
 *   -inkey key.pem -out example.mobileprovision
 * </pre>
 */
public class SecurityUtilTest {

  @Test
  public void loadsAProvisioningProfile() throws Exception {
    // The resource is turned into a File, so it must sit on disk as a file URI, not inside a jar.
    MobileProvision profile = SecurityUtil.load(new File(getClass().getResource("/ios/example.mobileprovision").toURI()));

    assertEquals("Example App", profile.getAppIdName());
    assertEquals("Example Profile", profile.getName());
    assertEquals("Example Team", profile.getTeamName());
    assertEquals("11111111-2222-3333-4444-555555555555", profile.getUuid());
    // Dates are formatted in UTC so the expected strings don't depend on the machine's time zone.
    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    iso.setTimeZone(TimeZone.getTimeZone("UTC"));
    assertEquals("2026-01-02T03:04:05Z", iso.format(profile.getCreationDate()));
    assertEquals("2027-01-02T03:04:05Z", iso.format(profile.getExpirationDate()));
    assertArrayEquals(new String[] { "ABCDE12345" }, profile.getApplicationIdentifierPrefix());
    assertArrayEquals(new String[] { "ABCDE12345" }, profile.getTeamIdentifier());
    Entitlements entitlements = profile.getEntitlements();
    assertEquals("ABCDE12345.com.example.*", entitlements.getApplicationIdentifier());
    assertEquals(Boolean.TRUE, entitlements.getGetTaskAllow());
    assertArrayEquals(new String[] { "ABCDE12345.*" }, entitlements.getKeyChainAccessGroups());

    // The DER bytes stored under DeveloperCertificates come back as X.509 certificates.
    Certificate[] certificates = profile.getDecodedDeveloperCerticates();
    assertEquals(1, certificates.length);
    assertTrue(((X509Certificate) certificates[0]).getSubjectX500Principal().getName().contains("CN=iPhone Developer: Test"));

    // checkDeployId returns null when the bundle id is allowed, as com.example.app is under
    // ABCDE12345.com.example.*, and a warning text when it isn't.
    assertNull(profile.checkDeployId("com.example.app"));
    assertTrue(profile.checkDeployId("org.other.app").startsWith("Warning: Your Deployment Bundle Id 'org.other.app'"));
  }

  @Test
  public void cannotVerifyWithoutAPrefixedIdentifierAndDropsUndecodableCertificates() {
    NSDictionary entitlements = new NSDictionary();
    // With no dot the identifier has no prefix, so checkDeployId reports that it can't verify
    // instead of reporting a mismatch.
    entitlements.put("application-identifier", "NODOT");
    NSDictionary dict = new NSDictionary();
    dict.put("Entitlements", entitlements);
    // Three bytes are not a certificate, so they are dropped, leaving an empty array rather than
    // an exception.
    dict.put("DeveloperCertificates", new NSArray(new NSData(new byte[] { 1, 2, 3 })));
    // A dictionary among the strings makes getTeamIdentifier return null for the whole array.
    dict.put("TeamIdentifier", new NSArray(new NSString("ABCDE12345"), new NSDictionary()));
    MobileProvision profile = new MobileProvision(dict);

    assertEquals("Warning: Can't verify your bundle deployment id", profile.checkDeployId("com.example.app"));
    assertEquals(0, profile.getDecodedDeveloperCerticates().length);
    assertNull(profile.getTeamIdentifier());

    // a wildcard profile takes any bundle id
    entitlements.put("application-identifier", "ABCDE12345.*");
    assertNull(new MobileProvision(dict).checkDeployId("com.example.app"));
  }
}
