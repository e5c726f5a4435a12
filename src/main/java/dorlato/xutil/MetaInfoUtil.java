/*
 * Prints the main manifest of a jar. getManifest pulls the single manifest entry out of the
 * archive through ZipUtil and returns its text, and main prints it between banner lines.
 */
package dorlato.xutil;

import java.util.Map;

/**
* This class print out META-INF/MANIFEST.MF of the given jar-file.
*
* For example;
* <pre>
* C:\tmp\prj>java dorlato.xutil.MetaInfoUtil c:\tmp \btworks4jce.jar
* </pre>
* You need to specify a JARFILE which contains <code>META-INF/MANIFEST.MF</code>.
*/
public class MetaInfoUtil {

	public static final String LNSP = System.getProperty("line.separator");
	public static String MANIFEST = "META-INF/MANIFEST.MF";
	public static String TITLE = "dorlato4jce";
	
	public static String getManifest(String jarfilePath) throws java.io.IOException {
		return getManifest(jarfilePath, true);
	}
	public static String getManifest(String jarfilePath, boolean removeEmptyLine) throws java.io.IOException {
		Map env = new java.util.HashMap();
		// A null value registers the key, so decompressWithEnv extracts only this entry. If the
		// jar has no such entry, the value stays null and null is returned.
		env.put(MANIFEST, null);
		ZipUtil.decompressFileWithEnv(new java.io.File(jarfilePath), env);
		byte [] mf = (byte[])env.get(MANIFEST);
		if ( mf == null ) return null;

		java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.ByteArrayInputStream(mf)));
		StringBuffer buf = new StringBuffer();
		String s;
		while ( (s=reader.readLine()) != null) {
			// In trimming mode each line is trimmed and reading stops at the first blank line,
			// which ends the main section of a manifest; otherwise every line is kept unchanged.
			if (removeEmptyLine) if ((s=s.trim()).length()==0) break;
			buf.append(s).append(LNSP);
		}
		reader.close();
		return buf.toString();
	}

	public static void main(String [] args) throws Exception {
		if (args.length == 0) {
			System.out.println("* usage: java dorlato.xutil.MetaInfoUtil JARFILE");
			System.out.println("     eg. java -jar ./dorlato4jce.jar ./dorlato4jce.jar");
			System.exit(0);
		}
		System.out.println("******************* "+MANIFEST+" *******************");
		System.out.print(getManifest(args[0]));
		System.out.println("************************************************************");
	}

}
