/*
 * Encodes ASN.1 values and names to DER and reads them back, comparing the bytes with expected hex
 * and the decoded values with the values put in. The cases cover integers, booleans, octet
 * strings, object identifiers, times, SET OF ordering, BMP strings, bit strings, distinguished
 * names checked against the platform's X500Principal, and structures that must re-encode after a
 * setter changes a part. Each decode goes into fresh objects of the same shape as the encoder, as
 * the record helper shows by building the same sequence twice. Typed lists whose element type
 * cannot be instantiated must throw instead of decoding to an empty list.
 */
package dorlato.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1BmpString;
import dorlato.asn1.Asn1GeneralizedTime;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.Asn1SetOf;
import dorlato.asn1.BitString;
import dorlato.asn1.ObjectID;
import dorlato.asn1.OctetStringValue;
import dorlato.asn1.SequenceOf;
import dorlato.asn1.UtcTimeValue;
import dorlato.asn1.core.Asn1Boolean;
import dorlato.asn1.spki.SubjectPublicKeyInfo;
import dorlato.asn1.tbs.TbsCertificate;
import dorlato.util.HexUtil;
import dorlato.x509.AlgorithmIdentifier;
import dorlato.x509.DistinguishedName2;
import dorlato.x509.Name;
import dorlato.x509.Version;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

/**
 * DER encoding and decoding of ASN.1 values and of distinguished names.
 */
public class AsnDerTest {

    /**
     * Builds the same five-component sequence both for encoding and, with empty components, as the
     * template that decode fills; the order of the calls here is the order of the components in
     * the DER.
     */
    private static Asn1Sequence record(Asn1Integer i, Asn1Boolean b, OctetStringValue o, ObjectID id, UtcTimeValue t) {
        Asn1Sequence seq = new Asn1Sequence("record");
        seq.addComponent(i);
        seq.addComponent(b);
        seq.addComponent(o);
        seq.addComponent(id);
        seq.addComponent(t);
        return seq;
    }

    @Test
    public void valuesRoundTripThroughDer() {
        // The instant has no sub-second part, so it can come back unchanged from a UTCTime, which
        // holds whole seconds.
        Date when = new Date(1700000000000L);
        Asn1Boolean flag = new Asn1Boolean("flag");
        flag.setValue(Boolean.TRUE);
        // 200 bytes is more than 127, so the octet string needs a long-form length; the last byte
        // is set so that the decoded value shows the whole content was read.
        byte[] blob = new byte[200];
        blob[199] = 7;
        Asn1Sequence out = record(new Asn1Integer("n", BigInteger.valueOf(-129)), flag,
                new OctetStringValue("blob", blob), new ObjectID("alg", "1.2.840.113549.1.1.11"),
                new UtcTimeValue("at", when));
        // The expected total length 0xEC is 236: 4 bytes for the integer, 3 for the boolean, 203
        // for the octet string (tag, 0x81, 0xC8 and 200 content bytes), 11 for the object
        // identifier and 15 for the 13-character UTCTime.
        byte[] der = out.getEncoded();

        // long-form length of the whole and of the octet string, two's complement integer
        assertEquals("3081EC", HexUtil.toString(der).substring(0, 6).toUpperCase());
        // -129 needs two octets in two's complement, FF7F, because a single octet holds only -128
        // to 127.
        assertEquals("0202FF7F0101FF0481C8", HexUtil.toString(der).substring(6, 26).toUpperCase());

        Asn1Integer n = new Asn1Integer("n");
        Asn1Boolean b = new Asn1Boolean("flag");
        OctetStringValue o = new OctetStringValue("blob");
        ObjectID id = new ObjectID("alg");
        UtcTimeValue t = new UtcTimeValue("at");
        // Decode writes into the five objects passed to record, which the asserts then read.
        record(n, b, o, id, t).decode(der);
        assertEquals(BigInteger.valueOf(-129), n.getValue());
        assertEquals(Boolean.TRUE, b.getValue());
        assertArrayEquals(blob, (byte[]) o.getValue());
        assertEquals("1.2.840.113549.1.1.11", id.getValue());
        assertEquals(when, t.getValue());
    }

