/*
 * Checks a signed crypto-module jar, read either from a file or from an InputStream returned by a
 * static no-argument method reached by reflection. verify reads three META-INF entries: a text
 * listing of entry names with Base64 SHA-1 digests, a signature over that listing, and a
 * certificate whose subject public key checks the signature. Every other non-directory entry must
 * match its listed digest, and every listed name must be present. verifyDefault chooses where the
 * jar comes from using system properties and the EXT_DIRS path list, and main runs either route
 * from the command line in approved mode.
 */
package dorlato.codesign;

import dorlato.x509.Certificate;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.Base64;
import dorlato.xcrypto.CryptoContext;
import dorlato.xcrypto.CryptoDigest;
import dorlato.xcrypto.Signer;
import dorlato.xutil.ZipUtil;
import dorlato.xutil.ZipUtil.ZipEntryContent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CodeVerifier implements Verifier {

	/**
	 * rType selectors: with FILE_TYPE the rsc argument must be a File, with RESOURCE_TYPE a
	 * String[] holding a class name and a method name.
	 */
	public static final int FILE_TYPE = 1; 
	public static final int RESOURCE_TYPE = 2;

	/**
	 * Calls a public static no-argument method by reflection and casts its result to InputStream;
	 * any failure, such as a missing class or a non-static method, is rethrown as a
	 * RuntimeException carrying only the original exception's text.
	 */
	private InputStream loadResource(String clazz, String method) {
		try {
			Class clz = Class.forName(clazz);
			Method m = clz.getMethod(method, (Class[])null);
			return (InputStream)m.invoke(null, (Object[])null);
		} catch (Exception e) {
			throw new RuntimeException(""+e);
		}
	}
	
    /**
     * Returns every zip entry of the module as ZipEntryContent items; for RESOURCE_TYPE the stream
     * is closed in finally even when decompression throws, and a failed close is ignored.
     */
    private List loadEntries(int rType, Object rsc) throws IOException {
    	List entries = null;
		if (rType == FILE_TYPE) {
			File jarFile = (File)rsc;
			if (!jarFile.exists()) {
				throw new FileNotFoundException("crypto-module is not found : dorlato4jce-kcmv.jar");
			}
			entries = ZipUtil.decompressFileAsList(jarFile);
		} else if (rType == RESOURCE_TYPE) {
			String[] s = (String[])rsc;
			String clazz = s[0];
			String method = s[1];
			InputStream in = null;
			try {
				in = loadResource(clazz, method);
				if (in == null) {
					throw new IllegalArgumentException(
							"crypto-module-resource is invalid : "+clazz+" - "+method+"()");
				}
				entries = ZipUtil.decompressAsList(in);
			} finally {
				if (in != null) {
					try { in.close(); } catch (Exception ignore) {}
				}
			}
		} else {
			throw new IllegalArgumentException("invalid rsc-type : "+rType);
		}
		return entries;
    }
    
    /**
     * Same source handling as loadEntries, but fills the caller's map instead of returning a list;
     * verify seeds the map with the entry names it wants.
     */
    private void readEntriesInto(int rType, Object rsc, Map map) throws IOException {
		if (rType == FILE_TYPE) {
			File jarFile = (File)rsc;
			if (!jarFile.exists()) {
				throw new FileNotFoundException("crypto-module is not found : dorlato4jce-kcmv.jar");
			}
			ZipUtil.decompressFileWithEnv(jarFile, map);
		} else if (rType == RESOURCE_TYPE) {
			String[] s = (String[])rsc;
			String clazz = s[0];
			String method = s[1];
			InputStream in = null;
			try {
				in = loadResource(clazz, method);
				if (in == null) {
					throw new IllegalArgumentException(
							"crypto-module-resource is invalid : "+clazz+" - "+method+"()");
				}
				ZipUtil.decompressWithEnv(in, map);
			} finally {
				if (in != null) {
					try { in.close(); } catch (Exception ignore) {}
				}
			}
		} else {
			throw new IllegalArgumentException("invalid rsc-type : "+rType);
		}
    }

	/**
	 * Static, no-argument and returning an InputStream, so it fits the class.method form read from
	 * btwcrypto.jar.resource-by-reflection, e.g. dorlato.codesign.CodeVerifier.openReleaseJar.
	 */
	public static InputStream openReleaseJar() throws Exception {
		System.out.println(" - [*] getResourceInMyEnv() invoked..");
		File jar = new File("e:/work/eclipse_ws/BTW-Crypto/release/jar/dorlato4jce-kcmv.jar");
		System.out.println(" - [*] getResourceInMyEnv() exists ? : "+jar.exists());
		return new FileInputStream(jar);
	}
	/**
	 * EXT | JAR_FILE
	 * 
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("* usage: java dorlato.test.cs.CodeVerifier EXT|JAR_FILE");
			System.out.println("     eg. java dorlato.test.cs.CodeVerifier EXT");
			System.out.println("     eg. java dorlato.test.cs.CodeVerifier release/jar/dorlato4jce-kcmv.jar");
			System.exit(0);
		}
		// Approved mode is set before any verification runs.
		CryptoContext.getInstance().setApprovedMode(true);
		boolean r;
		if (args[0].equalsIgnoreCase("ext")) {
			r = new CodeVerifier().verifyDefault();
		} else {
			File jar = new File(args[0]);
			r = new CodeVerifier().verify(FILE_TYPE, jar);
		}
		System.out.println(" -> verification result : "+r);
	}

	public boolean verifyDefault() throws FileNotFoundException, IOException, 
		IllegalArgumentException, InvalidKeyException, SignatureException {
		
		// Sources are tried in a fixed order: the directory in btwcrypto.jar.path, then the
		// reflection property, then each EXT_DIRS entry. A jar missing under the first property
		// falls through to the next source rather than failing.
		String v = System.getProperty("btwcrypto.jar.path");
		if (v != null) {
			File jar = new File(v, "dorlato4jce-kcmv.jar");
			if (jar.exists()) {
				return verify(FILE_TYPE, jar);
			}
		}
		boolean r;
		v = System.getProperty("btwcrypto.jar.resource-by-reflection");
		if (v != null) {
			// The split is at the last dot, so a.b.Res.open gives class a.b.Res and method open; a
			// value with no dot (i = -1) or a leading dot (i = 0) is rejected.
			int i = v.lastIndexOf(".");
			if (i <= 0) {
				throw new IllegalArgumentException(
						"illegal resource for reflection: "+v);
			}
			String clazz = v.substring(0, i);
			String method = v.substring(i+1);
			r = verify(RESOURCE_TYPE, new String[]{ clazz, method });
		} else {
			// Stops at the first directory holding the jar; jar is reset to null after each miss,
			// so null after the loop means no directory had it.
			StringTokenizer st = new StringTokenizer(EXT_DIRS, File.pathSeparator);
			File jar = null;
			while (st.hasMoreTokens()) {
				v = st.nextToken();
				jar = new File(v, "dorlato4jce-kcmv.jar");
				if (jar.exists()) {
					break;
				}
				jar = null;
			}
			if (jar == null) {
				throw new FileNotFoundException("crypto-module is not found : dorlato4jce-kcmv.jar");
			}
			r = verify(FILE_TYPE, jar);
		}
		return r;
	}
	
	public boolean verify(int rType, Object rsc)
		throws FileNotFoundException, IOException, 
			IllegalArgumentException, InvalidKeyException, SignatureException {
		/*
		 * Read from module
		 * 1/ manifest
		 * 2/ signature, certificate
		 */
		Map entryMap = new HashMap();
		// Seeded with null so readEntriesInto knows which entries to capture; a key still null
		// afterwards is treated below as a missing entry.
		entryMap.put("META-INF/BTW-CRYPTO.TBS", null);
		entryMap.put("META-INF/BTW-CRYPTO.SIG", null);
		entryMap.put("META-INF/BTW-CRYPTO.CERT", null);
		readEntriesInto(rType, rsc, entryMap);
		
		byte[] tbs = (byte[])entryMap.get("META-INF/BTW-CRYPTO.TBS");
		byte[] sig = (byte[])entryMap.get("META-INF/BTW-CRYPTO.SIG");
		byte[] cert = (byte[])entryMap.get("META-INF/BTW-CRYPTO.CERT");
		// * assure
		if (tbs == null) 
			throw new IllegalArgumentException("jar-entry required: META-INF/BTW-CRYPTO.TBS");
		if (sig == null) 
			throw new IllegalArgumentException("jar-entry required: META-INF/BTW-CRYPTO.SIG");
		if (cert == null) 
			throw new IllegalArgumentException("jar-entry required: META-INF/BTW-CRYPTO.CERT");
			
		String line;
		// Only "Name: " lines are used, each paired with the very next line, whose text after its
		// first colon is the Base64 digest; e.g. "Name: a/B.class" then "SHA1-Digest: xyz=" maps
		// a/B.class to xyz=. Other lines are skipped, and a repeated name keeps its last value.
		BufferedReader bin = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(tbs)));
		Map map = new Hashtable();
		while (true) {
			line = bin.readLine();
			if (line == null) {
				break;
			}
			if (line.startsWith("Name: ")) {
				int i = line.indexOf(":");
				String name = line.substring(i+1).trim();
				String line2 = bin.readLine();
				if (line2 == null || line2.indexOf(":") < 0) {
					throw new IllegalArgumentException("illegal format: META-INF/BTW-CRYPTO.TBS");
				}
				String value = line2.substring(line2.indexOf(":")+1).trim();
				map.put(name, value);
			}
		}
		bin.close();
		
		// A listing with no Name lines is rejected as malformed before any entry is hashed.
		if (map.isEmpty()) {
			throw new IllegalArgumentException("illegal format: META-INF/BTW-CRYPTO.TBS");
		}
		// The module is read a second time, now in full; for RESOURCE_TYPE the reflective method
		// is called again.
		List entries = loadEntries(rType, rsc);
		Iterator i = entries.iterator();
		ZipEntryContent ze;
		while (i.hasNext()) {
			ze = (ZipEntryContent)i.next();
			if (ze.isDirectory) {
				continue;
			}
			// META-INF entries hold the listing, signature and certificate themselves, so they are
			// left out of the digest check.
			if (ze.name.startsWith("META-INF/")) {
				continue;
			}
			byte[] digest = CryptoDigest.create("SHA-1").digest(ze.content);
			String digestText = Base64.encode(digest);
			String registered = (String)map.get(ze.name);
			if (registered == null) {
				throw new SignatureException("non-registered class: "+ze.name);
			}
			if (!registered.equals(digestText)) {
				throw new SignatureException("invalid class: "+ze.name);
			}
			// Removing each matched name means a repeated entry name fails as non-registered on
			// its second pass, and whatever remains after the loop was listed but absent from the
			// jar.
			map.remove(ze.name);
		}
		if (!map.isEmpty()) {
			throw new SignatureException("removed class(es): "+map);
		}
		
		// The signature covers the raw TBS bytes, which binds the digests checked above to the
		// certificate's key; a bad signature returns false, while every earlier failure throws.
		Certificate cinfo = new Certificate("signerCert");
		cinfo.decode(cert);
		byte[] publicKeyBytes = (byte[])cinfo.getTbsCertificate().getSubjectPublicKeyInfo().getSubjectPublicKey().getValue();
		RSAPublicKeyDorlato publicKey = new RSAPublicKeyDorlato(publicKeyBytes);
		Signer signer = Signer.getInstance("SHA1withRSAandMGF1");
		signer.initVerify(publicKey);
		signer.update(tbs);
		return signer.verify(sig);
	}
}
