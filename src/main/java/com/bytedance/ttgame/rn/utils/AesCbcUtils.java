/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key and IV held in static fields and
 * carrying ciphertext as Base64 without line breaks. encrypt turns UTF-8 text into Base64
 * ciphertext and decrypt reverses it, so the two round-trip only while both use the same key and
 * IV. The class also builds random 32-character client codes. getClientCode calls getRandomPwd,
 * which draws candidates from makeRandomPwd until one holds a lowercase letter, an uppercase
 * letter, a digit and one of the listed symbols.
 */
package com.bytedance.ttgame.rn.utils;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcUtils {

    private static String sKey = "AES_KEY_16_BYTES";
    private static String ivParameter = "AES_IV_16_BYTES_";

    public static String encrypt(String sSrc) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key must come to 16, 24 or 32 bytes and the IV to 16 bytes, or init throws.
            byte[] raw = sKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Throwable e) {
            // Any failure, checked or not, is rethrown as the original throwable rather than
            // wrapped.
            throw AesCbcUtils.<RuntimeException>rethrow(e);
        }
    }

    public static String decrypt(String sSrc) {
        try {
            byte[] raw = sKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] encrypted1 = Base64.decode(sSrc, Base64.NO_WRAP);
            byte[] original = cipher.doFinal(encrypted1);
            String originalString = new String(original, "utf-8");
            return originalString;
        } catch (Exception e) {
            // Unlike encrypt, this swallows every failure, such as bad Base64, bad padding or a
            // null input. Both a failure and an encrypted empty string therefore come back as "".
            return "";
        }
    }

    public static String getClientCode() {
        return getRandomPwd(32);
    }

    public static String getRandomPwd(int pwd_len) {
        String r_pwd = "";
        // Only a length of 32 yields a code; any other length returns a fixed message string
        // instead.
        if (pwd_len == 32) {
            boolean retry = false;

            do {
                String pwd = "";
                pwd = makeRandomPwd(pwd_len);
                // Each test needs at least one character of its class. With 71 table entries and
                // 32 draws, a candidate lacks a digit with chance (61/71)^32 ≈ 0.8% and lacks a
                // symbol with chance (62/71)^32 ≈ 1.3%. About 2% of candidates are therefore
                // rejected, and the loop usually runs once.
                if (pwd.matches(".*[a-z]{1,}.*") && pwd.matches(".*[A-Z]{1,}.*") && pwd.matches(".*\\d{1,}.*") && pwd.matches(".*[~;<@#:>%^]{1,}.*")) {
                    retry = false;
                    r_pwd = pwd;
                } else {
                    // Setting retry sends control back to the top of the loop, where a fresh
                    // candidate is drawn.
                    retry = true;
                    pwd = makeRandomPwd(pwd_len);
                }
            } while(retry);

            return r_pwd;
        } else {
            r_pwd = "长度不得少于32位!";
            return r_pwd;
        }
    }

    public static String makeRandomPwd(int pwd_len) {
        char[] var_char = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '~', ';', '<', '@', '#', ':', '>', '%', '^'};
        StringBuilder pwd_field = new StringBuilder("");
        // SecureRandom picks each of the pwd_len characters independently and uniformly from the
        // 71-entry table, so characters can repeat.
        Random var_rand = new SecureRandom();

        for(int var_i = 0; var_i < pwd_len; ++var_i) {
            char rd_char = var_char[var_rand.nextInt(var_char.length)];
            pwd_field.append(rd_char);
        }

        String result = pwd_field.toString();
        return result;
    }

    // 将受检异常原样抛出，无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
