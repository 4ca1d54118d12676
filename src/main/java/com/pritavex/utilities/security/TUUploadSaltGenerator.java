package com.pritavex.utilities.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class TUUploadSaltGenerator {
	
	/**
	 * This is the code that is mostly used to get a salt. Client requires a deploymentKey and deviceID to use.
	 * 
	 * @param fil file input to get a salt for.
	 * @param DeploymentKey client included.
	 * @param DevID client device ID.
	 * @return returns the salt as a lowercase hex SHA-256 hash, or null if hashing failed.
	 */
	public static String getSalt(File fil,String DeploymentKey, String DevID){
		// Hashed input is DeploymentKey + CRC + DevID. If the file cannot be read, the CRC part is
		// "0".
		String crc = computeCRC32(fil);
		String valueToTest = DeploymentKey+crc+DevID;
		byte[] values2 = valueToTest.getBytes(Charset.forName("UTF-8"));
		byte[] shuffledBytes = shuffleBits(values2);
		String finalSalt = hashAString(shuffledBytes);
		if (finalSalt!=null){
			finalSalt=finalSalt.toLowerCase();
		}
		return finalSalt;
	}
	
	/** Hash the bytes using SHA-256. 
	 * @param value2Hash input bytes
	 * @return hash value as uppercase hex, or null
	 */
	private static String hashAString(byte[] value2Hash){
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] result = md.digest(value2Hash);
			int len = result.length;
			StringBuilder sb = new StringBuilder(2*len);
			byte bite;
			for (byte aResult : result) {
			    bite = aResult;
			    // %02X prints negative bytes as unsigned, e.g. -1 as FF, so the hash is always 64
			    // characters. getSalt lowercases it.
			    sb.append(String.format("%02X", bite));
			}
			String clientSideHash = sb.toString();
			return clientSideHash;
		} catch(NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** Calculate the CRC32 value.
	 * @param fil File
	 * @return CRC32 of the file, in string format, 0 padded.
	 */
	private static String computeCRC32(File fil){
		FileInputStream fis;
		// Stays "0", with no padding, when the file cannot be opened or read.
		String crc="0";
		try {
			fis = new FileInputStream(fil);
			try {
				CRC32 crcMaker = new CRC32();
				byte[] buffer = new byte[65536];
				int bytesRead;
				while ((bytesRead = fis.read(buffer)) != -1) {
					crcMaker.update(buffer, 0, bytesRead);
				}
				long test = crcMaker.getValue();

				fis.close();
				// %08x pads to 8 lowercase digits, e.g. 0x1F becomes 0000001f.
				crc = String.format("%08x",test);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			fis.close(); 
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return crc;
	}	
	
	private static byte[] shuffleBits(byte[] bitsToShuffle){
		// Empty input yields one zero byte, so the hashed input is never empty.
		if(bitsToShuffle.length==0)return new byte[1];
		byte[] shufflingBits = new byte[bitsToShuffle.length];
		byte c;
		for (int i = 0; i<bitsToShuffle.length; i++) {
			c = bitsToShuffle[i];
			// Byte i is rotated right by i mod 8, then all bits are flipped. Example: 0x01 at
			// index 1 rotates to 0x80, then flips to 0x7F.
			c = rightRotateBits(c, i);
			c = (byte) (c ^ 0xffffffff); //Flips all 8 bits.
			shufflingBits[i] = c;
		}
		return shufflingBits;
	}
	
	public static byte rightRotateBits(byte inputChar,int numberOfBitsToRotate){
		int bitWidth = 8;
		//Ensure number is valid (built for 8 bits but bit width is constant)
		if(numberOfBitsToRotate>=bitWidth||numberOfBitsToRotate<=-bitWidth){
			numberOfBitsToRotate = numberOfBitsToRotate%bitWidth;
		}
		//Holds unshifted char
		byte tmpChar = inputChar;
		//Move bits right
		inputChar>>=numberOfBitsToRotate;
		//Move bits left
		tmpChar<<=(bitWidth-numberOfBitsToRotate);
		//Merge front bits with back bits
		return (byte) (inputChar|tmpChar);
	}
}
