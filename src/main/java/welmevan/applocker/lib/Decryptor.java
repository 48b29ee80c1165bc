/*
 * Decrypts a Base64-encoded ciphertext string back to text, using a key put together at run time
 * from a table prefix and the Base64-decoded EncodedStrings.keyPart. decrypt strips an optional
 * leading marker, trims and Base64-decodes the rest, then runs a Cipher in decrypt mode. Failures
 * inside its try block are not thrown: each comes back as a returned string made of a table prefix
 * and the exception message.
 */
package welmevan.applocker.lib;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import strings.encoded.table.StringTable;

public class Decryptor {

    /**
     * Created once per Decryptor; only keyPart is read from it, on every decrypt call.
     */
    private EncodedStrings strings;

    public Decryptor() {
        strings = new EncodedStrings();
    }

    /**
     * On any failure, such as invalid Base64 or an unknown charset name, this returns a table
     * prefix plus the message instead of throwing, and that text then becomes part of the key.
     */
    private String decodeBase64Text(String base64String) {
        try {
            byte[] valueDecoded = Base64.decode(base64String, Base64.DEFAULT);
            return new String(valueDecoded, StringTable.get(28));
        } catch (Exception e) {
            return StringTable.get(29) + e.getMessage();
        }
    }

    public String decrypt(String strToDecrypt) {
        Log.d(StringTable.get(0), StringTable.get(1));
        String strToCompare = "";
        // A null argument throws NullPointerException here, before the try block.
        if (strToDecrypt.startsWith(StringTable.get(2))) {
            // Exactly six leading characters are dropped whenever the marker matches.
            strToCompare = strToDecrypt.substring(6);
        } else {
            strToCompare = strToDecrypt;
        }
        try {
            strToCompare = strToCompare.trim();
            // The string is turned into bytes with a table-named charset before decoding; invalid
            // Base64 throws IllegalArgumentException, which reaches the final generic catch.
            byte[] data = Base64.decode(strToCompare.getBytes(StringTable.get(3)), Base64.DEFAULT);
            // The key bytes are a table prefix followed by the decoded keyPart, converted with
            // the platform default charset. Their length must suit the algorithm, or
            // InvalidKeyException is caught below.
            SecretKeySpec secretKey = new SecretKeySpec((StringTable.get(4) + decodeBase64Text(strings.keyPart)).getBytes(), StringTable.get(5));

            final Cipher cipher = Cipher.getInstance(StringTable.get(6));
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // The plaintext bytes are read in the platform default charset and then trimmed, which
            // removes any characters at or below a space from both ends.
            return new String(cipher.doFinal(data)).trim();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return StringTable.get(7) + e.getMessage();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return StringTable.get(8) + e.getMessage();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return StringTable.get(9) + e.getMessage();
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return StringTable.get(10) + e.getMessage();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return StringTable.get(11) + e.getMessage();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return StringTable.get(12) + e.getMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
            return StringTable.get(13) + ex.getMessage();
        }
    }
}
