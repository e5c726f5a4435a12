/*
 * Converts between distinguished-name text and a Name made of single-attribute RDNs. parse splits
 * a comma-separated string, keeps the cn, ou, o and c values in fields, and appends one RDN per
 * value to the held Name. addAttribute and addPrintableAttribute each append one RDN directly. The
 * two static methods work in the other direction, turning each recognised attribute of a Name into
 * a "key=value" piece, either in stored order or reversed. Both builders store values as
 * PrintableString objects.
 */
package dorlato.x509;

import dorlato.asn1.Asn1PrintableString;
import dorlato.asn1.Utf8StringType;
import java.util.StringTokenizer;
import java.util.Vector;

public class DistinguishedName {
  static final String commonNameUpper = "CN";
  static final String commonNameLower = "cn";
  static final String countryUpper = "C";
  static final String countryShort = "c";
  static final String orgUnitUpper = "OU";
  static final String orgUnitLower = "ou";
  static final String orgUpper = "O";
  static final String orgLower = "o";

  /**
   * Filled by parse; commonName is also set by addAttribute for the common-name OID. These values
   * persist between calls.
   */
  String commonName;
  String country;
  String[] organizationalUnits;
  String organization;

  /**
   * Every parse and add call appends RDNs to this Name; nothing removes them.
   */
  Name name;

  public DistinguishedName() {
    this("undefined");
  }

  public DistinguishedName(String name) {
    this.name = new Name(name);
  }

  /**
   * Walks every attribute of every RDN and maps six OIDs to cn, ou, o, l, st and c; attributes
   * with other OIDs are dropped. The pieces are then written from last to first. Every piece ends
   * in a comma except c, so a Name stored as c=US, o=Org, cn=Test yields "cn=Test,o=Org,c=US".
   */
  public static String toReversedDnString(Name name) {
    StringBuffer ret = new StringBuffer();
    Vector value = (Vector) name.getValue();

    Vector dn = new Vector();

    for (int i = 0; i < value.size(); i++) {

      Vector attributes = (Vector) ((RelativeDistinguishedName) value.elementAt(i)).getValue();
      for (int j = 0; j < attributes.size(); j++) {

        AttributeTypeAndValue2 attribute = (AttributeTypeAndValue2) attributes.elementAt(j);
        String oid = (String) attribute.getType().getValue();
        Utf8StringType stringType = new Utf8StringType("utf8str");
        // The attribute value's bytes are read as UTF8String contents, whatever string type built
        // them.
        stringType.decodeContents((byte[]) attribute.getAttributeValue().getValue());
        if (oid.equalsIgnoreCase("2.5.4.3"))
          dn.addElement(new StringBuffer("cn=").append((String) stringType.getValue()).append(",").toString());
        else if (oid.equalsIgnoreCase("2.5.4.11"))
          dn.addElement(new StringBuffer("ou=").append((String) stringType.getValue()).append(",").toString());
        else if (oid.equalsIgnoreCase("2.5.4.10"))
          dn.addElement(new StringBuffer("o=").append((String) stringType.getValue()).append(",").toString());
        else if (oid.equalsIgnoreCase("2.5.4.7"))
          dn.addElement(new StringBuffer("l=").append((String) stringType.getValue()).append(",").toString());
        else if (oid.equalsIgnoreCase("2.5.4.8"))
          dn.addElement(new StringBuffer("st=").append((String) stringType.getValue()).append(",").toString());
        else if (oid.equalsIgnoreCase("2.5.4.6"))
          dn.addElement(new StringBuffer("c=").append((String) stringType.getValue()).toString());
      }
    }

    for (int i = dn.size() - 1; i >= 0; i--) {
      ret.append((String) dn.elementAt(i));
    }
    return ret.toString();

  }

  /**
   * Uses the same OID mapping as toReversedDnString, but every piece, c included, carries a comma
   * and the order is kept. For c=US, cn=Test the result is "c=US,cn=Test". A Name with no
   * recognised attribute gives an empty string.
   */
  public static String toDnString(Name name) {
    StringBuffer ret = new StringBuffer();
    Vector value = (Vector) name.getValue();

    Vector dn = new Vector();

    for (int i = 0; i < value.size(); i++) {

      Vector attributes = (Vector) ((RelativeDistinguishedName) value.elementAt(i)).getValue();
      for (int j = 0; j < attributes.size(); j++) {

        AttributeTypeAndValue2 attribute = (AttributeTypeAndValue2) attributes.elementAt(j);
        String oid = (String) attribute.getType().getValue();
        Utf8StringType stringType = new Utf8StringType("utf8str");
        stringType.decodeContents((byte[]) attribute.getAttributeValue().getValue());
        if (oid.equalsIgnoreCase("2.5.4.3"))
          dn.addElement(new StringBuffer("cn=").append((String) stringType.getValue()).append(",").toString());
        else if (oid.equalsIgnoreCase("2.5.4.11"))
          dn.addElement(new StringBuffer("ou=").append((String) stringType.getValue()).append(",").toString());
        else if (oid.equalsIgnoreCase("2.5.4.10"))
          dn.addElement(new StringBuffer("o=").append((String) stringType.getValue()).append(",").toString());
        else if (oid.equalsIgnoreCase("2.5.4.7"))
          dn.addElement(new StringBuffer("l=").append((String) stringType.getValue()).append(",").toString());
        else if (oid.equalsIgnoreCase("2.5.4.8"))
          dn.addElement(new StringBuffer("st=").append((String) stringType.getValue()).append(",").toString());
        else if (oid.equalsIgnoreCase("2.5.4.6"))
          dn.addElement(new StringBuffer("c=").append((String) stringType.getValue()).append(",").toString());
      }
    }

    // Output keeps the RDN order of the Name. Each entry brings its own trailing comma; the final one is dropped.
    for (int i = 0, last = dn.size() - 1; i <= last; i++) {
      ret.append((String) dn.elementAt(i));
    }
    // The length guard avoids setLength(-1) when no attribute was recognised.
    if (ret.length() > 0)
      ret.setLength(ret.length() - 1);
    return ret.toString();

  }

