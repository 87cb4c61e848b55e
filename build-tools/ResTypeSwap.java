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
 * Both names must have the same length (their bytes trade places in the type-name pool), and no
 * packaged resource may refer to a resource of either type by id.
 */
public class ResTypeSwap {
    public static void main(String[] args) throws IOException {
        Path apk = Paths.get(args[0]);
        Path out = Paths.get(args[0] + ".tmp");
        try (ZipFile zip = new ZipFile(apk.toFile());
             ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                byte[] data;
                try (InputStream in = zip.getInputStream(entry)) {
                    data = in.readAllBytes();
                }
                if (entry.getName().equals("resources.arsc")) {
                    swap(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN), args[1], args[2]);
                }
                zos.putNextEntry(new ZipEntry(entry.getName()));
                zos.write(data);
                zos.closeEntry();
            }
        }
        Files.move(out, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    private static void swap(ByteBuffer arsc, String a, String b) {
        int tableHeader = arsc.getShort(2) & 0xffff;
        int pos = tableHeader;
        while (pos < arsc.limit()) {
            int type = arsc.getShort(pos) & 0xffff;
            int size = arsc.getInt(pos + 4);
            if (type == 0x0200) {
                swapInPackage(arsc, pos, size, a, b);
            }
            pos += size;
        }
    }

    private static void swapInPackage(ByteBuffer arsc, int pkg, int pkgSize, String a, String b) {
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
            pos += arsc.getInt(pos + 4);
        }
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
