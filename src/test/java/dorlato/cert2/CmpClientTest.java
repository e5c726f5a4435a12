/*
 * Builds CMP PKIMessages with CmpClient and decodes them again with the PKIMessage, header and
 * body types to check what each field holds. The first test runs a one-shot CA on a loopback
 * socket to see how sendAndReceive frames the request and strips the framing from the answer. The
 * second recomputes the password-based MAC over header and body and compares it with the message's
 * protection. The third swaps the client's streams for in-memory ones to read back the nonces, and
 * the last checks the DER of an authInfo sender name.
 */
package dorlato.cert2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import dorlato.asn1.AnyType;
import dorlato.asn1.IA5String;
import dorlato.asn1.OctetStringValue;
import dorlato.cmp.CertRepBuilder;
import dorlato.cmp.CertRequestBody;
import dorlato.cmp.GenMessageBody;
import dorlato.cmp.GeneralInfoEntry;
import dorlato.cmp.PKIMessage;
import dorlato.cmp.ProtectedPart;
import dorlato.pki.KeytoolFixture;
import dorlato.security.cert.X509CertInfo;
import dorlato.x509.GeneralName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * CMP messages built by CmpClient and read back with the cmp types.
 */
public class CmpClientTest {

    /**
     * Decodes DER into a fresh top-level PKIMessage so its header, body and protection can be
     * read.
     */
    private static PKIMessage parse(byte[] der) {
        PKIMessage m = new PKIMessage("pkiMessage");
        m.decode(der);
        return m;
    }

