/*
 * Builds a distinguished name from a comma-separated KEY=value string and formats an existing Name
 * back into such a string. parseSubject fills the attribute fields, then appends one
 * single-attribute RDN per value to name: common names through addStringAttribute as UTF8 strings,
 * the rest through addAttribute as printable strings. formatName and toRfc2253 are static. They
 * read each RDN's attributes, keep the six known types, and join them with commas, reversing the
 * order unless the first entry is a common name. Instance state accumulates, so calling
 * parseSubject twice on one object appends to the same name.
 */
package dorlato.x509;

import dorlato.asn1.Asn1PrintableString;
import dorlato.asn1.Utf8StringType;

import java.util.StringTokenizer;
import java.util.Vector;

/**
* A helper class for constructing a new DN.
*/
public class DistinguishedName2
{
    String organization;
    /**
     * Allocated by parseSubject with room for two common names; a third CN in the input throws
     * ArrayIndexOutOfBoundsException.
     */
    String[]commonNames;
    String locality;
    /**
     * Allocated by parseSubject with room for five organizational units; a sixth OU throws
     * ArrayIndexOutOfBoundsException.
     */
    String[]orgUnits;
    String country;
    /**
     * Set by addStringAttribute for each CN it adds. After parseSubject it holds the first CN of
     * the input, because CNs are added last to first.
     */
    String commonName;
    String state;
    
    /**
     * Collects the RDNs added by addAttribute and addStringAttribute; it is never cleared.
     */
    Name name;
    
    static final String COUNTRY_KEY = "C";
    static final String COMMON_NAME_KEY = "CN";
    static final String STATE_KEY = "ST";
    static final String ORGANIZATION_KEY = "O";
    static final String LOCALITY_KEY = "L";
    static final String ORG_UNIT_KEY = "OU";
    
    public DistinguishedName2()
    {
        this("undefiend");
    }
    public DistinguishedName2(String path)
    {
        name = new Name(path);
    }
    
