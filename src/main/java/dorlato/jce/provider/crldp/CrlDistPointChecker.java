/*
 * Checks each certificate in a PKIX path against a CRL fetched over LDAP. check reads the
 * certificate's CRL distribution points extension and decodes it with the small DER reader
 * parseAsn1. It takes the first URI of the first distribution point and splits it into a provider
 * URL, a DN and an attribute-name prefix for fetchCrl. fetchCrl opens a JNDI directory context,
 * builds a CRL from a matching binary attribute and closes the context. A serial number listed in
 * that CRL rejects the certificate; otherwise the extension OID is removed from the unresolved
 * set, and hexDump is a standalone console helper.
 */
package dorlato.jce.provider.crldp;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathChecker;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

public class CrlDistPointChecker extends PKIXCertPathChecker {
  private static final boolean ENABLED = false;

  /**
   * Returned by getSupportedExtensions so the path validator treats the CRL distribution points
   * extension as one this checker handles.
   */
  private static Set supportedExtensionSet = Collections.singleton("2.5.29.31");

  /**
   * Reads one DER element: a tag byte, a short or long-form length, then the value, recursing into
   * SEQUENCE and 0xA0 constructed values. Only tags 0x04, 0x30, 0xA0 and 0x86 are accepted; any
   * other tag, or a long-form length other than 0x81 or 0x82, raises IllegalArgumentException, and
   * a stream that ends early raises EOFException.
   */
  static Asn1Node parseAsn1(InputStream in) throws IOException {
    Asn1Node a1 = new Asn1Node();

    int i;
    // --- read ASN.1 type
    i = in.read();
    if (i < 0) {
      throw new EOFException("asn1.type unavailable");
    }
    a1.tag = i;

    // --- read ASN.1 length
    i = in.read();
    if (i < 0) {
      throw new EOFException("asn1.length unavailable");
    }
    // Short form: a byte below 0x80 is the length itself.
    if (i < 0x80) {
      a1.length = i;
    } else {
      int l;

      a1.length = 0;
      // Case 0x82 falls through into 0x81 so its first byte becomes the high octet; bytes 0x01
      // 0x2C give (0x01 << 8) | 0x2C = 300.
      switch (i) {
      case 0x82:  // 2 octet length-octets
        l = in.read();
        if (l < 0) {
          throw new EOFException("asn1.length unavailable");
        }
        a1.length |= l;
        a1.length <<= 8;
      case 0x81:  // 1 octet length-octets
        l = in.read();
        if (l < 0) {
          throw new EOFException("asn1.length unavailable");
        }
        a1.length |= l;
        break;
      default:
        throw new IllegalArgumentException("unsupported length-octet: 0x"+
                    Integer.toHexString(i));
      }
    }

    // --- read ASN.1 value
    switch (a1.tag) {
    case Asn1Node.TAG_OCTET_STRING:
      byte[] octets = new byte[a1.length];
      a1.value = octets;

      int idx = 0;
      // read may return fewer bytes than asked for, so the loop continues until all length bytes
      // are filled.
      while (idx < a1.length) {
        i = in.read(octets, idx, a1.length - idx);
        if (i < 0) {
          throw new EOFException("asn1.value["+ idx +"] unavailable");
        }
        idx += i;
      }
      break;

    case Asn1Node.TAG_SEQUENCE:
    case 0xA0:
      List l = new ArrayList();
      a1.value = l;

      idx = 0;
      // Children are parsed until their recomputed encoded sizes add up to the parent's length;
      // this relies on each child using the length form that encodedLength assumes.
      while (idx < a1.length) {
        Asn1Node sa1 = parseAsn1(in);
        l.add(sa1);
        idx += sa1.encodedLength();
      }
      break;

    case 0x86:
      // IA5String
      byte[] chars = new byte[a1.length];
      idx = 0;
      while (idx < a1.length) {
        i = in.read(chars, idx, a1.length - idx);
        if (i < 0) {
          throw new EOFException("asn1.value["+ idx +"] unavailable");
        }
        idx += i;
      }
      // Bytes are converted with the platform default charset.
      a1.value = new String(chars);
      break;

    default:
      throw new IllegalArgumentException("unsupported type: 0x"+
                    Integer.toHexString(a1.tag));
    }

    return a1;
  }

  /**
   * One decoded element; value is a byte[] for OCTET STRING, a List of Asn1Node for SEQUENCE and
   * 0xA0, and a String for 0x86.
   */
  static class Asn1Node {
    final static int TAG_SEQUENCE = 0x30;
    final static int TAG_OCTET_STRING = 0x04;

