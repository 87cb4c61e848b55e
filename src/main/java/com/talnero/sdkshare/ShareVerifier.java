/*
 * Decides whether a calling package may use the share provider by deriving a token from its
 * package name and signing certificate and looking it up in a fixed allow list. getSha1
 * fingerprints the first signature with SHA-1. generateToken combines that fingerprint with the
 * package name and reduces it through MD5 to 32 uppercase hex characters. checkCaller then tests
 * membership in TOKENS.
 */
package com.talnero.sdkshare;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ShareVerifier {

    private static final String TAG = "ShareVerifier";
    /**
     * Allowed tokens, in the same 32-character uppercase hex form that generateToken produces; a
     * caller passes only on an exact string match.
     */
    private static final List<String> TOKENS = new ArrayList<>();

    static {
        TOKENS.add("23B50334CC6C1186718E1873568D81B7");
        TOKENS.add("470BDE50141C32653D2048A5C1ACB66E");
        TOKENS.add("1CDB12DACE4E59818482A7D55439CF23");
    }

    public static boolean checkCaller(Context context, String callerPackageName) {
        // A missing context or an empty package name fails at once, so getCallingPackage returning
        // null denies access.
        if (context == null || TextUtils.isEmpty(callerPackageName)) {
            return false;
        }

        // getSha1 returns null for a package that is not installed; string concatenation in
        // generateToken then embeds the text null.
        String token = generateToken(callerPackageName, getSha1(context, callerPackageName));
        return TOKENS.contains(token);
    }

    private static String generateToken(String packageName, String sha1) {
        String token = packageName + ">>SDKShare<<" + sha1;
        // Uppercasing makes the token independent of case in the package name and fingerprint.
        token = token.toUpperCase();
        int tokenPrivacyLen = token.length();
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < tokenPrivacyLen; i++) {
            buffer.append(String.valueOf(token.charAt(0) + i));
        }

        byte[] inputBytes = null;
        try {
            inputBytes = buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            inputBytes = buffer.toString().getBytes();
        }
        MessageDigest mDigest = null;
        byte[] bytes = null;
        try {
            // If MD5 is unavailable, bytes stays null and an empty token is returned.
            mDigest = MessageDigest.getInstance("md5");
            bytes = mDigest.digest(inputBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(0xFF & bytes[i]);
            // Pads single-digit bytes so each byte yields exactly two characters, turning 0x0A
            // into 0A; 16 digest bytes give 32 characters.
            if (s.length() == 1) {
                hex.append("0").append(s.toUpperCase());
            } else {
                hex.append(s.toUpperCase());
            }
        }
        return hex.toString();
    }

    /**
     * Get sha1 from signature
     */
    private static String getSha1(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo packageinfo = null;
        byte[] cert = null;
        try {
            packageinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageinfo.signatures;
            // Only the first signature is used, so for a package with several signers the rest do
            // not affect the token.
            cert = signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        if (cert == null) {
            return null;
        }

        byte[] byteArray = null;
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            byteArray = sha1.digest(cert);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (byteArray == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            String s = Integer.toHexString(0xFF & byteArray[i]);
            if (s.length() == 1) {
                buffer.append("0").append(s.toUpperCase());
            } else {
                buffer.append(s.toUpperCase());
            }
            // Bytes are joined by colons with none trailing, so 0x0A, 0xFF gives 0A:FF; a 20-byte
            // SHA-1 gives 59 characters.
            if (i != byteArray.length - 1) {
                buffer.append(":");
            }
        }
        return buffer.toString();
    }

    public static void printSHA1(Context context) {
    }

    public static void printToken() {
    }

}
