/*
 * Finds certificate and PBE-encrypted private key files in a directory tree, loads them into
 * CertEntry objects, decrypts keys with a password and re-encrypts them under a new one.
 * loadCertificates needs setPath first. It walks CA directories named in CA_NAMES_LOWER, then
 * their USER directory, then each subdirectory holding one signing certificate and key, with an
 * optional second km pair. Each entry points back to this object as its signer, and loadKeyPair,
 * loadPrivateKey and storeKey work on the key bytes and paths the scan recorded. log writes to
 * standard output, prefixed with logTag.
 */
package dorlato.cert;

import dorlato.cms2.PbeKeyDecryptor;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.cms.PbeTool;
import dorlato.security.cert.X509CertInfo;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.util.List;
import java.util.Vector;

public class CertManagerImpl extends AbstractSigner {
	
	/**
	 * Levels passed to log; any other number prints as NONE.
	 */
	static public int debugLevel = 0;
	static public int infoLevel = 1;
	static public int warnLevel = 2;
	static public int errorLevel = 3; 
	
	public String logTag = "[BTWCertManagerImpl]" ; 
	public boolean debugEnabled = false ; 
	
	/**
	 * Returned by getKind; the constructor sets it to an empty string.
	 */
	protected String name = null ; 
	
	/**
	 * Root directory that loadCertificates scans; it is set through setPath.
	 */
	protected String path = null ; 
	
	public CertManagerImpl() {
		name = "" ; 
	}
	
	/**
	 * Deletes a file or a whole directory tree.
	 * @param file
	 * @return true if everything was deleted
	 */
	private boolean deleteRecursively(File file) {
		boolean deleted = false ; 
		if ( file.isDirectory() ) {
			File [] childs = file.listFiles() ; 
			for ( int i = 0 ; i < childs.length ; i ++ ) {
				// Stops at the first child that cannot be deleted and returns false, leaving the
				// remaining children and the directory itself in place.
				if ( !deleteRecursively(childs[i]) ) return deleted ; 
			}
			deleted = file.delete() ; 
		} else {
			deleted = file.delete() ; 
		}
		return deleted ; 
	}
	
	
	/**
	 * Reads the whole file.
	 * @param file
	 * @return bytes
	 * @throws IOException
	 */
	private byte [] readFileBytes(File file) throws IOException {
		// The buffer size comes from the file length, cast to int. read may return fewer bytes
		// than asked, so the loop keeps reading until the buffer is full, and an early end of
		// stream raises EOFException.
		byte [] buf = new byte[(int)file.length()] ; 
		FileInputStream in = new FileInputStream(file) ; 
		for ( int offset = 0, readed = 0 ; offset < buf.length ; offset += readed ) {
			readed = in.read(buf, offset, buf.length - offset) ; 
			if ( readed < 0 ) {
				throw new EOFException("invalid eof: " + file) ; 
			}
		}
		in.close() ; 
		return buf ; 
	}

	@Override
	public String getKind() {
		return name ; 
	}	
	
	@Override
	public PrivateKey loadPrivateKey(CertEntry certEntry, int index, String password) {
		PrivateKey pri = null ; 
		// The index chooses which key is decrypted; element 0 of the result is the private key.
		Object [] keys = loadKeyPair(certEntry, index, password) ; 
		pri = (PrivateKey) keys[0] ; 
		return pri ; 
	}
	
	/**
	 * Prints a log line.
	 * @param logLevel ( debug, info, warn, error )
	 * @param msg
	 */
	public void log(int logLevel, String msg) {
		String nowStr = DateUtil2.currentCompactSeconds() ; 
		String logLevelStr = "NONE " ; 
		if ( logLevel == debugLevel ) {
			logLevelStr = "DEBUG" ; 
		} else if ( logLevel == infoLevel ) {
			logLevelStr = "INFO " ; 
		} else if ( logLevel == warnLevel ) {
			logLevelStr = "WARN " ; 
		} else if ( logLevel == errorLevel ) {
			logLevelStr = "ERROR" ; 
		}
		System.out.println( nowStr + " " + logLevelStr + " " + this.logTag + " " + msg ) ; 
	}
	