    int tag;
    int length;
    Object value;

    /**
     * Rebuilds the element's total size from its content length, assuming a one-byte tag and the
     * same length forms parseAsn1 accepts; length 300 gives 300 + 4 = 304. Lengths of 65536 or
     * more raise InternalError.
     */
    int encodedLength() {
      int enc_len;
      if (length < 128) {
        // [type][length][value]
        enc_len = length + 2;
      }
      else if (length < 256) {
        // [type][0x81][length (1 octet)][value]
        enc_len = length + 3;
      }
      else if (length < 65536) {
        // [type][0x82][length (2 octets)][value]
        enc_len = length + 4;
      }
      else {
        throw new InternalError("unknown asn1.length: "+ length);
      }

      return enc_len;
    }
  }

  /**
   * Reads every attribute of dn from the LDAP server at providerUrl and returns a CRL built from a
   * binary value whose attribute ID, lowercased, starts with attrSubstring and whose first byte is
   * the SEQUENCE tag. If several values qualify, the last one decoded wins; if none does, null is
   * returned.
   */
  static CRL fetchCrl(String providerUrl, String dn, String attrSubstring) throws NamingException, CRLException {
      
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY,
            "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, providerUrl);
 
    InitialDirContext ctx = new InitialDirContext(env);

    NamingEnumeration attrList = null;
    CRL crl = null;
    try {
    Attributes attributes = ctx.getAttributes(dn);
    attrList = attributes.getAll();
    while (attrList.hasMore()) {
      Attribute a = (Attribute)attrList.next();
      String key = a.getID();
      
      for (int i=0; i<a.size(); i++) {
        Object value = a.get(i);
        if (value instanceof String) {
          // text values are ignored
        }
        else if (value instanceof byte[]) {
          byte[] bytes = (byte[])value;
          
          // Only the key is lowercased here, so attrSubstring must already be lower case, as check
          // supplies it.
          if (key.toLowerCase().startsWith(attrSubstring)) {
            if (bytes[0] == Asn1Node.TAG_SEQUENCE) {
              CertificateFactory cf = null;
              try {
                cf = CertificateFactory.getInstance("X.509");
              } catch (CertificateException ignored) {}                 
              
              crl = cf.generateCRL(new ByteArrayInputStream(bytes));
            }
          }
        }
      } // for a

    }
    } finally {
      // Runs even when the lookup or CRL decoding throws, so the enumeration and the context are
      // always closed.
      if (attrList != null) {
        attrList.close();
      }
      ctx.close();
    }
    
    return crl;
  } // fetchCrl()

  /**
   * Prints bytes as hex, 16 per row, each row prefixed by indent. With maxRows > 0, rows numbered
   * above maxRows (counting from 0) are skipped except the last, and the skipped byte count is
   * printed before the next printed row. For 100 bytes and maxRows 2, rows 3 to 5 (48 bytes) are
   * skipped and row 6 is printed.
   */
  static void hexDump(byte[] bytes, String indent, int maxRows) {
    int rows = (bytes.length - 1) / 16;
    if (rows < 0) {
      rows = 0;
    }

    int skipCount = 0;
    int row = 0;
    for (int i=0; i<bytes.length; i++) {
        
      if (i%16 == 0 && i > 0) {
        row++;
      }

      if (maxRows > 0 && row > maxRows) {
        if (row < rows) {
          skipCount++;
          continue;
        }
      }
        
      if (i%16 == 0) {
        if (i > 0) {
          System.out.println();
        }
        
        if (skipCount > 0) {
          System.out.println(indent + "  ( "+ skipCount +" bytes skipped )");
        }
       
        System.out.print(indent);
      }
      
      String t = Integer.toHexString(((int)bytes[i]) & 0xff);
      // Pads each byte to two digits with a leading space, so 0x0a prints as " 0a".
      t = t.length() == 1 ? " 0"+ t : " "+ t;
      System.out.print(t);
    } 
    
    System.out.println();
  } // hexDump()    

  public CrlDistPointChecker() {
  }

  public void init(boolean forward) throws CertPathValidatorException {
  }

  /**
   * check keeps no state between certificates, so the order in which the path is walked does not
   * matter.
   */
  public boolean isForwardCheckingSupported() {
    return true;
  }

  public Set getSupportedExtensions() {
    return supportedExtensionSet;
  }
  
