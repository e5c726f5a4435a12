/*
 * Builds and strips PKCS#1 v1.5 blocks of the form 00 | BT | PS | 00 | D for RSA. pad checks the
 * modulus size, the data length and the block type against the pubOp flag. It then fills PS with
 * zeros, 0xff bytes or nonzero random bytes and returns a block exactly keySize bytes long. unpad
 * reverses this after checking the header, the pubOp/type pairing and a minimum padding length.
 * Both methods are static and report every rejected input by returning null rather than throwing.
 */
package dorlato.jce.provider.rsa;

import dorlato.xcrypto.CryptoSecureRandom;

public class Pkcs1Padding{
	
        private static byte[] seedCache;
	
	public Pkcs1Padding(){
		if(seedCache == null){
			seedCache = "adflkasiqepoi23[eg;oq4osd;oasdf".getBytes();
		}
	}
	
	/**
	 * The block length is keySize, and data may be at most keySize - 11 bytes, so padSize =
	 * keySize - data.length - 3 is at least 8. Example: keySize 64 with 20 data bytes gives
	 * padSize 41, and 2 + 41 + 1 + 20 = 64.
	 */
	public static byte[] pad(int keySize, byte[] data, byte blockType, boolean pubOp){
		try{
			if(keySize < 41)
				throw new Pkcs1Exception("The length of the RSA modulus should be at least 328 bits(41 octets).");
			if(data.length > (keySize - 11))
				throw new Pkcs1Exception("The length of Data shall not be more than (k-1). k = the length of the RSA modulus.");
			if((blockType != 0x00) && (blockType != 0x01) && (blockType != 0x02))
				throw new Pkcs1Exception("BlockType is not 00,01 or 02");
		}
		catch(Pkcs1Exception e){
			// A rejected input is printed and turned into a null return, so callers must test the
			// result for null.
			e.printStackTrace();
			return null;
		}

		try{
			// pubOp true demands block type 02; false demands 00 or 01.
			if((pubOp == true) && (blockType != 0x02)) // Type2
				throw new Pkcs1Exception("For a public-key operation, the blocktype shall be 02");
			if((pubOp == false) && (blockType == 0x02)) // Type0 or Type1
				throw new Pkcs1Exception("For a private-key operation, the blocktype shall be 00 or 01");
			if((blockType == 0x00) && (data[0] == 0x00)) // Type0
				throw new Pkcs1Exception("For blocktype 00, the data must begin with a nonzero octet, so that the encryption block can be parsed.");
		}
		catch(Pkcs1Exception e){
			e.printStackTrace();
			return null;
		}

		int padSize = keySize - data.length - 3;
		byte[] bPad = new byte[padSize];
		byte[] Pkcs1Text = new byte[keySize];
	
		if(blockType == 0x00){
			for(int i = 0; i < padSize; i++)
				bPad[i] = 0x00;
		}
		
		if(blockType == 0x01){
			for(int i = 0; i < padSize; i++)
                        	bPad[i] = (byte)0xff;
		}
		
		if(blockType == 0x02){
                	CryptoSecureRandom sr = CryptoSecureRandom.create("DSA-RNG-SHA1");
                	sr.nextBytes(bPad);
                	// Zero bytes in the random padding are replaced with 0xff because unpad takes
                	// the first zero after the header as the separator, so a zero inside PS would
                	// cut the padding short.
                	for(int i=0; i<bPad.length; i++)
                        	if (bPad[i] == 0x00)
                                	bPad[i] = (byte)0xff;
		}
		
		// Fills the array in order: two header bytes, the padding, one 00 separator, then the
		// data.
		int index = 2;
		Pkcs1Text[0] = (byte)0x00;
		Pkcs1Text[1] = blockType;
		for(int i=0; i < padSize; i++)
			Pkcs1Text[index++] = bPad[i];
		Pkcs1Text[index++] = (byte)0x00;
		for(int i = 0; i < data.length; i++)
			Pkcs1Text[index++] = data[i];
		
		return Pkcs1Text;
	}
		

