/*
 * Holds an RSA private key reduced to its modulus and private exponent, normally parsed from a DER
 * PKCS#8 PrivateKeyInfo whose inner octets are a PKCS#1 RSAPrivateKey. Parsing also scans the
 * optional attribute set for one attribute OID and keeps that attribute's bit string for
 * getAttributeValue. The parsed input array is kept as the encoding and returned by getEncoded.
 * Keys built from components have no encoding or attribute value, so those getters return null.
 */
package dorlato.jce.provider.rsa;

import dorlato.asn1.AnyType;
import dorlato.asn1.BitString;
import dorlato.asn1.spki.RsaPrivateKeyDecoder;
import dorlato.asn1.tbs.AttributeSetDecoder;
import dorlato.asn1.pkcs.pkcs8.PrivateKeyInfo;
import dorlato.x509.Asn1Attribute;

import dorlato.util.BytesUtil;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.util.Vector;

/**
 *
 * Represents a RSA private key as defined by PKCS8/PKCS1.
 *
 */

public final class Pkcs8RsaPrivateKey
    implements RSAPrivateKey {

        private static final long fileVersion = 1001;

        /**
         * This is the array passed to parse, not a copy, so later changes by the caller show
         * through getEncoded.
         */
        private byte[] encoded;

        /**
         * Bit string taken from the first attribute with the matching OID; null when no such
         * attribute exists.
         */
        private byte[] attributeValue;

        private BigInteger modulus;

        private BigInteger privateExponent;


// ===============================================================
//   Public Methods

        /**
         * Loads a private key from IO stream.
         *
         * @param in the target input stream
         */
        public Pkcs8RsaPrivateKey(InputStream in) {
            byte[] pkcs8 = null;
            try{
                // An IOException from reading the stream is rethrown unchecked, with e.toString()
                // in the message.
                pkcs8 = BytesUtil.readAll(in);
            } catch (IOException e) {
                throw new RuntimeException("pkcs1 private-key load failed : " + e.toString());
            }
            parse(pkcs8);
        }
        
        /**
         * Constructs a RSA private key from its modulus and private exponent.
         *
         * @param modulus the modulus
         * @param privateExponent the private exponent
         */
        public Pkcs8RsaPrivateKey(BigInteger modulus, BigInteger privateExponent) {
            // Only the two values are stored; encoded and attributeValue stay null.
            this.modulus = modulus;
            this.privateExponent = privateExponent;
        }

        /**
             * Constructs a RSA private key from byte array.
             *
             * @param privateKey The byte array represents a private key
             */
        public Pkcs8RsaPrivateKey(byte[] privateKey) {
            parse(privateKey);
        }


// ===============================================================
//   Private Methods

        /**
         * Parse the private key.
         *
         * @param privateKey The byte array represents the private key.
         */
        private void parse(byte[] privateKey) {
            // Decodes in two passes: first the PKCS#8 wrapper, then its privateKey octets as a
            // PKCS#1 RSAPrivateKey.
            PrivateKeyInfo pkinfo = new PrivateKeyInfo("prvkeyInfo");
            pkinfo.decode(privateKey);
            byte[] pkcs1 = (byte[])pkinfo.getPrivateKey().getValue();

            RsaPrivateKeyDecoder rdec = new RsaPrivateKeyDecoder("rprvk");
            rdec.decode(pkcs1);
            modulus = (BigInteger)rdec.getModulus().getValue();
            // Every component is read, but only modulus and privateExponent are kept in fields;
            // the rest are locals that are dropped when parse returns.
            BigInteger publicExponent = (BigInteger)rdec.getPublicExponent().getValue();
            privateExponent = (BigInteger)rdec.getPrivateExponent().getValue();
            BigInteger p = (BigInteger)rdec.getPrime1().getValue();
            BigInteger q = (BigInteger)rdec.getPrime2().getValue();
            BigInteger dp = (BigInteger)rdec.getExponent1().getValue();
            BigInteger dq = (BigInteger)rdec.getExponent2().getValue();
            BigInteger basicKey = (BigInteger)rdec.getCoefficient().getValue(); // coefficient
            if(basicKey == null){
            }

            byte[] attr = (byte[])pkinfo.getAttributes().getValue();
            if (attr != null) {
                    // The attribute bytes are copied before the tag change, so the array returned
                    // by getValue is not altered.
                    byte[] attrTemp = new byte[attr.length];
                    System.arraycopy(attr, 0, attrTemp, 0, attr.length);
                    // re-tag the attribute set as a SEQUENCE so it can be decoded
                    attrTemp[0] = (byte) 0x30;
                    AttributeSetDecoder attributeSetDecoder = new AttributeSetDecoder("attrs");
                    attributeSetDecoder.decode(attrTemp);
                    Vector attributes = (Vector) attributeSetDecoder.getValue();
                    // Each attribute's type is read as an OID string and only its first value is
                    // examined. The loop stops at the first attribute with the wanted OID, so any
                    // later duplicate is ignored.
                    for (int i=0;i<attributes.size();i++) {
                        Asn1Attribute attribute = (Asn1Attribute) attributes.elementAt(i);
                        String oid = (String)attribute.getType().getValue();

                        Vector ele = (Vector)attribute.getValues().getValue();
                        Object first = ele.elementAt(0);

                        if (oid.equals("1.2.410.200004.10.1.1.3")) {
                            AnyType any = (AnyType) first;
                            BitString bs = new BitString("r");
                            // The first value is an AnyType whose raw bytes are decoded as a BIT
                            // STRING; that string's value becomes attributeValue.
                            bs.decode((byte[])any.getValue());
                            attributeValue = (byte[])bs.getValue();
                            break;
                        }
                    }
            }

            this.encoded = privateKey;
        }


// ===============================================================
//   java.security.interfaces.RSAPrivateKey Implementation

        /**
             * Returns the bit string value of the attribute with OID
             * 1.2.410.200004.10.1.1.3, or null if the key has none.
             */
        public byte[] getAttributeValue() {
                return attributeValue;
        }
        
        /**
         * @see java.security.Key#getAlgorithm()
         */
        @Override
        public String getAlgorithm() {
            return "RSA";
        }

        /**
         * @see java.security.Key#getEncoded()
         */
        @Override
        public byte[] getEncoded() {
            // Returns the stored array itself, or null for keys built from modulus and exponent.
            return encoded;
        }

        /**
         * @see java.security.Key#getFormat()
         */
        @Override
        public String getFormat() {
            return "PKCS8";
        }

        /**
         * @see java.security.interfaces.RSAKey#getModulus()
         */
        @Override
        public java.math.BigInteger getModulus() {
            return modulus;
        }

        /**
         * @see java.security.interfaces.RSAPrivateKey#getPrivateExponent()
         */
        @Override
        public java.math.BigInteger getPrivateExponent() {
            return privateExponent;
        }

}