  /**
   * Fails the path if the extension is absent or cannot be decoded, if the LDAP lookup fails or
   * finds no CRL, or if the certificate's serial number is listed in that CRL.
   */
  public void check(Certificate cert, Collection extensionOids)
      throws CertPathValidatorException {
    X509Certificate x509Cert = (X509Certificate)cert;

    // X509v3 extension 	2.5.29.31
    byte[] extData = x509Cert.getExtensionValue("2.5.29.31");
    if (extData == null) {
      throw new CertPathValidatorException("can't find crl distribution "+
                          "points extension in certificate");
    }

    // RFC3280
    // CRLDistributionPoints ::= SEQUENCE SIZE (1..MAX) OF DistributionPoint
    // DistributionPoint ::= SEQUENCE {
    //     distributionPoint           [0] DistributionPointName OPTIONAL,
    //     reasons                     [1] ReasonFlags OPTIONAL,
    //     cRLIssuer                   [2] GeneralNames OPTIONAL
    // }
    // DistributionPointName ::= CHOICE {
    //     fullName                [0]     GeneralNames,
    //     nameRelativeToCRLIssuer [1]     RelativeDistinguishedName
    // }

    String distPoint = null;
    try {
      // getExtensionValue returns the extension wrapped in an OCTET STRING, so that outer layer is
      // unwrapped before the SEQUENCE inside it is parsed.
      Asn1Node extNode = parseAsn1(new ByteArrayInputStream(extData));
      extData = (byte[])extNode.value;

      List l;
      // Only the first DistributionPoint and the first name of its fullName are used; a
      // nameRelativeToCRLIssuer or a non-URI name makes parsing or a cast fail, and the catch
      // below reports it as a decoding failure.
      l = (List)parseAsn1(new ByteArrayInputStream(extData)).value;
      l = (List)((Asn1Node)l.get(0)).value; // value is DistributionPoint SEQUENCE
      l = (List)((Asn1Node)l.get(0)).value; // value is 0xA0 (distributionPoint)
      l = (List)((Asn1Node)l.get(0)).value; // value is 0xA0 (fullName)

      // uniformResourceIdentifier
      distPoint = (String)((Asn1Node)l.get(0)).value;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new CertPathValidatorException("decoding failed: "+ e);
    }

    // http://localhost:389/CN=myCAName,OU=myOUName,O=myOrgName?certificateRevocationList
    // providerUrl: http://localhost:389
    // dn: CN=myCAName,OU=myOUName,O=myOrgName
    // attributeSubstring: certificaterevocationlist
    int idx = distPoint.lastIndexOf("/");
    // Everything before the last slash is the provider URL and the rest is the DN with an optional
    // query; a DN that itself contains a slash would be split at that slash instead.
    String providerUrl = distPoint.substring(0, idx);
      
    String dn;
    String attrSubstring;
    int queryIdx = distPoint.lastIndexOf("?");
    // A '?' at index 0 counts as absent; without a query the attribute prefix defaults to
    // certificaterevocationlist, already lower case as fetchCrl requires.
    if (queryIdx > 0) {
      dn = distPoint.substring(idx+1, queryIdx);
      attrSubstring = distPoint.substring(queryIdx+1).toLowerCase();
    }    
    else {
      dn = distPoint.substring(idx+1);
      attrSubstring = "certificaterevocationlist";
    }      
     
    // --- verify revocation (CRL request) with 'distPoint'
    X509CRL distPointCrl = null;
    try {
      distPointCrl = (X509CRL)fetchCrl(providerUrl, dn, attrSubstring);
    } 
    catch (NamingException e) {
      throw new CertPathValidatorException("ldap search failed: "+ e);
    }
    catch (CRLException e) {
      throw new CertPathValidatorException("crl decoding failed: "+ e);
    }
    
    // null means the lookup succeeded but no matching attribute held a SEQUENCE-tagged value.
    if (distPointCrl == null) {
      throw new CertPathValidatorException("ldap search failed: "+
                       providerUrl +"/"+ dn);
    }
    
    X509CRLEntry crlEntry = distPointCrl.getRevokedCertificate(x509Cert.getSerialNumber());
    if (crlEntry != null) {
      throw new CertPathValidatorException("this certificate is revoked:\n "+
                       crlEntry);
    }

    // Marking the extension as processed tells the validator not to reject the certificate for an
    // unhandled critical extension.
    if (extensionOids != null) {
      extensionOids.remove("2.5.29.31");
    }
  }

}