	@Override
	public void storeKey(CertEntry certEntry, String oldPassword, String newPassword) throws IOException {
		boolean isAlt = false ; 
		byte [] signKey = null, encryptKey = null ; 
		
		signKey = certEntry.getSignPrivateKey() ;  
		// The signing key is required. The km key is optional and, when present, is re-encrypted
		// along with it.
		if ( signKey == null ) throw new IllegalArgumentException("invalid pbe private-key (signPri)") ; 
		encryptKey = certEntry.getKmPrivateKey() ; 
		if ( encryptKey != null ) isAlt = true ; 
		
		PbeTool oldPbeTool = new PbeTool(oldPassword) ; 
				
		// decrypt with the old password
		byte [] sign_sign = null ; 
		byte [] sign_encrypt = null ;
		// Decrypting with the old password comes first, so a wrong password fails before the
		// policy check or any file change. Every decryption error is reported as
		// PasswordException.
		try {
			sign_sign = oldPbeTool.decryptPbeData(signKey) ; 
			if ( isAlt ) {
				sign_encrypt = oldPbeTool.decryptPbeData(encryptKey) ; 
			}
		} catch ( Exception ex ) {
			throw new PasswordException("invalid password") ; 
		}
	
		// isStrongPassword checks the new password only after the old one has proved valid.
		if ( ! isStrongPassword(newPassword) ) {
			throw new PolicyException("invalid passphrase-policy") ; 			
		}
		// encrypt with the new password
		PbeTool newPbeTool = new PbeTool(newPassword) ; 
		byte [] new_sign_sign = newPbeTool.encryptWithDefault(sign_sign) ; 
		byte [] new_sign_encrypt = null ; 
		if ( isAlt ) new_sign_encrypt = newPbeTool.encryptWithDefault(sign_encrypt) ; 
		
		// delete old file 
		File pbePriFile = new File(certEntry.getSignPrivateKeyPath()) ; 
		// The new signing key is always written as signPri.key in the directory of the old file,
		// whatever that file was called.
		File signPriKey = new File(pbePriFile.getParentFile(), "signPri.key") ; 
		// The old file is deleted before the new bytes are written, and the entry is updated only
		// after the write completes.
		if ( !pbePriFile.delete() ) {
			throw new RuntimeException("old pbe private-key(sign) is not deleted") ; 
		}
		FileOutputStream out = new FileOutputStream(signPriKey) ; 
		out.write(new_sign_sign) ; 
		out.close() ; 
		certEntry.setSignPrivateKey(new_sign_sign) ; 
		certEntry.setSignPrivateKeyPath(signPriKey.getAbsolutePath()) ; 
		
		if ( isAlt ) {
			File altEncryptPriFile = new File(certEntry.getKmPrivateKeyPath()) ; 
			// The km key keeps its old name and directory, so it is rewritten at the same path
			// after the old file is deleted.
			File altEncryptPriKey = new File(altEncryptPriFile.getParentFile(), altEncryptPriFile.getName()) ; 
			
			if ( !altEncryptPriFile.delete() ) {
				throw new RuntimeException("old pbe private-key(km) is not deleted") ;
			}
			out = new FileOutputStream(altEncryptPriKey) ; 
			out.write(new_sign_encrypt) ; 
			out.close() ; 
			certEntry.setKmPrivateKey(new_sign_encrypt) ; 
			certEntry.setKmPrivateKeyPath(altEncryptPriKey.getAbsolutePath()) ; 
		} 
	}
	
	@Override
	public boolean checkValidity(CertEntry certEntry) throws IOException {
		// Valid only when the certificate info's checkValidity returns 0; any other result counts
		// as invalid.
		return certEntry.getCertInfo().checkValidity() == 0 ; 
	}
	
