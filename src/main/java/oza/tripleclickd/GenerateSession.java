/*
 * Builds random session keys. gen interleaves the first fifteen characters of a device-id-based
 * key with the even-indexed characters of a random 30-character string from genString. Generate
 * makes that string by filling 25 SecureRandom bytes, having Encode turn them into 40 charset
 * characters, appending a check character and keeping the first 30. Generate must set charArray
 * before Encode reads it, because both use that shared field. getHash separately returns a salted
 * SHA-256 digest.
 */
package oza.tripleclickd;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class GenerateSession
{
    Activity activity;
    /**
     * The charset holds 57 characters. Encode's 0x37 mask keeps every index within 0..55 and
     * checksum & 31 keeps it within 0..31, so all lookups stay in range.
     */
    private String charset = "ABCDEFHIJKLMNOPQRUVWXYZabcdefghijklmnoqrstuvxyz0123456789";
    private char[] charArray;
    private byte[] passwd;
    Random generator = new SecureRandom();

    GenerateSession(Activity activity)
    {
        this.activity = activity;
    }


    /**
     * Returns a new 30-character string on each call. gen relies on that length when it reads
     * keyRan up to index 28 and when it pads the device id with it.
     */
    public String genString()
    {
        UUID uuid = UUID.randomUUID();
        return Generate(uuid.toString());
    }

    public String gen()
    {
        String keyLast = "";
        String keyRan = genString();

        TelephonyManager mngr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String key;
        try
        {
            key = mngr.getDeviceId();
        }
        catch (SecurityException e)
        {
            key = null;
        }
        // a device id that is withheld or shorter than 15 characters is made up with random ones
        key = (key == null ? "" : key) + genString();

        // The result alternates in a fixed pattern: key supplies its indices 0–14 and keyRan its
        // even indices 0–28, which gives 30 characters, half from the device key and half random.
        keyLast += String.valueOf(key.charAt(0));
        keyLast += String.valueOf(keyRan.charAt(0));
        keyLast += String.valueOf(key.charAt(1));
        keyLast += String.valueOf(key.charAt(2));
        keyLast += String.valueOf(keyRan.charAt(2));
        keyLast += String.valueOf(key.charAt(3));
        keyLast += String.valueOf(keyRan.charAt(4));
        keyLast += String.valueOf(keyRan.charAt(6));
        keyLast += String.valueOf(key.charAt(4));
        keyLast += String.valueOf(key.charAt(5));
        keyLast += String.valueOf(keyRan.charAt(8));
        keyLast += String.valueOf(key.charAt(6));
        keyLast += String.valueOf(keyRan.charAt(10));
        keyLast += String.valueOf(keyRan.charAt(12));
        keyLast += String.valueOf(key.charAt(7));
        keyLast += String.valueOf(keyRan.charAt(14));
        keyLast += String.valueOf(keyRan.charAt(16));
        keyLast += String.valueOf(key.charAt(8));
        keyLast += String.valueOf(key.charAt(9));
        keyLast += String.valueOf(keyRan.charAt(18));
        keyLast += String.valueOf(key.charAt(10));
        keyLast += String.valueOf(keyRan.charAt(20));
        keyLast += String.valueOf(key.charAt(11));
        keyLast += String.valueOf(key.charAt(12));
        keyLast += String.valueOf(keyRan.charAt(22));
        keyLast += String.valueOf(key.charAt(13));
        keyLast += String.valueOf(keyRan.charAt(24));
        keyLast += String.valueOf(keyRan.charAt(26));
        keyLast += String.valueOf(key.charAt(14));
        keyLast += String.valueOf(keyRan.charAt(28));

        return  keyLast;
    }

    /**
     * Encode gives 40 characters and the check character makes 41. The five 6-character slices
     * joined below are characters 0–29 of serial.
     */
    public String Generate(String password)
    {
        passwd = toByteArray(password);
        charArray = strToChar(charset);
        int checksum = 17;
        String ret = "";

        byte[] data = new byte[25];
        generator.nextBytes(data);
        byte[] tohash = new byte[passwd.length + 5];
        for (int i = 0; i < tohash.length; i++)
        {
            checksum += tohash[i];
        }

        String serial = Encode(data);

        serial += charArray[checksum & 31];
        for (int i = 0; i < 5; i++)
        {
            ret += serial.substring(i * 6, i * 6 + 6);
        }

        return ret ;
    }

    /**
     * Each 5-byte group yields 8 characters, so 25 bytes give 40. Bytes are sign-extended when
     * shifted, but the & 0x37 mask makes every index non-negative. data[i + 4] is read, so the
     * length must be a multiple of five.
     */
    private String Encode(byte[] data)
    {
        String ret = "";
        for (int i = 0; i < data.length; i += 5)
        {
            ret += charArray[data[i] >> 3 & 0x37];
            ret += charArray[(( data[i] << 2 ) | ( data[i + 1] >> 6 )) & 0x37];
            ret += charArray[data[i + 1] >> 1 & 0x37];
            ret += charArray[(( data[i + 1] << 4 ) | ( data[i + 2] >> 4 )) & 0x37];
            ret += charArray[(( data[i + 2] << 1 ) | ( data[i + 3] >> 7 )) & 0x37];
            ret += charArray[data[i + 3] >> 2 & 0x37];
            ret += charArray[(( data[i + 3] << 3 ) | ( data[i + 4] >> 5 )) & 0x37];
            ret += charArray[data[i + 4] & 0x37];
        }
        return ret;
    }



    private char[] strToChar(String source)
    {
        return source.toCharArray();
    }

    /**
     * Uses the platform's default charset.
     */
    public byte[] toByteArray(String text)
    {
        return text.getBytes();
    }

    /**
     * The digest covers the salt bytes first and then the UTF-8 bytes of the password. reset
     * clears any earlier input.
     */
    public byte[] getHash(String password, byte[] salt)   throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        digest.update(salt);
        return digest.digest(password.getBytes("UTF-8"));
    }




}
