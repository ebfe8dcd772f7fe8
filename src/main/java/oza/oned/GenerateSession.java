/*
 * Produces random 30-character strings for a session key. genString feeds a random UUID into
 * Generate, which draws 25 secure random bytes, encodes every five bytes as eight characters over
 * the charset, and keeps the first 30 characters. gen interleaves 15 characters of the device id,
 * padded with such a string, with the 15 even-indexed characters of another. Each Generate call
 * reloads the passwd and charArray fields before Encode reads charArray.
 */
package oza.oned;

import android.app.Activity;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class GenerateSession {

	private char[] charArray;
	private byte[] passwd;
	/**
	 * Holds 57 characters; Encode's mask keeps every index in 0..55, so the table must stay at
	 * least 56 long.
	 */
	private String charset = "ABCDEFHIJKLMNOPQRUVWXYZabcdefghijklmnoqrstuvxyz0123456789";

	Random generator = new SecureRandom();

	Activity activity;
	

	GenerateSession(Activity activity) {
		this.activity=activity;
	}

	public String genString() {
		UUID uuid = UUID.randomUUID(); // get a random UUID (version 4)
		return Generate(uuid.toString());
	}

	// interleaves the device id with characters of a random string
	public String gen() {
		// keyRan is 30 characters long, so the indices up to 28 below are in range.
		String keyRan = genString();

		String keyLast="";
		String keyDevice;
		// getDeviceId throws SecurityException without phone-state permission, and that case is
		// handled like a missing id.
		final TelephonyManager mngr = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE); 
		try {
			keyDevice=mngr.getDeviceId(); 
		} catch (SecurityException e) {
			keyDevice=null;
		}
		// a device id that is withheld or shorter than 15 characters is made up with random ones
		keyDevice=(keyDevice==null ? "" : keyDevice)+genString();
		
		// Device characters 0 to 14 are taken in order and random characters at even indices 0 to
		// 28, in a fixed pattern that sets where each source lands in the 30-character key.
		keyLast+=String.valueOf(keyDevice.charAt(0));
		keyLast+=String.valueOf(keyRan.charAt(0));
		
		keyLast+=String.valueOf(keyDevice.charAt(1));
		
		keyLast+=String.valueOf(keyDevice.charAt(2));
		keyLast+=String.valueOf(keyRan.charAt(2));
		
		keyLast+=String.valueOf(keyDevice.charAt(3));
		keyLast+=String.valueOf(keyRan.charAt(4));
		keyLast+=String.valueOf(keyRan.charAt(6));
		
		keyLast+=String.valueOf(keyDevice.charAt(4));
		
		keyLast+=String.valueOf(keyDevice.charAt(5));
		keyLast+=String.valueOf(keyRan.charAt(8));
		
		keyLast+=String.valueOf(keyDevice.charAt(6));
		keyLast+=String.valueOf(keyRan.charAt(10));
		keyLast+=String.valueOf(keyRan.charAt(12));
		
		keyLast+=String.valueOf(keyDevice.charAt(7));
		keyLast+=String.valueOf(keyRan.charAt(14));
		keyLast+=String.valueOf(keyRan.charAt(16));
		
		keyLast+=String.valueOf(keyDevice.charAt(8));
		keyLast+=String.valueOf(keyDevice.charAt(9));
		keyLast+=String.valueOf(keyRan.charAt(18));
		
		keyLast+=String.valueOf(keyDevice.charAt(10));
		keyLast+=String.valueOf(keyRan.charAt(20));
		
		keyLast+=String.valueOf(keyDevice.charAt(11));
		keyLast+=String.valueOf(keyDevice.charAt(12));
		keyLast+=String.valueOf(keyRan.charAt(22));
		
		keyLast+=String.valueOf(keyDevice.charAt(13));
		keyLast+=String.valueOf(keyRan.charAt(24));
		keyLast+=String.valueOf(keyRan.charAt(26));
		
		keyLast+=String.valueOf(keyDevice.charAt(14));
		keyLast+=String.valueOf(keyRan.charAt(28));
		

		return keyLast;
	}

	public String Generate(String password) {
		String ret;

		// Only the length of passwd is used below.
		passwd = toByteArray(password);

		charArray = strToChar(charset);

		// ---- Generate random data ----
		byte[] salt = new byte[25];
		generator.nextBytes(salt);

		// ---- Generate Verification Number ----
		// ---- Write it in the serial ----
		byte[] tohash = new byte[passwd.length + 5];

		int checksum = 17;

		for (int s = 0; s < tohash.length; s++) {
			checksum += tohash[s];
		}

		// Encode turns 25 bytes into 40 characters, so serial holds 41; checksum & 31 picks a
		// table index from 0 to 31.
		String serial = Encode(salt) + charArray[checksum & 31];

		// ---- Generate the split serial ----
		ret = "";

		// Five 6-character blocks take serial characters 0 to 29, giving the 30-character result.
		for (int s = 0; s < 5; s++) {
			ret += serial.substring(s * 6, (s * 6) + 6);
		}

		return ret;
	}

	private String Encode(byte[] buff) {
		String ret = "";

		// buff length must be a multiple of 5, or buff[y + 4] runs past the end; 25 bytes give
		// five groups of eight characters.
		for (int y = 0; y < buff.length; y += 5) {
			// Bytes are signed, so >> on a negative byte shifts in copies of the sign bit; the &
			// 55 mask drops those high bits and keeps the index in 0..55.
			ret += charArray[(buff[y] >> 3) & 55];
			ret += charArray[((buff[y] << 2) | (buff[y + 1] >> 6)) & 55];
			ret += charArray[(buff[y + 1] >> 1) & 55];
			ret += charArray[((buff[y + 1] << 4) | (buff[y + 2] >> 4)) & 55];
			ret += charArray[((buff[y + 2] << 1) | (buff[y + 3] >> 7)) & 55];
			ret += charArray[(buff[y + 3] >> 2) & 55];
			ret += charArray[((buff[y + 3] << 3) | (buff[y + 4] >> 5)) & 55];
			ret += charArray[buff[y + 4] & 55];
		}

		return ret;
	}

	// convert from String to array of char
	private char[] strToChar(String str) {
		return str.toCharArray();
	}

	// convert from String to a byte array
	public byte[] toByteArray(String p) {
		// Uses the platform default charset.
		return p.getBytes();
	}

	/**
	 * Returns the 32-byte SHA-256 digest of the salt followed by the UTF-8 bytes of p.
	 */
	public byte[] getHash(String p, byte[] salt)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.reset();
		digest.update(salt);

		return digest.digest(p.getBytes("UTF-8"));
	}
}