  public String getCommonName() {
    return commonName;
  }

  /**
   * Tokens are split on "=" at the first occurrence, and tag matching is a substring test in the
   * order cn, ou, o, then c as the whole tag. For example "ou" matches the ou branch before the o
   * branch can. At most five OU values fit in the array, and a token without "=" makes
   * substring(0, -1) throw.
   */
  public void parse(String dn) {
    StringTokenizer tokenizer = new StringTokenizer(dn, ",");
    // Reset on each call, but commonName, organization and country keep their values from earlier
    // calls.
    organizationalUnits = new String[5];
    int i = 0;
    while (tokenizer.hasMoreTokens()) {
      String value = tokenizer.nextToken();
      int idx = value.indexOf("=");
      String tag = value.substring(0, idx);
      String val = value.substring(idx + 1);
      tag = tag.toLowerCase();

      if (tag.indexOf(commonNameLower) != -1) {
        commonName = val;
        continue;
      }
      if (tag.indexOf(orgUnitLower) != -1) {
        organizationalUnits[i++] = val;
        continue;
      }

      if (tag.indexOf(orgLower) != -1) {
        this.organization = val;
        continue;
      }
      // Only this test trims, so " c" after ", " still matches; the others use substring search,
      // which finds the tag despite surrounding spaces. Values keep any spaces, and tags such as l
      // or st match no branch and are skipped.
      if (tag.trim().equals(countryShort)) {
        this.country = val;
        continue;
      }
    }
    // The RDNs are added as C, O, the OUs in reverse of their input order, then CN. A field that
    // is absent is skipped.
    if (country != null)
      addPrintableAttribute("2.5.4.6", country);
    if (organization != null)
      addPrintableAttribute("2.5.4.10", organization);
    // After the loop, i is one past the last OU, so the pre-decrement starts at the last stored
    // index. For "cn=Test,ou=A,ou=B,o=Org,c=US" the RDNs become c=US, o=Org, ou=B, ou=A, cn=Test.
    for (i--; i >= 0; i--)
      addPrintableAttribute("2.5.4.11", organizationalUnits[i]);
    if (commonName != null)
      addPrintableAttribute("2.5.4.3", commonName);
  }

  /**
   * Builds one RDN holding one attribute with a PrintableString value and appends it to the Name.
   * Only the common-name OID also updates commonName, so getCommonName reflects it.
   */
  public void addAttribute(String typeOid, String value) {
    if (typeOid.equals("2.5.4.3"))
      this.commonName = value;
    AttributeType type = new AttributeType("at");
    type.setValue((Object) typeOid);
    AsnOctetHolder av = new AsnOctetHolder("av");
    Asn1PrintableString printableStringValue = new Asn1PrintableString("utf8str");
    printableStringValue.setValue((Object) value);
    av.setValue(printableStringValue);

    AttributeTypeAndValue2 atv = new AttributeTypeAndValue2("cn");
    atv.setType(type);
    atv.setAttributeValue(av);
    RelativeDistinguishedName rdn = new RelativeDistinguishedName("rdn");
    rdn.add(atv);
    this.name.add(rdn);
  }

  public Name getName() {
    return this.name;
  }

  /**
   * Same construction as addAttribute, but commonName is never updated; parse uses this method for
   * all four kinds of value.
   */
  public void addPrintableAttribute(String typeOid, String value) {

    AttributeType type = new AttributeType("at");
    type.setValue((Object) typeOid);
    AsnOctetHolder av = new AsnOctetHolder("av");
    Asn1PrintableString printableStringValue = new Asn1PrintableString("printableStr");
    printableStringValue.setValue((Object) value);
    av.setValue(printableStringValue);

    AttributeTypeAndValue2 atv = new AttributeTypeAndValue2("c");
    atv.setType(type);
    atv.setAttributeValue(av);
    RelativeDistinguishedName rdn = new RelativeDistinguishedName("rdn");
    rdn.add(atv);
    this.name.add(rdn);
  }
}