    /**
     * Same as formatName, with upper-case keys such as CN=x.
     */
    public static String toRfc2253(Name name)
    {
        return formatName(name, true);
    }
    private static Vector collectAttributes(Name name, boolean spec_compat)
    {
        // RDNSequence in the spec
        Vector rdnSequence = (Vector)name.getValue();
        // Holds one key=value string per recognised attribute, in RDN order and then in attribute
        // order within each RDN.
        Vector strings = new Vector();
        
        for(int j=0; j<rdnSequence.size() ;j++)
        {
            // RelativeDistinguishedName in the spec
            RelativeDistinguishedName rdn = (RelativeDistinguishedName)rdnSequence.elementAt(j);
            Vector attributeSet = (Vector)rdn.getValue();

            for(int i=0; i<attributeSet.size(); i++)
            {
                AttributeTypeAndValue2 atav = (AttributeTypeAndValue2)attributeSet.elementAt(i);
                String atypeStr = (String)atav.getType().getValue();
                byte[] avalBuf = (byte[])atav.getAttributeValue().getValue();

                Utf8StringType atypeNode = new Utf8StringType("utf8str");
                // Each value's raw bytes are decoded as a UTF8String before escaping.
                atypeNode.decode(avalBuf);
                String atypeVal = (String)atypeNode.getValue();
                atypeVal = quoteIfNeeded(atypeVal);

                if(atypeStr.equalsIgnoreCase("2.5.4.3"))
                {
                    if(spec_compat) 
                        strings.addElement ("CN="+atypeVal);
                    else 
                        strings.addElement ("cn="+atypeVal);
                }
                else if(atypeStr.equalsIgnoreCase("2.5.4.11"))
                {
                    if(spec_compat) 
                        strings.addElement ("OU="+atypeVal);
                    else 
                        strings.addElement ("ou="+atypeVal);
                }
                else if(atypeStr.equalsIgnoreCase("2.5.4.10"))
                {
                    if(spec_compat) 
                        strings.addElement ("O="+atypeVal);
                    else 
                        strings.addElement ("o="+atypeVal);
                }
                else if(atypeStr.equalsIgnoreCase("2.5.4.7"))
                {
                    if(spec_compat) 
                        strings.addElement ("L="+atypeVal);
                    else 
                        strings.addElement ("l="+atypeVal);
                }
                else if(atypeStr.equalsIgnoreCase("2.5.4.8"))
                {
                    if(spec_compat) 
                        strings.addElement ("ST="+atypeVal);
                    else 
                        strings.addElement ("st="+atypeVal);
                }
                else if(atypeStr.equalsIgnoreCase("2.5.4.6"))
                {
                    if(spec_compat) 
                        strings.addElement ("C="+atypeVal);
                    else 
                        strings.addElement ("c="+atypeVal);
                }
            }
        }
        return strings;
    }
    public static String formatName(Name name, boolean spec_compat)
    {
        Vector strings = collectAttributes(name, spec_compat);
        StringBuffer dn = new StringBuffer();
        
        // Throws ArrayIndexOutOfBoundsException when the name has no recognised attribute.
        // Lower-casing serves only the cn= test, so both key cases match.
        String firstName = (String)strings.elementAt(0);
        firstName = firstName.toLowerCase();
        
        int j;
        // For example, collected [C=US, O=Org, CN=x] does not start with cn=, so it is reversed to
        // CN=x,O=Org,C=US, while [CN=x, O=Org] stays CN=x,O=Org.
        int i = strings.size() - 1;
        if(firstName.startsWith("cn="))
        {
            // already in CN-first order: keep it
            j = i;
            for(int k=0;k<j;k++)
            {
                String next = (String)strings.elementAt(k);
                dn.append(next);
                dn.append(",");
            }
            dn.append((String)strings.elementAt(j));
        }
        else
        {
            // otherwise reverse the order
            for(;i>0;i--)
            {
                String next = (String)strings.elementAt(i);
                dn.append(next);
                dn.append(",");
            }
            dn.append((String)strings.elementAt(0));
        }
        return dn.toString();
    }
    /**
     * When the value holds any of , + = " CR < > # ; each such character and any backslash is
     * escaped with a backslash (CR as \0D), so a,b becomes a\,b.
     */
    private static String quoteIfNeeded(String rdn)
    {
        // A lone backslash does not trigger escaping, so a\b is returned as is, while a\b,c
        // becomes a\\b\,c.
        if(rdn.indexOf(",") == -1 && rdn.indexOf("+") == -1 && rdn.indexOf("=")== -1
        && rdn.indexOf("\"") == -1 && rdn.indexOf("\r") == -1 
        && rdn.indexOf("<") == -1 && rdn.indexOf(">") == -1
        && rdn.indexOf("#") == -1 && rdn.indexOf(";") == -1 )
        {
            return rdn;
        }
        StringBuffer escaped = new StringBuffer();
        for(int k=0; k<rdn.length(); k++)
        {
            char ch = rdn.charAt(k);
            if(ch == '\r')
            {
                escaped.append("\\0D");
                continue;
            }
            if(",+=\"<>#;\\".indexOf(ch) != -1)
                escaped.append('\\');
            escaped.append(ch);
        }
        return escaped.toString();
    }

