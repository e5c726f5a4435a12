/*
 * Static helpers that order certificate entries by expiry and choose them by issuing CA, plus
 * tables that link CA names and one-character codes to display names. filterByIssuerCodes reads
 * each issuer's organization through extractDnField and looks up the policy characters in
 * CA_CODES. The static block fills the tables once, and they are mutable statics shared by every
 * caller.
 */
package dorlato.cert;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CertUtil
{

	public CertUtil()
	{
	}

	/**
	 * Walks the comma-separated fields for the first one whose name is fieldName in all lower or all
	 * upper case; a mixed-case name is not matched. The value is trimmed and ends at the next
	 * comma. For example, ("cn=A, o=yessign", "o") gives "yessign". Returns null when no field
	 * matches.
	 */
	public static String extractDnField(String dn, String fieldName)
	{
		String rest = dn.trim();
		// Because the prefix includes "=", a field such as "ou" does not match "o"; a space before
		// the "=" also prevents a match.
		String prefix = (new StringBuffer(String.valueOf(fieldName))).append("=").toString();
		String lowerPrefix = prefix.toLowerCase();
		String upperPrefix = prefix.toUpperCase();
		do
		{
			if(rest.startsWith(lowerPrefix) || rest.startsWith(upperPrefix))
			{
				int j = rest.indexOf(",");
				if(j < 0)
					return rest.substring(prefix.length()).trim();
				else
					return rest.substring(prefix.length(), j).trim();
			}
			// Skips past the comma and any spaces so the next field starts the string; when no
			// comma is left, the search ends with null.
			int i = rest.indexOf(",");
			if(i < 0)
				return null;
			rest = rest.substring(i + 1).trim();
		} while(true);
	}

	// Each policy character is a CA code whose certificates come first, in that order;
	// an "X" leaves out the certificates of CAs not listed
	public static List filterByIssuerCodes(String policy, List list)
	{
		Vector selected = new Vector();
		List remaining = list;
		boolean excludeUnlisted = false;
		// Each matched entry leaves the remaining list, so a code repeated later finds nothing
		// new. For example, "2X" keeps only the group for code 2, and an empty policy returns
		// every entry in input order.
		for(int i = 0; i < policy.length(); i++)
		{
			String code = policy.substring(i, i + 1);
			if(CA_CODES.containsKey(code))
			{
				String caName = (String)CA_CODES.get(code);
				Vector unmatched = new Vector();
				for(int j = 0; j < remaining.size(); j++)
				{
					CertEntry certentry = (CertEntry)remaining.get(j);
					String issuerDN = certentry.getCertInfo().getIssuerDN();
					// An issuer with no "o" field gives null and never matches; the comparison is
					// case-sensitive.
					String organization = extractDnField(issuerDN, "o");
					if(caName.equals(organization))
						selected.add(certentry);
					else
						unmatched.add(certentry);
				}

				remaining = unmatched;
				// Stopping here skips any later "X", which does no harm because no entries are
				// left to drop.
				if(unmatched.isEmpty())
					break;
				continue;
			}
			if(code.equals("X"))
				excludeUnlisted = true;
		}

		if(!excludeUnlisted)
		{
			for(int k = 0; k < remaining.size(); k++)
				selected.add((CertEntry)remaining.get(k));

		}
		return selected;
	}

	public static List sortByExpiry(List list)
	{
		Vector vector = new Vector();
		for(int i = 0; i < list.size(); i++)
			vector.add((CertEntry)list.get(i));

		// Selection sort, latest notAfter first. For expiries A<B<C given as [A, C, B], j=0 swaps
		// in C to give [C, A, B], then j=1 swaps in B to give [C, B, A].
		for(int j = 0; j < vector.size() - 1; j++)
		{
			CertEntry certentry = (CertEntry)vector.get(j);
			Date date = certentry.getCertInfo().getNotAfter();
			for(int k = j + 1; k < vector.size(); k++)
			{
				CertEntry certentry1 = (CertEntry)vector.get(k);
				Date date1 = certentry1.getCertInfo().getNotAfter();
				if(date.before(date1))
				{
					vector.set(k, certentry);
					vector.set(j, certentry1);
					certentry = certentry1;
					date = date1;
				}
			}

		}

		return vector;
	}

	public static final String YESSIGN = "yessign";
	public static final String NCASIGN = "NCASign";
	public static final String CROSSCERT = "CrossCert";
	public static final String TRADESIGN = "TradeSign";
	public static String KISA = "KISA";
	public static String KICA = "KICA";
	public static String SIGNKOREA = "SignKorea";
	public static Hashtable CA_NAMES = null;
	/**
	 * Holds the same display values, keyed by lower-case names.
	 */
	public static Hashtable CA_NAMES_LOWER;
	public static Hashtable CA_CODES;

	static 
	{
		// The tables copy the name strings' current values, so reassigning KICA or SIGNKOREA later
		// changes no key or value.
		CA_NAMES = new Hashtable();
		CA_NAMES.put(KICA, "\uC815\uBCF4\uC778\uC99D");
		CA_NAMES.put(SIGNKOREA, "\uC99D\uAD8C\uC804\uC0B0");
		CA_NAMES.put("yessign", "\uAE08\uC735\uACB0\uC81C\uC6D0");
		CA_NAMES.put("NCASign", "\uC804\uC0B0\uC6D0");
		CA_NAMES.put("CrossCert", "\uC804\uC790\uC778\uC99D");
		CA_NAMES.put("TradeSign", "\uBB34\uC5ED\uC815\uBCF4");
		CA_NAMES_LOWER = null;
		CA_NAMES_LOWER = new Hashtable();
		CA_NAMES_LOWER.put(KICA.toLowerCase(), "\uC815\uBCF4\uC778\uC99D");
		CA_NAMES_LOWER.put(SIGNKOREA.toLowerCase(), "\uC99D\uAD8C\uC804\uC0B0");
		CA_NAMES_LOWER.put("yessign".toLowerCase(), "\uAE08\uC735\uACB0\uC81C\uC6D0");
		CA_NAMES_LOWER.put("NCASign".toLowerCase(), "\uC804\uC0B0\uC6D0");
		CA_NAMES_LOWER.put("CrossCert".toLowerCase(), "\uC804\uC790\uC778\uC99D");
		CA_NAMES_LOWER.put("TradeSign".toLowerCase(), "\uBB34\uC5ED\uC815\uBCF4");
		CA_CODES = null;
		CA_CODES = new Hashtable();
		CA_CODES.put("0", KICA);
		CA_CODES.put("1", SIGNKOREA);
		CA_CODES.put("2", "yessign");
		CA_CODES.put("3", "NCASign");
		CA_CODES.put("4", "CrossCert");
		CA_CODES.put("5", "TradeSign");
	}
}
