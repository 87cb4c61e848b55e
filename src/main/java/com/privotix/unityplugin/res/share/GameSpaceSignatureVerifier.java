/*
 * Decides whether a package may call in by hashing each of its signing certificates with SHA-1 and
 * SHA-256 and looking the hex digests up in two fixed allow-lists. isTrustedCaller gets the
 * signers from readSignatures, which picks the platform API by API level, and hashes each one with
 * digest. One matching certificate under either algorithm is enough. An unknown package or missing
 * signing data gives false.
 */
package com.privotix.unityplugin.res.share;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class GameSpaceSignatureVerifier {
    /**
     * Entries are upper-cased once at class load so that lookups can match the upper-case hex that
     * digest produces.
     */
    private static final Set<String> ALLOWED_SHA1 = upperCaseSet(
            "3D87FF3C1878836EDC851DA1CBF3FDF93941A9EA",
            "7FSd39V43Q889346367K12UX2KR01817VC4J9NA3"
    );

    private static final Set<String> ALLOWED_SHA256 = new HashSet<>(Arrays.asList(
            "2378A065D4575516F2BEAB75A087B6868BDA28833F3FA90E45C0A3E4B91F048E",
            "F5A1B8F9E017C70F29C9EA154666BDA78B95A02CFA165149D834BA2DC8401DA2"
    ));

    private GameSpaceSignatureVerifier() {
    }

    /**
     * Upper-cases with Locale.US so the result does not depend on the device locale, and returns a
     * read-only view.
     */
    private static Set<String> upperCaseSet(String... contents) {
        Set<String> set = new HashSet<>();
        for (String content : contents) {
            set.add(content.toUpperCase(Locale.US));
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * The method returns true as soon as any one certificate matches. With two signers where only
     * the second is listed, the loop reaches the second one and returns true.
     */
    public static boolean isTrustedCaller(PackageManager packageManager, String callingPackage) {
        Signature[] signatures = readSignatures(packageManager, callingPackage);
        if (signatures == null) {
            return false;
        }
        for (Signature signature : signatures) {
            String sha1 = digest(signature, "SHA-1");
            String sha256 = digest(signature, "SHA-256");
            if (ALLOWED_SHA1.contains(sha1) || ALLOWED_SHA256.contains(sha256)) {
                return true;
            }
        }
        return false;
    }

    private static Signature[] readSignatures(PackageManager packageManager, String callingPackage) {
        try {
            // From API 28 the method asks for signing certificates and reads the current APK
            // signers. Older levels read the signatures field. A package that is not installed
            // gives null, which isTrustedCaller treats as untrusted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = packageManager.getPackageInfo(callingPackage, PackageManager.GET_SIGNING_CERTIFICATES);
                return packageInfo.signingInfo != null ? packageInfo.signingInfo.getApkContentsSigners() : null;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(callingPackage, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String digest(Signature signature, String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            return Utils.toHexUpper(messageDigest.digest(signature.toByteArray()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Unsupported digest algorithm: " + algorithm, e);
        }
    }
}
