/*
 * Loads a .mobileprovision file by reading it through a CMS signed-data stream. The stream's
 * content is buffered fully in memory, parsed with PropertyListParser as a property list and
 * wrapped in a MobileProvision.
 */
package oracle.tools.maf.ios.mobileprovision;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import oracle.security.crypto.cms.CMSSignedDataInputStream;

public class SecurityUtil {
    public static final String IOS_MOBILE_PROVISIONS = "ios.mobile.provisions";
    public static final String OEPE_ANDROID_KEY_STORE_PREFERENCE_KS_PASSWORD = "keyStorePassword";
    public static final String OEPE_ANDROID_KEY_STORE_PREFERENCE_FILE_LOCATION = "keyStoreLocation";
    public static final String OEPE_ANDROID_KEY_STORE_PREFERENCE_ROOT_PATH = "oracle/eclipse/tools/oepe/maf/android/keystores";
    public static final String OMSS_INSTALL_DIR = "oracle.oepe.omss.install.dir";

    public static MobileProvision load(File mobileProvisionFile) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        CMSSignedDataInputStream is = null;
        try {
            is = new CMSSignedDataInputStream(new FileInputStream(mobileProvisionFile));
            byte[] buffer = new byte[8192];  
            int numread = 0;
            // Copies in 8192-byte chunks until read returns 0 or -1. Parsing starts only after the
            // whole stream is buffered.
            while ((numread = is.read(buffer, 0, buffer.length)) > 0)  
                os.write(buffer, 0, numread);  

            // The cast throws ClassCastException if the root of the property list is not a
            // dictionary.
            NSDictionary dict = (NSDictionary)PropertyListParser.parse(os.toByteArray());
            return new MobileProvision(dict);
        } finally {
            // Close failures are swallowed, so they cannot replace the returned value or an
            // exception thrown from the try block.
            try {
                if (is != null) is.close();
            } catch (Exception ex) { };
        }
    }
}