	/**
	 * Returns the bytes after the padding, or null if any check fails. Here pubOp true accepts
	 * only types 00 and 01, and false accepts only 02.
	 */
	public static byte[] unpad(int blockLength, byte[] Pkcs1Text, boolean pubOp){
		byte[] data = null;
	
		try{	
			if(Pkcs1Text == null)
				throw new Pkcs1Exception("PKCS1Text is null");
			if(blockLength != Pkcs1Text.length)
				throw new Pkcs1Exception("BlockSize is not equal to the length of PKCS1 Text");
			if(Pkcs1Text[0] != (byte)0x00)
				throw new Pkcs1Exception("The leading octet of PKCS1Text should be 00");
			if((Pkcs1Text[1] != (byte)0x00) && (Pkcs1Text[1] != (byte)0x01) && (Pkcs1Text[1] != (byte)0x02))
				throw new Pkcs1Exception ("The blockType is not 00, 01, or 02");
			if((pubOp == true) && (Pkcs1Text[1] == (byte)0x02)) // Type0 Type1
				throw new Pkcs1Exception ("The decryption process is a public-key operation and the block type is not 00 or 01");
			if((pubOp == false) && (Pkcs1Text[1] != (byte)0x02)) // Type2
				throw new Pkcs1Exception ("The decryption process is a private-key operation and the block type is not 02");
		}
		catch(Pkcs1Exception e){
			// data has not been assigned yet, so any header failure returns null.
			return data;
		}
		
		int i = 2;
		int contentLength = Pkcs1Text.length;
		byte blockType = Pkcs1Text[1];
		if(blockType == (byte)0x00){ // Type 0
			// Type 00 has no distinct separator: every leading zero is skipped, so the data begins
			// at the first nonzero byte, which is why pad refuses data starting with 00. i < 11
			// means fewer than nine zeros (eight of padding plus the separator) after the header.
			// An all-zero block yields an empty array.
			while((i < contentLength) && (Pkcs1Text[i] == (byte)0x00))
				i++;
			try{
				if(i < 11)
					throw new Pkcs1Exception("The padding string consists of fewer than eight octets");
			}
			catch(Pkcs1Exception e){
				return null;
			}
			
			data = new byte[contentLength - i];
			for(int j = 0; j < data.length; j++)
				data[j] = Pkcs1Text[i++];
		}

		else if(blockType == (byte)0x01){ // Type 1
			while((i < contentLength) && (Pkcs1Text[i] == (byte)0xff))
				i++;
			try{
				if((i >= contentLength) || (Pkcs1Text[i] != (byte)0x00))
					throw new Pkcs1Exception("The byte between padding Data and Content Data is not 00");
				// The 00 sits at index i, so i >= 10 means at least eight 0xff bytes at indices 2
				// to 9.
				if(i < 10)		
					throw new Pkcs1Exception("The padding string consists of fewer than eight octets");
			}
			catch(Pkcs1Exception e){
				return null;
			}
			
			data = new byte[contentLength - i - 1];
			i++;
			for(int j=0; j < data.length; j++)
				data[j] = Pkcs1Text[i++];
		}
	
		else{ // Type 2
			while((i < contentLength) && (Pkcs1Text[i] != (byte)0x00))
				i++;
			try{
				if(i >= contentLength)
					throw new Pkcs1Exception("The byte between padding Data and Content Data is not 00");
				// i now points past the 00 separator, so requiring i >= 11 puts the separator at
				// index 10 or later, which means at least eight nonzero padding bytes.
				i++;
				if(i < 11)
					throw new Pkcs1Exception("The padding string consists of fewer than eight octets");
			}
			catch(Pkcs1Exception e){
				return null;
			}
			
			data = new byte[contentLength - i];
			for(int j = 0; j < data.length; j++)
				data[j] = Pkcs1Text[i++];
		}
	
		return data;
	}

}