    public String getCommonName()
    {
        return commonName;
    }
    public void parseSubject(String name)
    {
        StringTokenizer st = new StringTokenizer(name, ",");
        orgUnits = new String[5];
        commonNames = new String[2];
        String valStr;
        String key;
        String val;
        String buf="";
        int i=0;
        int j=0;

        while(st.hasMoreTokens())
        {
            // StringTokenizer drops empty tokens. A token ending in a backslash was an escaped
            // comma, so the comma is restored and the next token is joined on: CN=a\,b,O=c gives
            // the tokens CN=a\ and b, which join into CN=a\,b.
            buf = new StringBuffer(String.valueOf(buf)).append(st.nextToken()).toString(); // collect up escaped ,'s
            if(buf.charAt(buf.length() -1) == '\\')
            {
                buf = new StringBuffer(String.valueOf(buf)).append(",").toString();
                continue;
            }
            
            // The first = splits the key from the value, and a token without = throws
            // StringIndexOutOfBoundsException. A piece still pending when the input ends in a
            // backslash is never processed.
            int equalAt = buf.indexOf("=");
            key = buf.substring(0, equalAt);
            val = buf.substring(equalAt+1); // be sure to skip '='
            // Continuing the example, a\,b becomes a,b.
            val = val.replaceAll("\\\\,", ","); // unescape commas
            buf = "";
            // Keys match the whole upper-cased key with surrounding spaces removed, so an
            // unstripped key like " O" still matches.
            valStr = key.trim().toUpperCase();
            // Unknown keys are ignored. A repeated L, ST, O or C keeps the last value, and these
            // fields are not reset between calls.
            if(valStr.equals(COMMON_NAME_KEY))
            {
                commonNames[j++] = val;
            }
            else if(valStr.equals(ORG_UNIT_KEY))
            {
                orgUnits[i++] = val;
            }
            else if(valStr.equals(LOCALITY_KEY)) 
            {
                locality = val;
            }
            else if(valStr.equals(STATE_KEY))
            {
                state = val;
            }
            else if(valStr.equals(ORGANIZATION_KEY))
            {
                organization = val;
            }
            else if(valStr.equals(COUNTRY_KEY))
            {
                country = val;
            }
        }
        
        // Country, organization, state and locality are added only when given.
        // Order is C, O, ST, L, then OUs and CNs, each in reverse input order.
        if(country != null) 
            addAttribute("2.5.4.6", country);
        if(organization != null) 
            addAttribute("2.5.4.10", organization);
        
        if(state != null) 
            addAttribute("2.5.4.8", state);
        if(locality != null) 
            addAttribute("2.5.4.7", locality);
        
        // i and j hold the number of entries stored, so decrementing first starts at the last
        // entry: OU=a,OU=b adds b, then a.
        for(i--;i>=0;i--)
        {
            addAttribute("2.5.4.11", orgUnits[i]);
        }
        for(j--;j>=0;j--)
        {
            addStringAttribute("2.5.4.3", commonNames[j]);
        }
    }
    public void addAttribute(String oid, String value)
    {
        // Each call appends one RDN holding a single type and value, with the value wrapped as a
        // printable string in an octet holder.
        AttributeType at = new AttributeType("at");
        at.setValue(oid);

        AsnOctetHolder av = new AsnOctetHolder("av");

        Asn1PrintableString atypeNode = new Asn1PrintableString("utf8str");
        atypeNode.setValue(value);

        av.setContent(atypeNode);

        AttributeTypeAndValue2 atav = new AttributeTypeAndValue2("c");
        atav.setType(at);
        atav.setAttributeValue(av);

        RelativeDistinguishedName rdn = new RelativeDistinguishedName("rdn");
        rdn.add(atav);

        name.addRdn(rdn);
    }
    public Name getName()
    {
        return name;
    }

    public void addStringAttribute(String oid, String value)
    {
        // Only common names are recorded, so getCommonName reflects the last CN added here.
        if(oid.equals("2.5.4.3"))
            commonName = value;
            
        AttributeType at = new AttributeType("at");
        at.setValue(oid);

        AsnOctetHolder av = new AsnOctetHolder("av");
        Utf8StringType atypeNode = new Utf8StringType("utf8str");
        atypeNode.setValue(value);

        av.setContent(atypeNode);
        AttributeTypeAndValue2 atav = new AttributeTypeAndValue2("cn");
        atav.setType(at);
        atav.setAttributeValue(av);

        RelativeDistinguishedName rdn = new RelativeDistinguishedName("rdn");
        rdn.add(atav);
        name.addRdn(rdn);
    }
}
