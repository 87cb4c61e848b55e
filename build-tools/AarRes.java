import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Packs the resources of AARs for Debian's aapt (v1, framework-res of API 29) and writes each
 * AAR's R class.
 *
 *   java build-tools/AarRes.java prepare AAR_DIR OUT NAME...
 * unpacks NAME.aar's res/, R.txt and package name into OUT/NAME, rewritten where aapt v1 reads
 * less than the AAR's aapt2 wrote: macros are put in where they are used, API 30+ folders and the
 * API 31 attribute android:lStar are left out, android attributes lose a repeated format, percent
 * dimens and <id> tags become items, layout ids may be used before they are declared. OUT/aapt.properties then
 * gives aar.res.dirs, the -S arguments.
 *
 *   java build-tools/AarRes.java r MAIN_R_JAVA OUT SRC A B
 * writes SRC/PACKAGE/R.java for each AAR in OUT from its R.txt with the ids that aapt gave in
 * MAIN_R_JAVA (the app's generated R), types A and B traded as ResTypeSwap trades them.
 */
public class AarRes {
    private static final Pattern MACRO = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
    private static final Pattern NEW_API_DIR = Pattern.compile("-v(3\\d)(-|$)");

    public static void main(String[] args) throws IOException {
        if (args[0].equals("prepare")) {
            StringBuilder dirs = new StringBuilder();
            for (int i = 3; i < args.length; i++) {
                Path out = Paths.get(args[2], args[i]);
                prepare(Paths.get(args[1], args[i] + ".aar"), out);
                dirs.append(" -S ").append(out.resolve("res"));
            }
            Files.writeString(Paths.get(args[2], "aapt.properties"), "aar.res.dirs=" + dirs + "\n");
        } else {
            Map<String, Integer> ids = readIds(Paths.get(args[1]), args[4], args[5]);
            try (var aars = Files.list(Paths.get(args[2]))) {
                for (Path aar : (Iterable<Path>) aars.filter(Files::isDirectory)::iterator) {
                    writeR(aar, ids, Paths.get(args[3]));
                }
            }
        }
    }

    private static void prepare(Path aar, Path out) throws IOException {
        Map<String, String> files = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory() || !(name.startsWith("res/") || name.equals("R.txt") || name.equals("AndroidManifest.xml"))
                        || NEW_API_DIR.matcher(name.split("/")[name.startsWith("res/") ? 1 : 0]).find()) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(e)) {
                    byte[] data = in.readAllBytes();
                    if (name.endsWith(".xml") || name.equals("R.txt")) {
                        files.put(name, new String(data, StandardCharsets.UTF_8));
                    } else {
                        Files.createDirectories(out.resolve(name).getParent());
                        Files.write(out.resolve(name), data);
                    }
                }
            }
        }
        Map<String, String> macros = new HashMap<>();
        for (Map.Entry<String, String> f : files.entrySet()) {
            Matcher m = MACRO.matcher(f.getValue());
            while (m.find()) {
                macros.put(m.group(1), m.group(2));
            }
            f.setValue(m.replaceAll(""));
        }
        for (Map.Entry<String, String> f : files.entrySet()) {
            String text = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(f.getValue())
                    .replaceAll(m -> Matcher.quoteReplacement(macros.get(m.group(1))));
            text = text.replaceAll("\\s*<attr name=\"android:lStar\"/>", "")
                    .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                    .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>")
                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");
            if (f.getKey().startsWith("res/layout")) {
                text = text.replace("\"@id/", "\"@+id/");
            }
            Files.createDirectories(out.resolve(f.getKey()).getParent());
            Files.writeString(out.resolve(f.getKey()), text);
        }
    }

    /** type/name to id, from aapt's R.java, with the two swapped types' ids traded. */
    private static Map<String, Integer> readIds(Path mainR, String a, String b) throws IOException {
        Map<String, Integer> ids = new HashMap<>();
        Map<String, Integer> typeIds = new HashMap<>();
        String type = null;
        Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)=0x([0-9a-f]{8});").matcher(Files.readString(mainR));
        while (m.find()) {
            if (m.group(1) != null) {
                type = m.group(1);
            } else {
                int id = Integer.parseUnsignedInt(m.group(3), 16);
                ids.put(type + "/" + m.group(2), id);
                typeIds.put(type, id >>> 16 & 0xff);
            }
        }
        int idA = typeIds.getOrDefault(a, 0);
        int idB = typeIds.getOrDefault(b, 0);
        ids.replaceAll((k, id) -> {
            int t = id >>> 16 & 0xff;
            int swapped = t == idA ? idB : t == idB ? idA : t;
            return id & 0xff00ffff | swapped << 16;
        });
        return ids;
    }

    private static void writeR(Path aar, Map<String, Integer> ids, Path src) throws IOException {
        Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
        if (!pkg.find() || !Files.exists(aar.resolve("R.txt"))) {
            return;
        }
        Map<String, StringBuilder> classes = new LinkedHashMap<>();
        List<String> lines = Files.readAllLines(aar.resolve("R.txt"));
        for (int i = 0; i < lines.size(); i++) {
            String[] p = lines.get(i).split(" ", 4);
            if (p.length < 4) {
                continue;
            }
            StringBuilder c = classes.computeIfAbsent(p[1], k -> new StringBuilder());
            if (p[0].equals("int") && !p[1].equals("styleable")) {
                Integer id = ids.get(p[1] + "/" + p[2]);
                if (id != null) {
                    c.append(String.format("        public static int %s = 0x%08x;%n", p[2], id));
                }
                continue;
            }
            if (!p[0].equals("int[]")) {
                continue;
            }
            // a styleable: its attributes follow as NAME_attr index lines; sorted by id, as aapt sorts
            String[] given = p[3].replaceAll("[{} ]", "").split(",");
            List<String> names = new ArrayList<>();
            List<Integer> attrs = new ArrayList<>();
            for (int j = 0; j < given.length && !given[j].isEmpty(); j++) {
                String[] q = lines.get(i + 1 + j).split(" ");
                String attr = q[2].substring(p[2].length() + 1);
                int framework = Integer.parseUnsignedInt(given[Integer.parseInt(q[3])].substring(2), 16);
                Integer id = framework >>> 24 == 1 ? Integer.valueOf(framework) : ids.get("attr/" + attr);
                if (id != null) {
                    names.add(q[2]);
                    attrs.add(id);
                }
            }
            Integer[] order = new Integer[attrs.size()];
            Arrays.setAll(order, k -> k);
            Arrays.sort(order, (x, y) -> Integer.compareUnsigned(attrs.get(x), attrs.get(y)));
            c.append("        public static int[] ").append(p[2]).append(" = {");
            for (int k = 0; k < order.length; k++) {
                c.append(k == 0 ? " " : ", ").append(String.format("0x%08x", attrs.get(order[k])));
            }
            c.append(" };\n");
            for (int k = 0; k < order.length; k++) {
                c.append("        public static int ").append(names.get(order[k])).append(" = ").append(k).append(";\n");
            }
        }
        StringBuilder r = new StringBuilder("package " + pkg.group(1) + ";\n\npublic final class R {\n");
        classes.forEach((type, body) -> r.append("    public static final class ").append(type).append(" {\n").append(body).append("    }\n"));
        Path file = src.resolve(pkg.group(1).replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, r.append("}\n"));
    }
}