    @Test
    public void setOfSortsItsElementsAsUnsignedOctets() {
        // The elements are added high first; DER sorts SET OF elements by their encodings, and
        // 0x01 comes before 0x80 only when octets compare unsigned, since a signed 0x80 is
        // negative.
        Asn1SetOf set = new Asn1SetOf("set", OctetStringValue.class);
        set.addElement(new OctetStringValue("high", new byte[] {(byte) 0x80}));
        set.addElement(new OctetStringValue("low", new byte[] {0x01}));
        assertEquals("3106040101040180", HexUtil.toString(set.getEncoded()).toUpperCase());

        // a set made without an element type keeps what is added and reads its elements back
        Asn1SetOf untyped = new Asn1SetOf("set");
        untyped.addElement(new OctetStringValue("high", new byte[] {(byte) 0x80}));
        untyped.addElement(new OctetStringValue("low", new byte[] {0x01}));
        byte[] der = untyped.getEncoded();
        assertEquals("3106040101040180", HexUtil.toString(der).toUpperCase());
        // A set decoded without an element type must still yield both elements and re-encode to
        // the same bytes.
        Asn1SetOf back = new Asn1SetOf("set");
        back.decode(der);
        assertEquals(2, ((Vector) back.getValue()).size());
        assertArrayEquals(der, back.getEncoded());
    }

    @Test
    public void bmpStringsTakeTwoBytesACharacter() {
        byte[] der = new Asn1BmpString("title", "Book \uCC45").getEncoded();
        // The length 0x0C is 12 content bytes: six characters at two bytes each, with the last
        // character as CC45.
        assertEquals("1E0C0042006F006F006B0020CC45", HexUtil.toString(der).toUpperCase());
        Asn1BmpString back = new Asn1BmpString("title");
        back.decode(der);
        assertEquals("Book \uCC45", back.getValue());
    }

