// Stand-in for the maker's shared text codec library (not served by any registry): bytes and
// strings to hex and Base64 text.
package tt.common.util.text.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringCodec {
    public static String encodeHex(byte[] bytes) {
        return ByteCodec.encode(bytes);
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String encodeString(String s) {
        return ByteCodec.encode(s.getBytes(StandardCharsets.UTF_8));
    }
}
