/*
 * Holds an RSA private key as modulus n and private exponent d, built either from the two numbers
 * directly or by decoding key bytes (given as an array or read fully from a stream) through
 * RsaPrivateKeyDecoder. Decoding keeps a copy of the input bytes, and getEncoded returns that
 * copy. A key built from numbers has no stored bytes, so getEncoded writes n followed by d as MPIs
 * on every call.
 */
package dorlato.jce.provider.rsa;

import dorlato.asn1.spki.RsaPrivateKeyDecoder;
import dorlato.util.BytesUtil;
import dorlato.util.MPIOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

public final class RSAPrivateKeyDorlato implements RSAPrivateKey {
  private static final long VERSION_UID = 1001;

  private byte[] encodedKey;
  private BigInteger modulus; // n
  private BigInteger privateExponent; // d

  /**
   * The numbers are stored as given and encodedKey stays null, so getEncoded takes the MPI path
   * for keys built this way.
   */
  public RSAPrivateKeyDorlato(BigInteger modulus, BigInteger privateExponent) {
    this.modulus = modulus;
    this.privateExponent = privateExponent;
  }

  public RSAPrivateKeyDorlato(byte[] keyBytes) {
    decodeKey(keyBytes);
  }

  public RSAPrivateKeyDorlato(InputStream keyIn) {
    byte[] keyBytes;

    try {
      // The whole stream is read before decoding starts; an IOException is rethrown as an
      // unchecked RuntimeException carrying its text.
      keyBytes = BytesUtil.readAll(keyIn);
    } catch (IOException e) {
      throw new RuntimeException("pkcs1 private-key load failed : "
          + e.toString());
    }

    decodeKey(keyBytes);
  }

  private void decodeKey(byte[] keyBytes) {
    RsaPrivateKeyDecoder decoder = new RsaPrivateKeyDecoder("rprvk");

    decoder.decode(keyBytes);

    // The decoder yields every field of the key structure, but only n and d are kept; the public
    // exponent, primes, prime exponents and coefficient are read into locals and then dropped.
    modulus = (BigInteger) decoder.getModulus().getValue();

    BigInteger pubExp = (BigInteger) decoder.getPublicExponent().getValue();

    privateExponent = (BigInteger) decoder.getPrivateExponent().getValue();

    BigInteger p = (BigInteger) decoder.getPrime1().getValue();
    BigInteger q = (BigInteger) decoder.getPrime2().getValue();
    BigInteger pe = (BigInteger) decoder.getExponent1().getValue();
    BigInteger qe = (BigInteger) decoder.getExponent2().getValue();
    BigInteger coe = (BigInteger) decoder.getCoefficient().getValue();

    if (coe == null) {

    }
    // Assigned last, so the bytes are kept only if every decoding step above returned normally;
    // the clone keeps later changes to the caller's array out of the stored encoding.
    encodedKey = keyBytes.clone();
  }

  /**
   * Returns this key's algorithm.
   */
  @Override
  public String getAlgorithm() {
    return "RSA";
  }

  /**
   * Returns the key bytes this key was decoded from, or else the modulus
   * and the private exponent written as MPIs.
   */
  @Override
  public byte[] getEncoded() {
    if (encodedKey != null) {
      return encodedKey;
    } else
      try {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        MPIOutputStream mos = new MPIOutputStream(bao);

        // n is written before d, so any reader of this encoding must take the MPIs in that order.
        mos.write(modulus);
        mos.write(privateExponent);
        mos.flush();
        mos.close();

        return bao.toByteArray();
      } catch (IOException e) {
        throw new RuntimeException("PANIC");
      }
  }

  /**
   * Returns Dorlato as the format used for this key's encoding.
   */
  @Override
  public String getFormat() {
    return "Dorlato";
  }

  /**
   * Returns this key's modulus n.
   */
  @Override
  public BigInteger getModulus() {
    return modulus;
  }

  /**
   * Returns this key's private exponent d.
   */
  @Override
  public BigInteger getPrivateExponent() {
    return privateExponent;
  }

}
