/*
 * Frames messages as length-prefixed byte records for a stream protocol. To send, construct with a
 * tag, set version and subtag, add records, then call encode. encode length-prefixes each record,
 * puts a tag-dependent header in front and length-prefixes the whole. To receive, readFrom parses
 * one frame from an InputStream into the flag and payload fields, which are read back through
 * isFlagged and getPayload. lengthPrefix is the single length encoding used at both record and
 * frame level.
 */
package dorlato.message;

import dorlato.util.BytesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

public class CryptoAccMessage {
    private static final boolean VERBOSE = false; // SUPPRESS CHECKSTYLE
    private static final boolean TRACE = false; // SUPPRESS CHECKSTYLE
    private static final boolean DEBUG = false; // SUPPRESS CHECKSTYLE

    /**
     * Header fields written by encode; which of them appear depends on tag.
     */
    int tag;
    int subtag;
    int version;
    /**
     * Raw record bodies in insertion order. Only the tag constructor creates this list, so
     * addRecord and encode need that constructor.
     */
    Vector records;

    /**
     * Set by readFrom from the flag byte, true only when that byte is zero.
     */
    boolean flagged;
    byte[] payload;

    // Prepends one byte holding the size of the length field, then the big-endian length itself.
    private static byte[] lengthPrefix(final byte[] data) {
        // A length of 200 gives {0x00, 0xC8} from toByteArray, and dropping the sign byte makes
        // the prefix 01 C8. A length of 300 gives 01 01 2C, and an empty array gives a single 00
        // with no length bytes.
        final byte[] lb = java.math.BigInteger.valueOf(data.length).toByteArray();
        final byte[] lb2;
        if (lb[0] == 0) {
            lb2 = new byte[lb.length-1];
            System.arraycopy(lb, 1, lb2, 0, lb2.length);

        } else {
            lb2 = lb;
        }
        final byte[] newdata = new byte[1+lb2.length+data.length];
        newdata[0] = (byte) lb2.length;
        System.arraycopy(lb2, 0, newdata, 1, lb2.length);
        System.arraycopy(data, 0, newdata, 1+lb2.length, data.length);
        return newdata;
    }

    public CryptoAccMessage() {
    }

    public CryptoAccMessage(final int tag) {
        records = new Vector(5);
        this.tag = tag;
    }

    public void setSubtag(int subtag) {
        this.subtag = subtag;
    }

    // Record layout: size of length field, length, flag byte, then (length - 1) payload bytes.
    public void readFrom(final InputStream in) throws IOException {
        final InputStream bin = in;

        // The first byte gives how many length bytes follow.
        final int rlen = bin.read();
        if (rlen == -1) {
            throw new IOException("CryptoAcc[001]: Connection closed "+rlen);
        }

        final byte[] rlenb = new byte[rlen];
        int rlenbc = 0;
        // Loops because read may return fewer bytes than asked, and end of stream aborts the
        // frame.
        while (rlenbc < rlen) {
            final int got = bin.read(rlenb, rlenbc, rlen - rlenbc);
            if (got == -1) {
                throw new IOException("CryptoAcc[001]: Connection closed "+got);
            }
            rlenbc += got;
        }
        if (rlenbc == 0 || rlen == 0) {
        }

        // The length bytes are unsigned big-endian and count the flag byte plus the payload. For
        // example, 01 05 00 followed by four bytes gives reclen 5, flagged true and a 4-byte
        // payload.
        final int reclen = new BigInteger(1, rlenb).intValue();
        if (bin.read() != 0x0) {
            flagged = false;
        } else {
            flagged = true;
        }
        final int actualreclen = reclen - 1;
        payload = new byte[actualreclen];
        int totalread = 0;
        int toread = actualreclen;
        // Fills the payload exactly, reading again after short reads.
        while (totalread != actualreclen) {
            final int howmuch = bin.read(payload, totalread, toread);
            if (howmuch == -1) {
                throw new IOException("CryptoAcc[001]: Connection closed "+howmuch);
            }
            totalread += howmuch;
            toread -= howmuch;
        }
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public void addRecord(final byte[] bb) {
        records.add(bb);
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * For tag 1, version 2 and one 3-byte record: the record becomes 01 03 plus its bytes, the
     * body is 01 02 plus those 5 bytes, and the result is 01 07 followed by the 7-byte body.
     */
    public byte[] encode() {
        byte[] all = null;
        final Enumeration e = records.elements();
        while (e.hasMoreElements()) {
            final byte[] rec = (byte[])e.nextElement();
            final byte[] lrec = lengthPrefix(rec);
            all = BytesUtil.add(all, lrec);
        }
        byte[] rec = null;
        // The header depends on tag: 1, 2 and 6 carry tag and version, 14 through 19 add subtag,
        // and 3, 4 and 5 carry the tag alone. Each header value is cast to a byte, so only its low
        // 8 bits are kept.
        switch (tag) {
            case 1:
            case 2:
            case 6:
                rec = new byte[2+all.length];
                rec [0] = (byte)tag;
                rec[1] = (byte)version;
                System.arraycopy(all, 0, rec, 2, all.length);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                rec = new byte[3+all.length];
                rec [0] = (byte)tag;
                rec[1] = (byte)version;
                rec[2] = (byte)subtag;
                System.arraycopy(all, 0, rec, 3, all.length);
                break;
            case 3:
            case 4:
            case 5:
                rec = new byte[1+all.length];
                rec [0] = (byte)tag;
                System.arraycopy(all, 0, rec, 1, all.length);
                break;
        }
        // The whole header-plus-records body is length-prefixed the same way as each record.
        return lengthPrefix(rec);
    }
}