    @Test
    public void listsWhoseElementsCannotBeMadeFailInsteadOfComingBackEmpty() {
        // a SET OF UTCTime as CmsSigner builds it; UtcTimeValue has no no-argument constructor
        Asn1SetOf set = new Asn1SetOf("times", new UtcTimeValue("any"));
        set.addElement(new UtcTimeValue("at", new Date(1700000000000L)));
        byte[] der = set.getEncoded();
        // Decoding a SET OF must make a new element for each entry; the template here cannot be
        // made through a no-argument constructor, and the decoder must throw
        // IllegalArgumentException rather than return an empty list.
        try {
            new Asn1SetOf("times", new UtcTimeValue("any")).decode(der);
            fail("set of");
        } catch (IllegalArgumentException expected) {
        }
        // Changing the outer tag to 0x30 turns the same bytes into a SEQUENCE, so SequenceOf is
        // held to the same rule.
        der[0] = 0x30;
        try {
            new SequenceOf("times", new UtcTimeValue("any")).decode(der);
            fail("sequence of");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void bitsEncodeUpToTheirLastSetOne() {
        // Three clear bits encode with no content octets: tag 03, length 1 and an unused-bit count
        // of 0.
        assertEquals("030100", HexUtil.toString(BitString.encodeBits(new boolean[3])));
        boolean[] ninth = new boolean[9];
        ninth[8] = true;
        // With only bit 8 set, nine bits need two octets, 0x00 and 0x80, and the last seven bits
        // of the second octet are unused.
        assertEquals("0303070080", HexUtil.toString(BitString.encodeBits(ninth)));
    }

    @Test
    public void timesAreMadeFromTheirEncodings() throws Exception {
        Date when = new Date(1700000000000L);
        Asn1GeneralizedTime t = new Asn1GeneralizedTime("at");
        t.setDate(when);
        // Each time is rebuilt from its own encoding, and AnyType must pick the time type from the
        // tag it reads.
        assertEquals(when, new Asn1GeneralizedTime("at", t.getEncoded()).getValue());
        assertEquals(when, new AnyType("at", new UtcTimeValue("at", when).getEncoded()).resolveType().getValue());
        Date in2049 = new Date(2500000000000L);
        // A later instant must also come back as the same Date, so the two-digit UTCTime year is
        // placed in the right century.
        assertEquals(in2049, new AnyType("at", new UtcTimeValue("at", in2049).getEncoded()).resolveType().getValue());
    }

    @Test
    public void distinguishedNameEncodesAsTheJdkReadsIt() {
        DistinguishedName2 dn = new DistinguishedName2("subject");
        // The escaped comma stays inside the common name instead of starting a new attribute.
        dn.parseSubject("CN=Kim\\, Min,OU=Books,O=Example Press,L=Seoul,C=KR");
        byte[] der = dn.getName().getEncoded();

        // RFC 2253 output lists attributes in the reverse of their encoded order, so the encoder
        // wrote C, O, L, OU, CN and placed L after O, not in the order given in the subject
        // string.
        assertEquals("CN=Kim\\, Min,OU=Books,L=Seoul,O=Example Press,C=KR",
                new X500Principal(der).getName(X500Principal.RFC2253));
        // getCommonName returns the value without its escape.
        assertEquals("Kim, Min", dn.getCommonName());

        Name back = new Name("subject");
        back.decode(der);
        // Decoding into a plain Name must give back the same string and the same bytes, so nothing
        // is lost or reordered on the way back.
        assertEquals("CN=Kim\\, Min,OU=Books,L=Seoul,O=Example Press,C=KR", DistinguishedName2.toRfc2253(back));
        assertArrayEquals(der, back.getEncoded());

        // a subject without country and organization has only the parts it names
        DistinguishedName2 plain = new DistinguishedName2("subject");
        plain.parseSubject("CN=Reader,OU=Books");
        // Only CN and OU appear; no empty or default attributes are added for the parts left out.
        assertEquals("CN=Reader,OU=Books", new X500Principal(plain.getName().getEncoded()).getName(X500Principal.RFC2253));
    }

    @Test
    public void requestInfoIsEncodedAgainAfterASetter() throws Exception {
        // The same object is encoded, changed and encoded again, so a setter must drop any
        // encoding made earlier.
        TbsCertificate info = new TbsCertificate("info");
        Version version = new Version("version");
        version.setValue(BigInteger.ZERO);
        info.setVersion(version);
        DistinguishedName2 one = new DistinguishedName2("subject");
        one.parseSubject("CN=Reader One,O=Example Press,C=KR");
        info.setSubject(one.getName());
        AlgorithmIdentifier spki = new AlgorithmIdentifier("subjectPublicKeyInfo");
        // The public key info takes the encoded bytes of a generated key, so the key differs on
        // each run but the structure does not.
        spki.setEncoded(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        info.setSubjectPublicKeyInfo(spki);
        // a challenge password attribute with an empty value
        info.setAttributes(new AnyType("attributes", HexUtil.fromString("A011300F06092A864886F70D01090731020C00")));
        // first is kept to compare with a later encoding that carries the same subject again.
        byte[] first = info.getEncoded();

        DistinguishedName2 two = new DistinguishedName2("subject");
        two.parseSubject("CN=Reader Two,O=Example Press,C=KR");
        info.setSubject(two.getName());
        TbsCertificate back = new TbsCertificate("info");
        // The subject read back must be the second one, which shows the encoding was redone after
        // setSubject.
        back.decode(info.getEncoded());
        assertEquals("CN=Reader Two,O=Example Press,C=KR", DistinguishedName2.toRfc2253(back.getSubject()));
        // and after a decode
        back.setSubject(one.getName());
        // Setting the first subject on an object built by decode must give exactly the first
        // encoding, so a decoded object re-encodes its parts instead of keeping its input bytes.
        assertArrayEquals(first, back.getEncoded());

        // a public key info takes a new key after it was encoded once
        SubjectPublicKeyInfo key = new SubjectPublicKeyInfo("spki");
        key.setAlgorithm(new AnyType("algorithm", HexUtil.fromString("300D06092A864886F70D0101010500")));
        key.setSubjectPublicKey(new BitString("subjectPublicKey", new byte[] {1}));
        // This encoding is discarded; it only makes the object hold an encoding before the key
        // changes.
        key.getEncoded();
        key.setSubjectPublicKey(new BitString("subjectPublicKey", new byte[] {2}));
        SubjectPublicKeyInfo read = new SubjectPublicKeyInfo("spki");
        read.decode(key.getEncoded());
        // The key read back must be the second one, set after the first encoding.
        assertArrayEquals(new byte[] {2}, (byte[]) read.getSubjectPublicKey().getValue());
    }
}
