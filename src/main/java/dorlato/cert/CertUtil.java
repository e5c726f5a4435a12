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
	 * Walks the comma-separated fields for the first one whose name is s1 in all lower or all
	 * upper case; a mixed-case name is not matched. The value is trimmed and ends at the next
	 * comma. For example, ("cn=A, o=yessign", "o") gives "yessign". Returns null when no field
	 * matches.
	 */
	public static String extractDnField(String s, String s1)
	{
		String s2 = s.trim();
		String s3 = (new StringBuffer(String.valueOf(s1))).append("=").toString();
		String s4 = s3.toLowerCase();
		String s5 = s3.toUpperCase();
		do
		{
			if(s2.startsWith(s4) || s2.startsWith(s5))
			{
				int j = s2.indexOf(",");
				if(j < 0)
					return s2.substring(s3.length()).trim();
				else
					return s2.substring(s3.length(), j).trim();
			}
			int i = s2.indexOf(",");
			if(i < 0)
				return null;
			s2 = s2.substring(i + 1).trim();
		} while(true);
	}

	// Each policy character is a CA code whose certificates come first, in that order;
	// an "X" leaves out the certificates of CAs not listed
	public static List filterByIssuerCodes(String s, List list)
	{
		// Example with the default policy "201E": yessign certificates come first, then KICA, then
		// SignKorea, then the rest. "E" is neither a code nor "X", so it is ignored.
		Vector vector = new Vector();
		List list1 = list;
		boolean flag = false;
		for(int i = 0; i < s.length(); i++)
		{
			String s1 = s.substring(i, i + 1);
			if(CA_CODES.containsKey(s1))
			{
				String s2 = (String)CA_CODES.get(s1);
				Vector vector1 = new Vector();
				for(int j = 0; j < list1.size(); j++)
				{
					CertEntry certentry = (CertEntry)list1.get(j);
					String s3 = certentry.getCertInfo().getIssuerDN();
					String s4 = extractDnField(s3, "o");
					if(s2.equals(s4))
						vector.add(certentry);
					else
						vector1.add(certentry);
				}

				// Later codes see only the certificates not yet taken, so no entry is added twice.
				// The loop stops early once none are left.
				list1 = vector1;
				if(vector1.isEmpty())
					break;
				continue;
			}
			if(s1.equals("X"))
				flag = true;
		}

		// Without "X", the unmatched certificates are appended in their sorted order.
		if(!flag)
		{
			for(int k = 0; k < list1.size(); k++)
				vector.add((CertEntry)list1.get(k));

		}
		return vector;
	}

	/**
	 * Works on a copy, so the input list is left unchanged. Uses a selection-style sort by
	 * notAfter, latest first.
	 */
	public static List sortByExpiry(List list)
	{
		Vector vector = new Vector();
		for(int i = 0; i < list.size(); i++)
			vector.add((CertEntry)list.get(i));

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
	public static Hashtable CA_NAMES_LOWER;
	public static Hashtable CA_CODES;

	/**
	 * CA_CODES maps each single-character policy code to the name compared with the issuer's "o"
	 * field.
	 */
	static 
	{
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
