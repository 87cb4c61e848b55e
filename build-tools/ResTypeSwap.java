import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Swaps the type ids of two resource types in a packaged resources.arsc.
 *
 * The first commit's R classes come from a build that gave "anim" type id 1, while Debian's aapt
 * (the only one that runs here on x86 and Arm) insists that type 1 is "attr". So public.xml pins
 * anim where attr belongs, aapt packages, and this swaps the two back:
 *   java build-tools/ResTypeSwap.java target/resources.ap_ attr anim
 * Both names must have the same length (their bytes trade places in the type-name pool). References
 * to resources of either type (values, style keys and parents, the compiled XML files) trade too.
 */
public class ResTypeSwap {
    public static void main(String[] args) throws IOException {
        Path apk = Paths.get(args[0]);
        Path out = Paths.get(args[0] + ".tmp");
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile(apk.toFile())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                try (InputStream in = zip.getInputStream(entry)) {
                    entries.put(entry.getName(), in.readAllBytes());
                }
            }
        }
        int[] ids = swap(ByteBuffer.wrap(entries.get("resources.arsc")).order(ByteOrder.LITTLE_ENDIAN), args[1], args[2]);
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ByteBuffer data = ByteBuffer.wrap(entry.getValue()).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getKey().endsWith(".xml") && data.limit() > 8 && data.getShort(0) == 0x0003) {
                    swapInXml(data, ids[0], ids[1]);
                }
                zos.putNextEntry(new ZipEntry(entry.getKey()));
                zos.write(entry.getValue());
                zos.closeEntry();
            }
        }
        Files.move(out, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    private static int[] swap(ByteBuffer arsc, String a, String b) {
        int tableHeader = arsc.getShort(2) & 0xffff;
        int pos = tableHeader;
        int[] ids = null;
        while (pos < arsc.limit()) {
            int type = arsc.getShort(pos) & 0xffff;
            int size = arsc.getInt(pos + 4);
            if (type == 0x0200) {
                ids = swapInPackage(arsc, pos, size, a, b);
            }
            pos += size;
        }
        return ids;
    }

    /** The id with type a given type b and the other way round; other ids as they are. */
    private static int swapId(int id, int a, int b) {
        if (id >>> 24 != 0x7f) {
            return id;
        }
        int type = id >>> 16 & 0xff;
        return type == a ? id & 0xff00ffff | b << 16 : type == b ? id & 0xff00ffff | a << 16 : id;
    }

    /** A Res_value at pos: references and attribute references (plain or dynamic) trade. */
    private static void swapValue(ByteBuffer buf, int pos, int a, int b) {
        int dataType = buf.get(pos + 3) & 0xff;
        if (dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8) {
            buf.putInt(pos + 4, swapId(buf.getInt(pos + 4), a, b));
        }
    }

    /** Entries of a ResTable_type chunk: simple values, and bags with their parent, keys and values. */
    private static void swapInEntries(ByteBuffer arsc, int chunk, int a, int b) {
        int headerSize = arsc.getShort(chunk + 2) & 0xffff;
        int count = arsc.getInt(chunk + 12);
        int entriesStart = chunk + arsc.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            int offset = arsc.getInt(chunk + headerSize + 4 * i);
            if (offset == -1) {
                continue;
            }
            int entry = entriesStart + offset;
            int size = arsc.getShort(entry) & 0xffff;
            if ((arsc.getShort(entry + 2) & 1) == 0) {
                swapValue(arsc, entry + size, a, b);
                continue;
            }
            arsc.putInt(entry + 8, swapId(arsc.getInt(entry + 8), a, b));
            int maps = arsc.getInt(entry + 12);
            for (int m = 0, at = entry + size; m < maps; m++, at += 12) {
                arsc.putInt(at, swapId(arsc.getInt(at), a, b));
                swapValue(arsc, at + 4, a, b);
            }
        }
    }

    /** A compiled XML file: its attribute-id map and its attributes' typed values. */
    private static void swapInXml(ByteBuffer xml, int a, int b) {
        for (int pos = xml.getShort(2) & 0xffff; pos < xml.limit(); pos += xml.getInt(pos + 4)) {
            int type = xml.getShort(pos) & 0xffff;
            int headerSize = xml.getShort(pos + 2) & 0xffff;
            int size = xml.getInt(pos + 4);
            if (type == 0x0180) {
                for (int at = pos + headerSize; at < pos + size; at += 4) {
                    xml.putInt(at, swapId(xml.getInt(at), a, b));
                }
            } else if (type == 0x0102) {
                int ext = pos + headerSize;
                int start = ext + (xml.getShort(ext + 8) & 0xffff);
                int attrSize = xml.getShort(ext + 10) & 0xffff;
                int attrCount = xml.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) {
                    swapValue(xml, start + i * attrSize + 12, a, b);
                }
            }
        }
    }

    private static int[] swapInPackage(ByteBuffer arsc, int pkg, int pkgSize, String a, String b) {
        int headerSize = arsc.getShort(pkg + 2) & 0xffff;
        int typeStrings = pkg + arsc.getInt(pkg + 8 + 4 + 256);
        int count = arsc.getInt(typeStrings + 8);
        int flags = arsc.getInt(typeStrings + 16);
        int stringsStart = typeStrings + arsc.getInt(typeStrings + 20);
        int offsets = typeStrings + (arsc.getShort(typeStrings + 2) & 0xffff);
        boolean utf8 = (flags & 0x100) != 0;
        int indexA = -1;
        int indexB = -1;
        for (int i = 0; i < count; i++) {
            String name = read(arsc, stringsStart + arsc.getInt(offsets + 4 * i), utf8);
            if (name.equals(a)) {
                indexA = i;
            } else if (name.equals(b)) {
                indexB = i;
            }
        }
        if (indexA < 0 || indexB < 0 || a.length() != b.length()) {
            throw new IllegalStateException("cannot swap types " + a + " and " + b);
        }
        write(arsc, stringsStart + arsc.getInt(offsets + 4 * indexA), b, utf8);
        write(arsc, stringsStart + arsc.getInt(offsets + 4 * indexB), a, utf8);
        int idA = indexA + 1;
        int idB = indexB + 1;
        for (int pos = pkg + headerSize; pos < pkg + pkgSize; ) {
            int type = arsc.getShort(pos) & 0xffff;
            if (type == 0x0201 || type == 0x0202) {
                int id = arsc.get(pos + 8) & 0xff;
                if (id == idA) {
                    arsc.put(pos + 8, (byte) idB);
                } else if (id == idB) {
                    arsc.put(pos + 8, (byte) idA);
                }
            }
            if (type == 0x0201) {
                swapInEntries(arsc, pos, idA, idB);
            }
            pos += arsc.getInt(pos + 4);
        }
        return new int[] {idA, idB};
    }

    private static String read(ByteBuffer arsc, int at, boolean utf8) {
        if (utf8) {
            int length = arsc.get(at + 1) & 0x7f;
            byte[] bytes = new byte[length];
            arsc.get(at + 2, bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
        int length = arsc.getShort(at) & 0x7fff;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = arsc.getChar(at + 2 + 2 * i);
        }
        return new String(chars);
    }

    private static void write(ByteBuffer arsc, int at, String name, boolean utf8) {
        if (utf8) {
            arsc.put(at + 2, name.getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (int i = 0; i < name.length(); i++) {
            arsc.putChar(at + 2 + 2 * i, name.charAt(i));
        }
    }
}