	@Override
	public List loadCertificates() throws Exception {
		List certs = new Vector() ; 
		
		File dataPath = new File(path) ; 
		// A missing path, or one that is not a directory, gives an empty list with a warning
		// rather than an exception.
		if ( ! dataPath.exists() || ! dataPath.isDirectory() ) {
			log( warnLevel, "NPKI path is not found : " + this.path ) ; 
			return certs ; 
		}
		
		File [] caDirs = dataPath.listFiles() ; 
		File [] userDirs = null ; 
		File [] dnDirs = null ; 
		File [] files = null ; 
		
		
		// select user certificate 
		if ( debugEnabled ) {
			log(debugLevel, "selectUserCert() .. : " + this.path); 
			for ( int i = 0  ; i < caDirs.length ; i ++ ) {
				log(debugLevel, " - caDirs(" + i + "): " + caDirs[i].getPath() + "<<");	
			}
			log(debugLevel, "");
		}
		
		
		for ( int i = 0 ; i < caDirs.length  ; i ++  ) {
			if ( caDirs[i].isDirectory()) {
				// valid ca directory name .. 
				if ( CA_NAMES_LOWER.containsKey(caDirs[i].getName().toLowerCase()) ) {
					userDirs = caDirs[i].listFiles() ; 
					
					if ( debugEnabled ) {
						for ( int j = 0 ; j < userDirs.length ; j ++ ) {
							log(debugLevel, " - [" + i + "]" + " userDirs(" + j + "): " + userDirs[j].getPath() + "<<");	
						}
						log(debugLevel, "");
					}
					
					for ( int j = 0 ; j < userDirs.length ; j ++ ) {
						// finds USER directory 
						if ( userDirs[j].isDirectory() && userDirs[j].getName().equalsIgnoreCase("USER") ) {
							dnDirs = userDirs[j].listFiles() ; 
							
							if ( debugEnabled ) {
								for ( int k = 0 ; k < dnDirs.length ; k ++ ) {
									log(debugLevel, " - [" + i + "][" + j + "] dnDirs(" + k + "): " + dnDirs[k].getPath() + "<<");	
								}
								log(debugLevel, "");
							}
							
							// Each subdirectory of USER is one candidate entry.
							for ( int k = 0 ; k < dnDirs.length ; k ++ ) {
								if ( dnDirs[k].isDirectory() ) {
									files = dnDirs[k].listFiles() ;  
									
									if ( debugEnabled ) {
										for ( int e = 0 ; e < files.length ; e ++ ) {
											log(debugLevel, " - [" + i + "][" + j + "][" + k + "] files(" + e + "): " + files[e].getPath() + "<<");	
										}
										log(debugLevel, "");
									}
									
									File signCert = null, signPri = null, encryptCert = null, encryptPri = null ; 
									for ( int e = 0 ; e < files.length ; e ++ ) {
										if ( files[e].isFile() ) {
											if ( files[e].getName().equalsIgnoreCase("signCert.der") ) {
												signCert = files[e] ; 
											} else if ( files[e].getName().equalsIgnoreCase("signPri.key") ) {
												signPri = files[e] ; 
											} else if ( files[e].getName().equalsIgnoreCase("") ) {
												encryptCert = files[e] ; 
											} else if ( files[e].getName().equalsIgnoreCase("") ) {
												encryptPri = files[e] ; 
											} 
										}
									}  
									// An entry missing either sign file is skipped with a warning,
									// and the scan goes on to the next directory.
									if ( signCert == null ) {
										log(warnLevel, "'signCert.der' not found : " + dnDirs[k].getPath() + "/") ; 
										continue ; 
									} 
									if ( signPri == null ) { 
										log(warnLevel, "'signPri.key' not found : " + dnDirs[k].getPath() + "/") ; 
										continue ; 
									} 
									// The km pair is used only when both its certificate and its
									// key were found; one without the other is ignored.
									boolean isAlt = true ; 
									if ( encryptCert == null || encryptPri == null ) {
										isAlt = false ; 
									}
									
									byte [] signRaw = readFileBytes(signCert) ; 
									byte [] signKey = readFileBytes(signPri) ; 
									
									byte [] encryptRaw = null ; 
									if ( isAlt ) encryptRaw = readFileBytes(encryptCert) ; 
									byte [] encryptKey = null ; 
									if ( isAlt ) encryptKey = readFileBytes(encryptPri) ; 
								 
									
									CertEntry certEntry = new CertEntry() ; 
									certEntry.setSigner(this) ;
									// Key bytes are stored still encrypted and are decrypted only
									// in loadKeyPair.
									certEntry.setSignCert(new X509CertInfo(signRaw)) ;  
									certEntry.setSignCertPath(signCert.getAbsolutePath()) ; 
									certEntry.setSignPrivateKey(signKey) ; 
									certEntry.setSignPrivateKeyPath(signPri.getAbsolutePath()) ; 
									
									if ( isAlt ) {
										certEntry.setKmCert(new X509CertInfo(encryptRaw)) ; 
										certEntry.setKmCertPath(encryptCert.getAbsolutePath()) ; 
										certEntry.setKmPrivateKey(encryptKey) ; 
										certEntry.setKmPrivateKeyPath(encryptPri.getAbsolutePath()) ; 
									}
									
									certs.add(certEntry) ; 								 
									
								}
							}	
						}
					}
				} 
			}
		}
		
		if ( certs.isEmpty() ) {
			log( infoLevel, "no certificate exists: " + this.path ) ;
		}  else {
			log( infoLevel, certs.size() + " certificate(s) selected : " + this.path ) ; 		
			// filter the selected certificates
			certs = selectCertificates(certs) ; 
			log( infoLevel, certs.size() + " certificate(s) filtered : " + this.path ) ; 		
		}
		
		return certs ; 
	}
	
	@Override
	public Object[] loadKeyPair(CertEntry certEntry, int index, String password) {
		byte [] pbeData = null ; 
		// keyIndex selects the signing key and altKeyIndex the km key. Any other index, or the km
		// index on an entry without a km key, leaves pbeData null and throws
		// IllegalArgumentException.
		if ( index == this.keyIndex ) { 
			pbeData = certEntry.getSignPrivateKey() ; 
		} else if ( index == this.altKeyIndex ) {
			pbeData = certEntry.getKmPrivateKey() ; 
		} 
		if ( pbeData == null ) throw new IllegalArgumentException("invalid pbe private-key") ; 
		
		byte [] pri = null, pub = null ; 
		
		PbeKeyDecryptor tool = PbeKeyDecryptor.getInstance() ; 
 
		try {
			// Any failure while decrypting is reported as PasswordException.
			pri = tool.decrypt(password, pbeData) ; 
		} catch ( Exception ex ) {
			throw new PasswordException("invalid password") ; 
		}
		// The public key bytes are read from the same tool instance after decrypt has run.
		pub = tool.getPublicKey() ; 
		
		// [0] : private key, [1] : public key bytes
		return new Object [] { new RSAPrivateKeyDorlato(pri), pub } ; 
		
	}
	
	/**
	 * Returns the directory set by setPath.
	 */
	public String getPath2() {
		return this.path ; 
	}

	public void setPath(String path) {
		this.path = path ; 
	}
	
}