    @Test
    public void generalMessageIsFramedSentAndTheAnswerRead() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final byte[][] received = new byte[1][];
        // The fake CA reads one frame: a 4-byte big-endian length, then that many bytes, which the
        // test later splits into a leading type byte and the request. Its answer frame gives
        // answer.length + 1 as the length, because the count includes the zero type byte written
        // before the two-byte empty SEQUENCE.
        Thread ca = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    int len = in.readInt();
                    byte[] frame = new byte[len];
                    in.readFully(frame);
                    received[0] = frame;
                    byte[] answer = {0x30, 0x00};
                    OutputStream out = s.getOutputStream();
                    out.write(new byte[] {0, 0, 0, (byte) (answer.length + 1), 0});
                    out.write(answer);
                    out.flush();
                    s.close();
                } catch (Exception e) {
                }
            }
        };
        ca.start();

        // The number passed to the constructor becomes the body's tag number, checked below as 21.
        CmpClient client = new CmpClient(21);
        byte[] value = new OctetStringValue("v", "ca-certs".getBytes()).getEncoded();
        client.addGeneralInfo("1.3.6.1.5.5.7.4.1", value);
        // A null value still adds an entry, and that entry decodes with an infoValue holding null.
        client.addGeneralInfo("1.3.6.1.5.5.7.4.4", null);
        byte[] request = client.toBytes();
        // sendAndReceive returns only the answer's DER, without the length and type byte. The join
        // then waits up to five seconds for the CA thread to store the frame before the assertions
        // read it.
        byte[] answer = client.sendAndReceive("127.0.0.1", server.getLocalPort(), request);
        ca.join(5000);
        server.close();

        assertArrayEquals(new byte[] {0x30, 0x00}, answer);
        assertEquals(0, received[0][0]);
        // Everything after the type byte is the request exactly as toBytes produced it.
        assertArrayEquals(request, Arrays.copyOfRange(received[0], 1, received[0].length));

        PKIMessage m = parse(request);
        assertEquals(BigInteger.ZERO, m.getHeader().getProtocolVersion().getValue());
        // With no sender set, the header's sender holds a single space.
        assertArrayEquals(" ".getBytes(), (byte[]) m.getHeader().getSender().getValue());
        assertEquals(21, m.getBody().getTagNumber());
        GenMessageBody genm = new GenMessageBody("genm");
        // The body content is kept as raw DER in an AnyType, so it is decoded a second time as a
        // genm body.
        genm.decode((byte[]) ((AnyType) m.getBody().getContent()).getValue());
        Vector entries = (Vector) genm.getValue();
        assertEquals(2, entries.size());
        GeneralInfoEntry first = (GeneralInfoEntry) entries.elementAt(0);
        assertEquals("1.3.6.1.5.5.7.4.1", first.getInfoType().getValue());
        assertArrayEquals(value, (byte[]) first.getInfoValue().getValue());
        assertEquals(null, ((GeneralInfoEntry) entries.elementAt(1)).getInfoValue().getValue());
    }

    @Test
    public void revocationRequestCarriesTheSerialAndAPasswordMac() throws Exception {
        KeytoolFixture f = KeytoolFixture.get();
        byte[] secret = "one-time-code".getBytes();
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        // A client built with a shared secret protects its message with a password-based MAC;
        // setPbmSecret supplies the salt and an iteration count of 3.
        CmpClient client = new CmpClient(11, null, secret);
        client.setPbmSecret(salt, 3);
        client.setRecipientCert(new X509CertInfo(f.certDer));
        client.setMessageTime(new Date(1700000000000L));
        byte[] der = client.toBytes();

        PKIMessage m = parse(der);
        assertEquals(11, m.getBody().getTagNumber());
        assertArrayEquals("REVOKE".getBytes(), (byte[]) m.getHeader().getSender().getValue());
        CertRequestBody rr = new CertRequestBody("rr");
        rr.decode((byte[]) ((AnyType) m.getBody().getContent()).getValue());
        CertRepBuilder details = (CertRepBuilder) ((Vector) rr.getValue()).elementAt(0);
        assertEquals(f.certificate.getSerialNumber(), details.getCertTemplate().getSerialNumber().getValue());
        assertEquals(new Date(1700000000000L), details.getMessageTime().getValue());

        // the MAC covers SEQUENCE { header, body }: the message without its protection
        int start = der[1] == (byte) 0x81 ? 3 : 4;
        // The outer SEQUENCE header is 3 bytes when its length uses one extra byte (0x81) and 4
        // bytes otherwise. The trailing 25 bytes are the protection field: [0] tag and length, BIT
        // STRING tag and length, the unused-bits byte and the 20-byte HMAC-SHA1 (2 + 2 + 1 + 20).
        byte[] part = Arrays.copyOfRange(der, start, der.length - 25);
        // Re-wraps header and body in a SEQUENCE of their own, choosing the short or long DER
        // length form. For example, 200 bytes of content gives the header 30 81 C8.
        byte[] protectedPart = concat(part.length < 128 ? new byte[] {0x30, (byte) part.length}
                : part.length < 256 ? new byte[] {0x30, (byte) 0x81, (byte) part.length}
                : new byte[] {0x30, (byte) 0x82, (byte) (part.length >> 8), (byte) part.length}, part);
        // The MAC key is SHA-1 of the secret followed by the salt, hashed twice more so that three
        // hashes in all match the iteration count of 3.
        byte[] key = java.security.MessageDigest.getInstance("SHA-1").digest(concat(secret, salt));
        key = java.security.MessageDigest.getInstance("SHA-1").digest(key);
        key = java.security.MessageDigest.getInstance("SHA-1").digest(key);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        assertArrayEquals(mac.doFinal(protectedPart), (byte[]) m.getProtection().getValue());
    }

    @Test
    public void confirmationCarriesBothNoncesAsGiven() throws Exception {
        CmpClient client = new CmpClient(19, null, "one-time-code".getBytes());
        client.setPbmSecret(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 3);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The output and input fields are replaced with in-memory streams so the sent frame can be
        // read back; the empty input gives the client nothing to read.
        client.output = sent;
        client.input = new ByteArrayInputStream(new byte[0]);
        byte[] key = "recipient-nonce".getBytes();
        byte[] altKey = "sender-nonce".getBytes();
        // The CertChain's first array ends up as the recipient nonce and its second as the sender
        // nonce, as the assertions below show.
        client.sendRevocationRequest(new CertChain(key, altKey));

        byte[] frame = sent.toByteArray();
        // Skips 5 bytes of framing, the 4-byte length and the type byte, to reach the DER.
        PKIMessage m = parse(Arrays.copyOfRange(frame, 5, frame.length));
        assertArrayEquals(altKey, (byte[]) m.getHeader().getSenderNonce().getValue());
        assertArrayEquals(key, (byte[]) m.getHeader().getRecipNonce().getValue());
    }

    @Test
    public void proofOfPossessionSenderIsWrappedWithItsOwnLength() {
        IA5String name = new IA5String("");
        name.setValue("ra@example.com");
        GeneralName sender = new GeneralName("sender");
        sender.setValue(name);
        ProtectedPart authInfo = new ProtectedPart("authInfo");
        authInfo.setSender(sender);
        assertArrayEquals(concat(new byte[] {(byte) 0xA0, 16, (byte) 0x81, 14}, "ra@example.com".getBytes()),
                authInfo.getEncoded());
    }

    /**
     * Returns a new array holding a's bytes followed by b's; neither input is changed.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
