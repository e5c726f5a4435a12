/*
 * Builds PKI request messages from state held in fields and exchanges them with a server over a
 * TCP socket. Setters fill in keys, the key id, the PBM salt and iteration count, evidence,
 * general info, status and time, and the build methods read these fields directly, so the setters
 * must run first. pkiBodyType selects which header fields buildPkiHeader sets and which content
 * buildPkiBody builds. protectPkiMessage encodes header and body and, except for types 21 and 211,
 * appends a protection element and rebuilds the outer length by hand. toBytes returns that
 * encoding, sendAndReceive frames a buffer and reads one reply, and sendRevocationRequest sends a
 * patched type 19 message and closes the streams.
 */
package dorlato.cert2;

import dorlato.asn1.Asn1Element;
import dorlato.asn1.Asn1GeneralizedTime;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1PrintableString;
import dorlato.asn1.AnyType;
import dorlato.asn1.BaseASN1Object;
import dorlato.asn1.BitString;
import dorlato.asn1.IA5String;
import dorlato.asn1.ObjectID;
import dorlato.asn1.OctetStringValue;
import dorlato.asn1.SequenceOf;
import dorlato.cmp.AttributeHolder;
import dorlato.cmp.BasicPKIMessage;
import dorlato.cmp.CertEvidenceBuilder;
import dorlato.cmp.CertEvidenceHolder;
import dorlato.asn1.cms.IssuerAndSerialNumber;
import dorlato.cmp.CertRepBuilder;
import dorlato.cmp.CertRequest;
import dorlato.cmp.CertRequestBody;
import dorlato.cmp.CertRequestMessage;
import dorlato.cmp.CertTemplate;
import dorlato.cmp.CertifiedKeyRequest;
import dorlato.cmp.EvidenceBlock;
import dorlato.cmp.GenMessageBody;
import dorlato.cmp.GenRequestBody;
import dorlato.cmp.GeneralInfoEntry;
import dorlato.cmp.HashContentHolder;
import dorlato.cmp.PKIBody;
import dorlato.cmp.PKIHeader;
import dorlato.cmp.PKIProtection;
import dorlato.cmp.PbmParameterHolder;
import dorlato.cmp.PopoPkiBody;
import dorlato.cmp.PopoSigningKey;
import dorlato.cmp.ProtectedPart;
import dorlato.cmp.RdnHolder;
import dorlato.cms.DerOutputStream;
import dorlato.pki.cmp.RevRequestBody;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.security.cert.X509CertInfo;
import dorlato.util.BytesUtil;
import dorlato.x509.AlgorithmIdentifier;
import dorlato.x509.AlgorithmIdentifier2;
import dorlato.x509.AsnOctetHolder;
import dorlato.x509.AttributeType;
import dorlato.x509.AttributeTypeAndValue2;
import dorlato.x509.DistinguishedName;
import dorlato.x509.FailInfoBits;
import dorlato.x509.GeneralName;
import dorlato.x509.IssuerSerial;
import dorlato.x509.KeyIdentifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class CmpClient {

	/**
	 * Every header gets version 0 and the current time, and the rest depends on pkiBodyType. Type
	 * 11 gets sender "REVOKE" and a random nonce. Types 0, 2 and 4 get PBM protection parameters,
	 * a nonce and the key id. Type 7 gets sender "UPDATE" and an algorithm without parameters.
	 * Type 19 takes its nonces from the arguments and then shares the setup of type 21. Type 211
	 * is like 21 but with sender "UPDATE". Any other type gets only the version and the time.
	 */
	private PKIHeader buildPkiHeader(byte[] senderEvidence, byte[] recipientEvidence) {

		PKIHeader pkiHeader = new PKIHeader("header");

		Asn1Integer version = new Asn1Integer("", "0");
		pkiHeader.setProtocolVersion(version);

		Asn1GeneralizedTime time = new Asn1GeneralizedTime("messageTime");
		time.setDate(new Date());
		pkiHeader.setMessageTime(time);

		IA5String ia5 = new IA5String("");
		ia5.setValue(" ");
		ia5.getEncoded();

		GeneralName senderName = new GeneralName("sender");
		senderName.setValue(ia5);

		IA5String ia5R = new IA5String("");
		ia5R.setValue("");
		ia5R.getEncoded();

		GeneralName recipName = new GeneralName("recpt");
		recipName.setValue(ia5R);

		switch 	(pkiBodyType) {
		case 11:
			IA5String sender3 = new IA5String("");
			sender3.setValue("REVOKE");
			sender3.getEncoded();

			GeneralName senderName3 = new GeneralName("sender");
			senderName3.setValue(sender3);

			pkiHeader.setSender(senderName3, 1);
			pkiHeader.setRecipient(recipName, 1);
			// Each build that makes a nonce overwrites the senderNonce field, so the field always
			// holds the nonce of the most recent header.
			senderNonce = new OctetStringValue("senderNonce");
			Random rnd3 = new Random();
			byte[] nonce3 = new byte[0x10];
			rnd3.nextBytes(nonce3);
			senderNonce.setValue(nonce3);
			pkiHeader.setSenderNonce(senderNonce);

			break;
		case 0:
		case 2:
		case 4:

			AlgorithmIdentifier2 protectAlg = new AlgorithmIdentifier2("protectionAlg");
			ObjectID algorithm = new ObjectID("algorithm");
			algorithm.setValue("");
			protectAlg.setAlgorithm(algorithm);
			// The parameter block carries pbmSalt and iterationCount, the same fields that
			// protectPkiMessage passes to computeMac.
			AnyType anyType = new AnyType("pbmParameter");
			anyType.setValue(buildPbmParameter().getEncoded());
			protectAlg.setParameters(anyType);


			senderNonce = new OctetStringValue("senderNonce");
			Random rnd = new Random();
			byte[] nonce = new byte[16];
			rnd.nextBytes(nonce);
			senderNonce.setValue(nonce);

			pkiHeader.setSender(senderName, 1);
			pkiHeader.setRecipient(recipName, 1);
			// This case calls createSenderKid even when senderKid is null, unlike cases 21 and
			// 211.
			pkiHeader.setSenderKid(createSenderKid());
			pkiHeader.setSenderNonce(senderNonce);
			pkiHeader.setProtectionAlg(protectAlg);
			time.setDate(new Date());
			pkiHeader.setMessageTime(time);
			break;

		case 7:

			AlgorithmIdentifier2 protectAlg1 = new AlgorithmIdentifier2("protectionAlg");
			ObjectID algorithm1 = new ObjectID("algorithm");
			algorithm1.setValue("");
			protectAlg1.setAlgorithm(algorithm1);

			senderNonce = new OctetStringValue("senderNonce");
			Random rnd1 = new Random();
			byte[] nonce1 = new byte[16];
			rnd1.nextBytes(nonce1);
			senderNonce.setValue(nonce1);

			IA5String ia5U = new IA5String("");
			ia5U.setValue("UPDATE");
			ia5U.getEncoded();

			GeneralName senderNameU = new GeneralName("sender");
			senderNameU.setValue(ia5U);

			pkiHeader.setSender(senderNameU, 1);
			pkiHeader.setRecipient(recipName, 1);
			pkiHeader.setSenderKid(createSenderKid());
			pkiHeader.setSenderNonce(senderNonce);
			pkiHeader.setProtectionAlg(protectAlg1);
			break;

		case 19:
			// Here the nonces are the caller's bytes rather than random ones.
			// sendRevocationRequest passes the chain's alt-key bytes as the sender nonce and its
			// key bytes as the recipient nonce.
			if (senderEvidence != null) {
				senderNonce = new OctetStringValue("senderNonce");
				senderNonce.setValue(senderEvidence);
				pkiHeader.setSenderNonce(senderNonce);
			}

			if (recipientEvidence != null) {
				OctetStringValue recipientNonceO = new OctetStringValue("senderNonce");
				recipientNonceO.setValue(recipientEvidence);
				pkiHeader.setRecipNonce(recipientNonceO);
			}
		// Case 19 has no break, so it continues here and also gets the sender, the recipient and
		// the optional key id.
		case 21:
			pkiHeader.setSender(senderName, 1);
			pkiHeader.setRecipient(recipName, 1);
			if (senderKid != null) {
				pkiHeader.setSenderKid(createSenderKid());
			}

			break;
		case 211:
			IA5String ia5U2 = new IA5String("");
			ia5U2.setValue("UPDATE");
			ia5U2.getEncoded();

			GeneralName senderNameU2 = new GeneralName("sender");
			senderNameU2.setValue(ia5U2);

			pkiHeader.setSender(senderNameU2, 1);
			pkiHeader.setRecipient(recipName, 1);
			if (senderKid != null) {
				pkiHeader.setSenderKid(createSenderKid());
			}
			break;
		default:

			break;
		}
		return pkiHeader;
	}

	PbmParameterHolder pbmParams;

	OctetStringValue senderNonce;
	EvidenceBlock evidence;
	Vector generalInfo;

	int iterationCount;

	byte[] pbmSalt;

	/**
	 * Wraps the content chosen by pkiBodyType in a PKIBody. Type 7 has no code of its own and
	 * falls into the request path of types 0 and 2.
	 */
	private PKIBody buildPkiBody() {
		BaseASN1Object pkiBody = null;
		switch (pkiBodyType) {

		case 7:

		case 0:
		case 2:
			pkiBody = new GenRequestBody("");

			// The first request always has id 0 and uses the sender key pair, so setSenderKeys
			// must run before this.
			CertRequestMessage certRequest = new CertRequestMessage("");
			certRequest.setCertReq(buildCertTemplate(0, 0));

			// The evidence is added as a single attribute whose value is the DER encoding of the
			// EvidenceBlock.
			if (evidence != null) {
				AttributeTypeAndValue2 moreInfoEx = new AttributeTypeAndValue2("atav");
				AttributeType type = new AttributeType("");
				type.setValue("");

				AsnOctetHolder octetValue = new AsnOctetHolder("");
				octetValue.setValue(evidence.getEncoded());

				moreInfoEx.setType(type);
				moreInfoEx.setAttributeValue(octetValue);
				SequenceOf sequence = new SequenceOf("", new AttributeTypeAndValue2(""));
				sequence.add(moreInfoEx);
				certRequest.setRegInfo(sequence);
			}

			// The proof of possession is signed with the private half of the key that goes into
			// the template.
			certRequest.setPopo(buildPopo(senderPrivateKey, newPubKeyInfo(senderPublicKey.getEncoded())));
			((GenRequestBody)pkiBody).addRequest(certRequest);

			// A second request with id 1 is added only when setAltKeys has set an alternate public
			// key. It uses the alternate key in its template and signs its proof with the
			// alternate private key.
			if (altPublicKey != null) {
				CertRequestMessage certRequest2 = new CertRequestMessage("");
				certRequest2.setCertReq(buildCertTemplate(1, 1));
				certRequest2.setPopo(buildPopo(altPrivateKey, newPubKeyInfo(altPublicKey.getEncoded())));
				((GenRequestBody)pkiBody).addRequest(certRequest2);
			}
			((GenRequestBody)pkiBody).getEncoded();

			break;
		case 11:
			// The type 11 body names only the serial number of the recipient certificate, so
			// setRecipientCert must run first. The status and the message time are added only when
			// their setters have run.
			CertTemplate tmp = new CertTemplate("certTemplate");
			tmp.setSerialNumber(new Asn1Integer("", recipientCert.getSerialNumber()));
			CertRepBuilder certRep = new CertRepBuilder("");
			certRep.setCertTemplate(tmp);
			if (statusInfo != null) {
				certRep.setStatus(statusInfo);
			}
			if (messageTime != null) {
				certRep.setMessageTime(messageTime);
			}
			pkiBody = new CertRequestBody("");
			((CertRequestBody)pkiBody).setBody(certRep);
			((CertRequestBody)pkiBody).getEncoded();
			break;
		case 21:
		case 211:

			// The content is the list built by addGeneralInfo, which is still null if
			// addGeneralInfo was never called.
			pkiBody = new GenMessageBody("genm");
			((GenMessageBody)pkiBody).setGeneralInfo(generalInfo);
			((GenMessageBody)pkiBody).getEncoded();
			break;

		case 19:
			// Type 19 has an empty content here; sendRevocationRequest later rewrites its tag byte
			// in the finished bytes.
			pkiBody = new RevRequestBody("");
			((RevRequestBody)pkiBody).getEncoded();
			break;
		default:
			break;
		}

		PKIBody pkiMessage = new PKIBody("");
		pkiMessage.setContent((Asn1Element) pkiBody);
		return pkiMessage;
	}

	/**
	 * Wraps the encoded public-key bytes as a bit string next to an algorithm identifier. This is
	 * used both for the key in the template and for the algorithm field of the proof of
	 * possession.
	 */
	private AlgorithmIdentifier newPubKeyInfo(byte[] pubKey) {

		AlgorithmIdentifier pubKeyInfo = new AlgorithmIdentifier("");

		pubKeyInfo.setAlgorithm(AlgorithmIdentifier2.create("pubalg", ""));

		BitString pubk = new BitString("");
		pubk.setValue(pubKey);
		pubKeyInfo.setSubjectPublicKey(pubk);
		return pubKeyInfo;
	}

	/**
	 * Builds one request from these parts: the issuer under tag [3], the subject under tag [5],
	 * and the public key chosen by altKey (0 for the sender key, any other value for the alternate
	 * key). When a recipient certificate is set, it also adds a control.
	 */
	private CertRequest buildCertTemplate(int certReqId, int altKey) {
		CertTemplate certTemplate = new CertTemplate("certTemplate");

		DistinguishedName ca = new DistinguishedName();
		ca.parse("");
		byte[] caA = ca.getName().getEncoded();

		// The explicit [3] header is written with a single short-form length byte, so the encoded
		// name must be under 128 bytes. For a 40-byte name this step adds the bytes a3 28 in
		// front.
		byte[] certTemplateIssuer = new byte[] {(byte) 0xa3, (byte) caA.length};
		caA = BytesUtil.add(certTemplateIssuer, caA);

		AnyType any = new AnyType("");
		any.setValue(caA);
		certTemplate.setIssuer(any);


		DistinguishedName agency = new DistinguishedName();
		agency.parse("");
		byte[] agencyA = agency.getName().getEncoded();

		certTemplateIssuer = new byte[] {(byte) 0xa5, (byte) agencyA.length};
		agencyA = BytesUtil.add(certTemplateIssuer, agencyA);

		AnyType anySubject = new AnyType("");
		anySubject.setValue(agencyA);
		certTemplate.setSubject(anySubject);

		if (altKey == 0) {
			certTemplate.setPublicKey(newPubKeyInfo(senderPublicKey.getEncoded()));
		} else {
			certTemplate.setPublicKey(newPubKeyInfo(altPublicKey.getEncoded()));

		}

		CertRequest certRequest = new CertRequest("");
		certRequest.setCertReqId(new Asn1Integer("", new StringBuffer().append(certReqId).toString()));
		certRequest.setCertTemplate(certTemplate);

		// The control pairs the issuer DN of senderCert with the serial number of recipientCert,
		// so setCertEvidence must run before any request is built while a recipient certificate is
		// set.
		if (recipientCert != null) {
			Asn1Integer issSerial = new Asn1Integer("", recipientCert.getSerialNumber());

			AttributeType type = new AttributeType("");
			type.setValue("");

			String issuerName = senderCert.getIssuerDN();
			DistinguishedName issuer = new DistinguishedName("");
			issuer.parse(issuerName);

			byte[] issuerA = issuer.getName().getEncoded();
			// the [4] header takes a long-form length from 128 bytes on
			DerOutputStream certId = new DerOutputStream();
			certId.writeTagAndLength(0xa4, issuerA.length);
			certId.write(issuerA, 0, issuerA.length);
			issuerA = certId.toByteArray();

			AnyType anyValIss = new AnyType("");
			anyValIss.setValue(issuerA);

			RdnHolder rdnHolder = new RdnHolder("");
			rdnHolder.setIssuer(anyValIss);
			rdnHolder.setSerialNumber(issSerial);


			AsnOctetHolder octetValue = new AsnOctetHolder("");
			octetValue.setValue(rdnHolder.getEncoded());

			AttributeTypeAndValue2 atav = new AttributeTypeAndValue2("atav");
			atav.setType(type);
			atav.setAttributeValue(octetValue);

			AttributeHolder controls = new AttributeHolder("");
			controls.setAttribute(atav);
			certRequest.setControls(controls);
		}

		return certRequest;
	}

	/**
	 * The POPO input holds a blank sender and the key info aId. CryptoUtil.sign signs the DER
	 * encoding of that input with pKey. The signature goes into the certified key request, which
	 * is selected as choice 1 of the proof.
	 */
	private PopoPkiBody buildPopo(PrivateKey pKey, AlgorithmIdentifier aId) {
		IA5String ia5 = new IA5String("");
		ia5.setValue(" ");
		ia5.getEncoded();

		GeneralName senderName = new GeneralName("sender");
		senderName.setValue(ia5);
		senderName.getEncoded();

		ProtectedPart pp = new ProtectedPart("");
		pp.setSender(senderName);

		PopoSigningKey pski = new PopoSigningKey("pski");
		pski.setPoposkInput(pp);
		pski.setAlgorithmId(aId);

		CertifiedKeyRequest certKReq = new CertifiedKeyRequest("");
		certKReq.setSigningKey(pski);
		certKReq.setAlgorithmId(AlgorithmIdentifier2.create("", ""));

		BitString sig = new BitString("");
		byte[] toSign = pski.getEncoded();
		sig.setValue(CryptoUtil.sign(pKey, toSign));
		certKReq.setSignature(sig);

		PopoPkiBody popo = new PopoPkiBody("pop");
		certKReq.getEncoded();
		popo.setCertifiedKeyRequest(certKReq);
		popo.setChoice(1);
		return popo;
	}

	PrivateKey macKey;
	Asn1GeneralizedTime messageTime;
	FailInfoBits statusInfo;
	X509CertInfo senderCert;
	PrivateKey senderPrivateKey;
	PublicKey senderPublicKey;
	PrivateKey altPrivateKey;
	PublicKey altPublicKey;
	X509CertInfo recipientCert;
	/**
	 * Read by every build method to choose the header fields, the body content and the protection.
	 */
	int pkiBodyType;
	byte[] senderKid;
	/**
	 * When this is non-null, protection is a MAC computed from this secret; when it is null,
	 * protection is a signature made with macKey.
	 */
	byte[] protectionKey;
	/**
	 * Opened by the first sendAndReceive and reused until sendRevocationRequest closes them.
	 */
	InputStream input ;
	OutputStream output;

	/**
	 * Type 211 is encoded with body tag 21. Types 21 and 211 are returned without protection.
	 */
	private byte[] protectPkiMessage(PKIHeader header, PKIBody body, byte[] protectionKey) {
		BasicPKIMessage message = new BasicPKIMessage("protectedPart");
		message.setHeader(header);

		if (pkiBodyType == 211) {
			message.setBody(body, 21);
		} else {
			message.setBody(body, pkiBodyType);
		}
		byte[] preProtectionBytes = message.getEncoded();

		switch (pkiBodyType) {
		case 21:
		case 211:

			break;
		default:
			
			// MAC with the PBM secret when a protection key is set, otherwise sign
			byte[] signature = null;
			if (protectionKey != null) {
				signature = CryptoUtil.computeMac(preProtectionBytes, protectionKey, pbmSalt, iterationCount);	
			} else {
				signature = CryptoUtil.sign(macKey, preProtectionBytes);
			}

			PKIProtection protecction = new PKIProtection("protection");
			protecction.setValue(signature);

			byte[] encodedSignature = protecction.getEncoded();

			// BigInteger adds a 00 sign byte when the top bit is set. A leading 00 is replaced by
			// 81, so a length of 200 gives 81 C8. A two-byte value gets 82 in front, so 300 gives
			// 82 01 2C. A length under 128 stays as its single byte.
			StringBuffer signatureBuffer = new StringBuffer();
			signatureBuffer.append(encodedSignature.length);
			byte [] signatureLength = new BigInteger(signatureBuffer.toString()).toByteArray();

			if (signatureLength[0] == 0) {
				signatureLength[0] = (byte) 0x81;
			} else if (signatureLength.length > 1) {
				signatureLength = BytesUtil.add(new byte[] {(byte) 0x82}, signatureLength);
			}
			
			// The protection element is appended after the whole encoding, which still has its old
			// outer tag and length at the front.
			preProtectionBytes = BytesUtil.add(preProtectionBytes, AsnTags.PROTECTION_TAG);
			preProtectionBytes = BytesUtil.add(preProtectionBytes, signatureLength);
			preProtectionBytes = BytesUtil.add(preProtectionBytes, encodedSignature);

			// strip the outer tag and length, then re-encode them for the new content length
			if (preProtectionBytes[1] == (byte) 0x82) {
				// The header is four bytes in the 82 form (tag, 82 and two length bytes), three
				// bytes in the 81 form and two bytes in the short form.
				preProtectionBytes = BytesUtil.subBytes(preProtectionBytes, 4);
			} else if (preProtectionBytes[1] == (byte) 0x81) {
				preProtectionBytes = BytesUtil.subBytes(preProtectionBytes, 3);
			} else {
				preProtectionBytes = BytesUtil.subBytes(preProtectionBytes, 2);
			}

			// The new content length goes through the same BigInteger step, and a leading 00 is
			// dropped. So 200 yields C8 and 1000 yields 03 E8, which takes the long prefix because
			// it is 256 or more.
			StringBuffer sizeBuffer = new StringBuffer();
			sizeBuffer.append(preProtectionBytes.length);

			byte [] size = new BigInteger(sizeBuffer.toString()).toByteArray();
			
			if (size[0] == 0) {
				size = BytesUtil.subBytes(size, 1);
		
			}

			if (preProtectionBytes.length < 256) {
				size = BytesUtil.add(AsnTags.SHORT_LENGTH_PREFIX, size);
			} else {
				size = BytesUtil.add(AsnTags.LONG_LENGTH_PREFIX, size);
			}
			preProtectionBytes = BytesUtil.add(size, preProtectionBytes);

			break;
		}
		return preProtectionBytes;
	}

	/**
	 * Replaces statusInfo with new fail bits. Codes 1 to 6 store an empty array, codes 7 and 8
	 * store fixed byte sequences, and any other code sets no bits. Only the type 11 body uses this
	 * value.
	 */
	public void setStatusReason(int statusReason) {
		statusInfo = new FailInfoBits("reason");
		switch (statusReason) {
		case 1:
			byte[] asd = new byte[] {};
			statusInfo.setBits(asd);
			break;
		case 2:
			byte[] asd1 = new byte[] {};
			statusInfo.setBits(asd1);
			break;
		case 3:
			byte[] asd2 = new byte[] {};
			statusInfo.setBits(asd2);
			break;
		case 4:
			byte[] asd3 = new byte[] {};
			statusInfo.setBits(asd3);
			break;
		case 5:
			byte[] asd4 = new byte[] {};
			statusInfo.setBits(asd4);
			break;
		case 6:
			byte[] asd5 = new byte[] {};
			statusInfo.setBits(asd5);
			break;
		case 7:
			byte[] pop = new byte[4];
			pop[0] = 0x3;
			pop[1] = 0x2;
			pop[3] = 0x1;
			statusInfo.setBits(pop);
			break;

		case 8:
			byte[] mts = new byte[5];
			mts[0] = 0x3;
			mts[1] = 0x3;
			mts[2] = 0x7;
			mts[4] = (byte) 0x80;
			statusInfo.setBits(mts);

			break;
		default:
			break;
		}
	}

	/**
	 * Sets the type, the key id and the protection key together. A null protKey makes protection a
	 * signature made with macKey.
	 */
	public void setRequest(int requestType, byte[] sKid, byte[] protKey) {
		pkiBodyType = requestType;
		senderKid = sKid;
		protectionKey = protKey;	
	}

	/**
	 * Sends a framed type 19 message and then closes both streams without reading a reply. The
	 * streams must already be open from an earlier call to sendAndReceive.
	 */
	public void sendRevocationRequest(CertChain cc) throws IOException {
		pkiBodyType = 19;

		byte[] preProtectionBytes = protectPkiMessage(buildPkiHeader(cc.getAltKeyBytes(),cc.getKeyBytes()), buildPkiBody(), protectionKey);
		// the body's [19] tag: the empty body (4 bytes) comes before the MAC protection (25 bytes)
		preProtectionBytes[preProtectionBytes.length - 29] = (byte) 0xb3;

		output.write(frameMessage(preProtectionBytes));
		output.flush();
		output.close();
		input.close();	
	}

	public void setRecipientCert(X509CertInfo rCert) {
		recipientCert = rCert;
	}

	public CmpClient(int requestType) {
		pkiBodyType = requestType;
	}
	
	/**
	 * Also sets the key id and the protection key, the same way setRequest does.
	 */
	public CmpClient(int requestType, byte[] sKid, byte[] protKey) {
		this(requestType);
		senderKid = sKid;
		protectionKey = protKey;
	}

	/**
	 * Stores the certificate as senderCert and builds the EvidenceBlock that buildPkiBody
	 * attaches. If no OID is given, the secret is the raw PIN. If an OID is given, the secret is
	 * an encoded structure that holds a digest of the OID and the PIN together with the PIN bits.
	 * The secret is then encrypted with RSA under the certificate's public key.
	 */
	public void setCertEvidence(X509CertInfo x509CertInfo, String OID, byte[] userPin) {
		senderCert = x509CertInfo;
		MessageDigest sha = null;

		OctetStringValue vid = new OctetStringValue("");
		byte [] secretValue = userPin;
		if (OID != null) {
			CertEvidenceBuilder ceb = new CertEvidenceBuilder("");
			OctetStringValue myvid = new OctetStringValue("virtualVID");
			AlgorithmIdentifier2 algo = AlgorithmIdentifier2.create("", "");
			try {
				sha = MessageDigest.getInstance("SHA");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			Asn1PrintableString hashCSSN = new Asn1PrintableString("", OID);
			HashContentHolder hCH = new HashContentHolder("HashContent");
			hCH.setName(hashCSSN);

			BitString secretBits = new BitString("", userPin);
			hCH.setValue(secretBits);
			// SHA is applied twice: first to the encoded hash content, then to that digest.
			myvid.setValue(sha.digest(sha.digest(hCH.getEncoded())));
			ceb.setDigestAlg	(algo);
			ceb.setVirtualVid(myvid);

			CertEvidenceHolder ceh = new CertEvidenceHolder("");
			ceh.setBuilder(ceb);
			ceh.setEvidence(secretBits);
			secretValue = ceh.getEncoded();
		}
		vid.setValue((secretValue));

		byte[] key = senderCert.getPublicKey();

		byte[] encKey = CryptoUtil.encryptRsa(new RSAPublicKeyDorlato(key), secretValue);

		evidence = new EvidenceBlock("evid");
		AlgorithmIdentifier2 algorithm = AlgorithmIdentifier2.create("", ""); 
		byte[] algorithmA = algorithm.getEncoded();

		// The algorithm is wrapped under tag [1] and the digest algorithm under tag [2]. Each
		// header uses one short-form length byte, so each encoding must be under 128 bytes.
		byte[] algorithmBlockA = new byte[] {(byte) 0xa1, (byte) algorithmA.length};
		algorithmBlockA = BytesUtil.add(algorithmBlockA, algorithmA);

		AnyType any = new AnyType("");
		any.setValue(algorithmBlockA);
		evidence.setAlgorithm(any);

		AlgorithmIdentifier2 algorithm2 = AlgorithmIdentifier2.create("", "");
		byte[] algorithmA2 = algorithm2.getEncoded();

		byte[] algorithmBlockA2 = new byte[] {(byte) 0xa2, (byte) algorithmA2.length};
		algorithmBlockA2 = BytesUtil.add(algorithmBlockA2, algorithmA2);

		AnyType any2 = new AnyType("");
		any2.setValue(algorithmBlockA2);
		evidence.setDigestInfo(any2);

		String issuerName = x509CertInfo.getIssuerDN();
		DistinguishedName issuer = new DistinguishedName("");
		issuer.parse(issuerName);

		IssuerAndSerialNumber seq = new IssuerAndSerialNumber("");
		seq.setIssuer(issuer.getName());
		seq.setSerialNumber(new IssuerSerial("", x509CertInfo.getSerialNumber()));

		byte[] issuerA = seq.getEncoded();
		// the [3] header takes a long-form length from 128 bytes on
		DerOutputStream certId = new DerOutputStream();
		certId.writeTagAndLength(0xa3, issuerA.length);
		certId.write(issuerA, 0, issuerA.length);
		issuerA = certId.toByteArray();

		AnyType anyValIss = new AnyType("");
		anyValIss.setValue(issuerA);
		evidence.setIssuerInfo(anyValIss);

		evidence.setEncryptedValue(new OctetStringValue("", encKey));
	}

	/**
	 * Adds one entry whose type is parsed as an object identifier. A null value leaves the entry
	 * without a value. The list is created on the first call, and the entries build up across
	 * calls.
	 */
	public void addGeneralInfo(String type, byte[] value) {
		ObjectID infoType = new ObjectID("");
		infoType.setValue(type);
		GeneralInfoEntry entry = new GeneralInfoEntry("itav");

		entry.setInfoType(infoType);
		if (value != null) {
			AnyType infoValue = new AnyType("");
			infoValue.setValue(value);
			entry.setInfoValue(infoValue);
		}
		if (generalInfo == null) {
			generalInfo = new Vector();
		}
		generalInfo.add(entry);
	}

	public void setMacKey(PrivateKey pk) {
		macKey = pk;
	}

	/**
	 * Used only in the type 11 body; the header always stamps its own current time.
	 */
	public void setMessageTime(Date date) {
		messageTime = new Asn1GeneralizedTime("");
		messageTime.setValue(date);	
	}

	// length field, a separator, then the message
	private static byte[] frameMessage(byte[] sendBuffer) {

		// The length counts the message plus the one separator byte. A 299-byte message gives 300,
		// encoded as 01 2C. A 199-byte message gives 200, encoded as 00 C8 because of the sign
		// byte. Both take the two-byte prefix. A length of four or more bytes gets no prefix.
		StringBuffer lenBuffer = new StringBuffer().append(sendBuffer.length + 1);
		byte [] len = new BigInteger(lenBuffer.toString()).toByteArray();
		switch (len.length) {
		case 1:
			len = BytesUtil.add(AsnTags.FRAME_LENGTH_ONE_BYTE, len);
			break;
		case 2:
			len = BytesUtil.add(AsnTags.FRAME_LENGTH_TWO_BYTES, len);
			break;
		case 3:
			len = BytesUtil.add(AsnTags.SEQUENCE_TAG, len);
			break;
		default:

			break;
		}

		byte[] fBuffer = BytesUtil.add(len, AsnTags.SEQUENCE_TAG);
		fBuffer = BytesUtil.add(fBuffer, sendBuffer);

		return fBuffer;
	}

	/**
	 * Only the first call opens a socket. Later calls reuse its streams and ignore serverAddress
	 * and port.
	 */
	public byte[] sendAndReceive(String serverAddress, int port, byte[] sendBuffer) throws IOException {

		if (output == null || input == null) {
			Socket cmpServer = new Socket(serverAddress, port);
			output = new BufferedOutputStream(cmpServer.getOutputStream());
			input = new BufferedInputStream(cmpServer.getInputStream());
		}
		output.write(frameMessage(sendBuffer));
		output.flush();
		return readPkiMessage(input);
	}

	// 4-byte big-endian length, then a status byte followed by the message
	private byte[] readPkiMessage(InputStream input) throws IOException {
		byte[] lenBytes = new byte[4];
		// The header is read with a single call, so a short read is treated as a closed
		// connection.
		int read = this.input.read(lenBytes);

		if (read != 4) {
			throw new IOException("EssCMP[001]: Connection closed -1");
		}

		// The bytes are put together big-endian, so 00 00 01 2C gives 300.
		int len = lenBytes[0] & 0xff;
		len = len << 8 | (lenBytes[1] & 0xff);
		len = len << 8 | (lenBytes[2] & 0xff);
		len = len << 8 | (lenBytes[3] & 0xff);

		if (len < 1) {
			throw new IOException("EssCMP[001]: Invalid message length " + len);
		}

		// The reply is copied in pieces of at most 8192 bytes, and each read asks for no more than
		// the remaining count.
		int chunkSize = Math.min(len, 8192);
		ByteArrayOutputStream received = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int br = 0;
		int rem = len;
		int timeout = 0;
		while (br != len) {
			int reads = this.input.read(chunk, 0, Math.min(chunk.length, rem));
			if (reads < 0) {
				throw new IOException("EssCMP[001]: Connection closed -1");
			}
			// After each empty read the loop sleeps 100 ms, and the counter climbs to 400. The
			// fifth empty read in a row then throws. Any read that returns data resets the
			// counter.
			if (reads == 0) {
				if (timeout > 300) {
					throw new IOException("SSO[002]: Read timeout");
				}
				try {
					Thread.sleep(100);
					timeout += 100;
				} catch (final InterruptedException ignore) {
				}
			} else {
				timeout  = 0;
				received.write(chunk, 0, reads);
			}

			br += reads;
			rem -= reads;
		}
		byte[] data = received.toByteArray();
		// Because len is at least 1, a status byte always exists. A status of 6 means the rest is
		// error text, which becomes the exception message. For any other status the byte is
		// dropped and the rest is returned.
		if (data[0] == 6) {
			byte[] tmp = BytesUtil.subBytes(data, 1);
			throw new IOException("" + new String(tmp));
		}

		return BytesUtil.subBytes(data, 1);
	}

	public void setMessageType(int messageType) {
		this.pkiBodyType = messageType;	
	}
	
	public void setAltKeys(PrivateKey altPriKey, PublicKey aPublicKey) {
		altPrivateKey = altPriKey;
		altPublicKey = aPublicKey;
		
	}

	public void setSenderKid(byte[] kid) {
		senderKid = kid;
	}

	/**
	 * senderKid may still be null here when the type is 0, 2, 4 or 7.
	 */
	private KeyIdentifier createSenderKid() {
		KeyIdentifier senderKid1 = new KeyIdentifier("senderKID");
		senderKid1.setValue(senderKid);
		senderKid1.getEncoded();
		return senderKid1;
	}
	
	/**
	 * No nonces are passed, so a type 19 header built through toBytes has neither nonce.
	 */
	private PKIHeader buildEmptyHeader() {
		return buildPkiHeader(null, null);
	}
	
	/**
	 * Returns the protected encoding without the frame; sendAndReceive adds the frame when it
	 * sends.
	 */
	public byte[] toBytes() {
		return protectPkiMessage(buildEmptyHeader() , buildPkiBody(), protectionKey);
		
	}
	
	/**
	 * Also stores the block in pbmParams. setPbmSecret must run before any header of type 0, 2 or
	 * 4 is built.
	 */
	private PbmParameterHolder buildPbmParameter() {
		pbmParams = new PbmParameterHolder("pbmParameter");

		OctetStringValue saltA = new OctetStringValue("salt");
		saltA.setValue(pbmSalt);

		Asn1Integer iterCount = new Asn1Integer("iteraionCount", new StringBuffer().append(iterationCount).toString());
		AlgorithmIdentifier2 owf = AlgorithmIdentifier2.create("", "");
		AlgorithmIdentifier2 macB = AlgorithmIdentifier2.create("mac", "");
		
		pbmParams.setSalt(saltA);
		pbmParams.setOwf(owf);
		pbmParams.setIterationCount(iterCount);
		pbmParams.setMac(macB);
		return pbmParams;
	}

	public void setSenderKeys(PrivateKey senderPrKey, PublicKey senderPubKey) {
		senderPrivateKey = senderPrKey;
		senderPublicKey = senderPubKey;		
	}

	/**
	 * The header parameters and computeMac both read these two fields.
	 */
	public void setPbmSecret(byte[] pbmSalt2, int pbmIter) {
		pbmSalt = pbmSalt2;
		iterationCount = pbmIter;
	}
	

}
