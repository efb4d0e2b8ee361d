/*
 * Wraps one string key for two separate encodings. The first is AES in CBC mode via javax.crypto,
 * where encrypt prepends a random IV to the ciphertext and Base64-encodes the whole. The second is
 * 256-bit-block Rijndael via Bouncy Castle, where encriptECB space-pads to 32-byte blocks and
 * emits Base64 of hex text. Each decrypt method undoes its partner's layout in reverse order and
 * trims the result. In decryption, null or empty input gives null and any failure is logged and
 * returned as an empty string.
 */
package cz.evsalin.anna2.tridy;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public class AdvancedEncryptionStandard {
    private static final String encryptionAlgorithm = "AES/CBC/PKCS5Padding";
    private static final String encryptionAlgorithmNoPadding = "AES/CBC/NoPadding";
    /**
     * Used both as key bytes (UTF-8) and, by its character count, as the IV length in the CBC
     * methods. AES in CBC mode accepts only a 16-byte IV, so those methods require a 16-character
     * key.
     */
    private String encryptionKey;

    public AdvancedEncryptionStandard(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public String encrypt(String plainText) throws Exception {
        byte[] clean = plainText.getBytes("UTF-8");
        byte[] iv = generateIV();
        System.out.println(System.currentTimeMillis() + "\n\n");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        SecretKeySpec keyspec = new SecretKeySpec(encryptionKey.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivParameterSpec);
        System.out.println(System.currentTimeMillis() + "\n\n");
        byte[] encrypted = cipher.doFinal(clean);
        // Output layout is the IV followed by the ciphertext, and decrypt splits it at the key
        // length. Example: a 16-character key and 20 bytes of text give 32 cipher bytes after
        // PKCS5 padding and a 48-byte buffer before Base64.
        byte[] encryptedIVAndText = new byte[encrypted.length + iv.length];
        System.arraycopy(iv, 0, encryptedIVAndText, 0, iv.length);
        System.arraycopy(encrypted, 0, encryptedIVAndText, iv.length, encrypted.length);

        // Base64.DEFAULT wraps long output into lines, and decoding with DEFAULT accepts them.
        return Base64.encodeToString(encryptedIVAndText, Base64.DEFAULT);
    }

    /**
     * Assumes PKCS5 padding, matching encrypt.
     */
    public String decrypt(String encrypted) {
        return decrypt(encrypted, true);
    }

    /**
     * With padding false, the cipher runs in NoPadding mode, so the ciphertext must be a whole
     * number of 16-byte blocks and no padding bytes are stripped by the cipher; trim then removes
     * only leading and trailing characters at or below U+0020.
     */
    public String decrypt(String encrypted, boolean padding) {
        if (encrypted == null || encrypted.length() == 0) {
            return null;
        } else {
            try {
                byte[] encryptedIVAndText = Base64.decode(encrypted, Base64.DEFAULT);
                // Splits at the key's character count, mirroring generateIV. Input shorter than
                // that gives a negative array size, which the catch below turns into an empty
                // string.
                byte[] iv = new byte[encryptionKey.length()];
                byte[] cipherText = new byte[encryptedIVAndText.length - encryptionKey.length()];

                System.arraycopy(encryptedIVAndText, encryptionKey.length(), cipherText, 0, cipherText.length);
                System.arraycopy(encryptedIVAndText, 0, iv, 0, encryptionKey.length());
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                SecretKeySpec newKey = new SecretKeySpec(encryptionKey.getBytes("UTF-8"), "AES");
                Cipher cipherDecrypt = Cipher.getInstance(padding ? encryptionAlgorithm : encryptionAlgorithmNoPadding);
                cipherDecrypt.init(Cipher.DECRYPT_MODE, newKey, ivParameterSpec);
                byte[] plainText = cipherDecrypt.doFinal(cipherText);
                // trim also drops any leading or trailing whitespace that was part of the original
                // text.
                return new String(plainText, "UTF-8").trim();
            } catch (Exception e) {
                Log.w("AES", e);
                return "";
            }
        }
    }

    /**
     * The argument is the plaintext. It is padded with spaces to a multiple of 32 bytes, the block
     * size of 256-bit Rijndael, because BufferedBlockCipher without a padding scheme takes only
     * whole blocks.
     */
    public String encriptECB(String encrypted) {
        int length = encrypted.getBytes(StandardCharsets.UTF_8).length;
        if (length % 32 != 0) {
            // Example: 40 UTF-8 bytes leave 8 over a block, so 24 spaces bring the length to 64. A
            // space is one UTF-8 byte, so characters added equal bytes added.
            int spaces = 32 - (length % 32);
            for (int i = 0; i < spaces; i++)
                encrypted = encrypted + " ";
        }
        try {
            byte[] key = encryptionKey.getBytes("UTF-8");
            byte[] input = encrypted.getBytes("UTF-8");

            // Blocks are enciphered one by one with no chaining, so equal 32-byte plaintext blocks
            // give equal ciphertext blocks.
            RijndaelEngine engine = new RijndaelEngine(256);
            BufferedBlockCipher thecipher = new BufferedBlockCipher(engine);

            thecipher.init(true, new KeyParameter(key));
            byte[] output = new byte[thecipher.getOutputSize(input.length)];
            int len = thecipher.processBytes(input, 0, input.length, output, 0);
            // Since the input is already whole blocks, doFinal only flushes. An error is printed,
            // and the output is still encoded.
            try {
                thecipher.doFinal(output, len);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The ciphertext becomes lowercase hex text first, which doubles its size, and that
            // text is then Base64-encoded; decryptECB reverses both steps.
            return Base64.encodeToString(toHexString(output), Base64.DEFAULT);
        } catch (Exception e) {
            Log.w("ECB", e);
            return "";
        }
    }

    /**
     * Returns the UTF-8 bytes of a lowercase hex string, two per input byte. %02x prints a
     * negative Byte as unsigned, so -1 becomes "ff" and 10 becomes "0a".
     */
    public static byte[] toHexString(byte[] output) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < output.length; i++) {
            builder.append(String.format("%02x", output[i]));
        }

        return builder.toString().getBytes("UTF-8");
    }

    /**
     * Reverses toHexString: each pair of hex-digit characters becomes one byte, with the first
     * digit shifted left four. Example: "ff" gives 15<<4 | 15 = 255, cast to -1. Either letter
     * case is accepted; a non-hex character throws NumberFormatException, and an odd length reads
     * past the end.
     */
    public static byte[] fromHexString(byte[] output) {
        byte[] ret = new byte[output.length / 2];
        for (int i = 0; i < output.length; i += 2) {
            ret[i / 2] = (byte) ((Byte.parseByte(new String(output, i, 1), 16) << 4)
                    | Byte.parseByte(new String(output, i + 1, 1), 16));
        }
        return ret;
    }

    /**
     * Inverse of encriptECB: Base64 decode, hex decode, then Rijndael decrypt with the same key
     * bytes.
     */
    public String decryptECB(String crypted) {
        if (crypted == null || crypted.length() == 0) {
            return null;
        } else {
            try {
                byte[] cipherBytes = fromHexString(Base64.decode(crypted, Base64.DEFAULT));
                byte[] key = encryptionKey.getBytes("UTF-8");
                RijndaelEngine engine = new RijndaelEngine(256);
                BufferedBlockCipher thecipher = new BufferedBlockCipher(engine);
                thecipher.init(false, new KeyParameter(key));
                byte[] output = new byte[thecipher.getOutputSize(cipherBytes.length)];
                int len2 = thecipher.processBytes(cipherBytes, 0, cipherBytes.length, output, 0);
                try {
                    thecipher.doFinal(output, len2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Unlike encriptECB, a doFinal failure here returns an empty string.
                    return "";
                }
                // Decoded with the platform default charset, not UTF-8. trim removes the space
                // padding added by encriptECB, along with any whitespace that ended the original
                // text.
                String outstr = new String(output);
                return outstr.trim();
            } catch (Exception e) {
                Log.w("ECB", e);
                return "";
            }
        }
    }

    /*
    * Generates random IV for each encryption process
    * */
    private byte[] generateIV() {
        // Builds an IV as long as the key string. nextInt(64 + 1) draws 0 to 64 inclusive, and
        // each branch maps the draw to one fixed byte value, so every IV byte comes from that
        // small set rather than the full byte range.
        Random random = new SecureRandom();
        byte[] iv = new byte[encryptionKey.length()];
        for (int i = 0; i < encryptionKey.length(); i++) {
            int value = random.nextInt(64 + 1);
            if (value < 26) {
                iv[i] = (byte) (65 + value);
            } else if (value < 52) {
                iv[i] = (byte) (65 + 6 + value);
            } else if (value < 62) {
                iv[i] = (byte) (value + 22);
            } else {
                switch (value) {
                    case 62:
                        iv[i] = (byte) 43;
                        break;
                    case 63:
                        iv[i] = (byte) 47;
                        break;
                    case 64:
                        iv[i] = (byte) 61;
                        break;
                    default:
                        iv[i] = (byte) 61;
                        break;
                }
            }
        }
        return iv;
    }

}
