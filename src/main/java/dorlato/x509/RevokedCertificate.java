/*
 * A SEQUENCE OF revoked-certificate entries whose encoding, once computed or preset through
 * setEncoded, is returned unchanged by every later getEncoded.
 */
package dorlato.x509;

import dorlato.asn1.SequenceOf;

public class RevokedCertificate extends SequenceOf {
  public RevokedCertificate(String name) {
    super(name, new RevokeCertificateType("RevokeCertificate"));
  }

  byte[] encoded = null;

  public void setEncoded(byte[] enc) {
    this.encoded = enc;
  }

  @Override
  public byte[] getEncoded() {
    if (encoded != null) {
      return encoded;
    } else {
      encoded = super.getEncoded();
      return encoded;
    }
  }
}
