/*
 * Stand-in for the maker's own CMS class of this name, which is not served. It reads a DER CMS
 * SignedData stream and serves its signed content, handing the parsing on to BouncyCastle. It
 * verifies no signature.
 */
package oracle.security.crypto.cms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

public class CMSSignedDataInputStream extends FilterInputStream {

  public CMSSignedDataInputStream(InputStream in) throws IOException {
    super(signedContent(in));
  }

  private static InputStream signedContent(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      new CMSSignedData(in).getSignedContent().write(content);
      return new ByteArrayInputStream(content.toByteArray());
    } catch (CMSException e) {
      throw new IOException(e);
    } finally {
      in.close();
    }
  }
}
