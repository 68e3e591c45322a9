/*
 * Runs the Android steps of a Maven build in a fixed order from main, handing the library
 * directories from unpackAars and the stub apk from frameworkStub on to aapt, which must therefore
 * run after both. Most steps skip themselves when their output already exists: the .aars marker,
 * the stub apk, the rewritten plugin jar, and resources.ap_ when it is newer than the app's
 * resources; the gcc step runs every time. External tools go through run or output, which throw on
 * a nonzero exit, so the first failing tool stops the whole run.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.tools.ToolProvider;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The Android steps of the Maven build (see BUILD notes in the README), run by exec-maven-plugin:
 * unpacks the AARs onto the class path, makes their resources readable by Debian's aapt, builds a
 * stub apk with the API 30-35 framework resources that framework-res.apk (API 29) lacks, runs aapt
 * for every R class and the resource package Robolectric loads, rewrites the Kotlin Android
 * Extensions plugin for kotlin-compiler, and compiles the "Native" library with gcc.
 *
 * Arguments: project dir, target dir, android-all jar, framework-res.apk, java.home.
 */
public class PrepareAndroid {

    /**
     * Kept out of --extra-packages, since aapt already writes the R class for the package in the
     * app's own manifest; a library manifest naming it is skipped.
     */
    static final String APP_PACKAGE = "com.mellania.texttransferbetweenmobiledesktop";
    static final String[] STUB_TYPES = {"attr", "color", "dimen", "drawable", "id", "string", "style", "integer", "bool"};

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), target = Path.of(args[1]), androidAll = Path.of(args[2]);
        Path frameworkRes = Path.of(args[3]), javaHome = Path.of(args[4]);
        Files.createDirectories(target.resolve("tmp"));
        // Only the main AARs' directories go on to aapt; the test AARs are unpacked and patched
        // too, but their returned list is dropped, so they get no R class.
        List<Path> libraries = unpackAars(target.resolve("aar"), target.resolve("aar-unpacked"), target.resolve("classes"));
        unpackAars(target.resolve("aar-test"), target.resolve("aar-test-unpacked"), target.resolve("test-classes"));
        // Built before aapt, because aapt includes the stub apk with -I next to framework-res.apk.
        Path stub = frameworkStub(target.resolve("android-stub"), androidAll, frameworkRes);
        aapt(base, target, frameworkRes, stub, libraries);
        rewritePlugin(target.resolve("kotlin-plugin"));
        Files.createDirectories(target.resolve("native"));
        run("gcc", "-shared", "-fPIC", "-O2", "-I" + javaHome.resolve("include"), "-I" + javaHome.resolve("include/linux"),
                "-o", target.resolve("native/libNative.so").toString(), base.resolve("src/main/cpp/native.c").toString());
    }

    /** Unzips each AAR once, puts its classes.jar and libs/*.jar into classes, patches its res. */
    static List<Path> unpackAars(Path aarDir, Path unpacked, Path classes) throws IOException {
        List<Path> dirs = new ArrayList<>();
        if (!Files.isDirectory(aarDir)) return dirs;
        // The .aars marker limits jar extraction to the first run into classes; an AAR added later
        // is still unzipped and patched below, but its jars are not copied until the marker is
        // removed.
        boolean extractClasses = !Files.exists(classes.resolve(".aars"));
        for (Path aar : list(aarDir)) {
            if (!aar.toString().endsWith(".aar")) continue;
            Path dir = unpacked.resolve(aar.getFileName().toString().replace(".aar", ""));
            // An existing directory counts as already unzipped and patched, so patchResources runs
            // once per AAR and never sees its own output.
            if (!Files.exists(dir)) {
                unzip(aar, dir);
                if (Files.isDirectory(dir.resolve("res"))) patchResources(dir.resolve("res"));
            }
            if (extractClasses) {
                List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
                if (Files.isDirectory(dir.resolve("libs"))) jars.addAll(list(dir.resolve("libs")));
                for (Path jar : jars) if (Files.exists(jar)) unzip(jar, classes);
            }
            // Added whether new or cached, so the list holds every AAR each run, in the sorted
            // order from list.
            dirs.add(dir);
        }
        Files.createDirectories(classes);
        Files.writeString(classes.resolve(".aars"), "");
        return dirs;
    }

    /** The library resources are written for aapt2; these rewrites make aapt 1 read them. */
    static void patchResources(Path res) throws IOException {
        // Macros are gathered from all files first, because one may be defined in one file and
        // used in another; a later definition of the same name overwrites an earlier one.
        Map<String, String> macros = new LinkedHashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path file : files) {
            Matcher m = macro.matcher(Files.readString(file));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path file : files) {
            String xml = Files.readString(file), before = xml;
            xml = macro.matcher(xml).replaceAll("");
            // Up to five passes, so a macro whose value is itself @macro/x still resolves when x
            // came earlier in the map and was passed over; deeper nesting stays unexpanded.
            for (int pass = 0; pass < 5 && xml.contains("@macro/"); pass++) {
                for (Map.Entry<String, String> e : macros.entrySet()) {
                    // A reference is replaced only when followed by '<' or '"', so @macro/foo is
                    // not replaced inside @macro/foobar.
                    xml = xml.replace("@macro/" + e.getKey() + "<", e.getValue() + "<").replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
                }
            }
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>");
            // A percentage dimen, e.g. <dimen name="w">50%</dimen>, becomes a fraction item
            // holding 50%.
            xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            Matcher attr = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(xml);
            // quoteReplacement keeps any $ or \ in the matched tag from being read as a group
            // reference.
            xml = attr.replaceAll(r -> Matcher.quoteReplacement(r.group().replaceAll(" format=\"[^\"]*\"", "")));
            // In every directory whose name starts with layout, an @id/ reference becomes @+id/,
            // which declares the id where no values file does.
            if (file.getParent().getFileName().toString().startsWith("layout")) xml = xml.replace("=\"@id/", "=\"@+id/");
            if (!xml.equals(before)) Files.writeString(file, xml);
        }
    }

    /** An apk of package android declaring, with their real ids, the public resources API 29 lacks. */
    static Path frameworkStub(Path dir, Path androidAll, Path frameworkRes) throws Exception {
        Path apk = dir.resolve("android-stub.apk");
        // An existing apk is reused as is; changed inputs are not noticed until it is deleted.
        if (Files.exists(apk)) return apk;
        Set<String> known = new LinkedHashSet<>();
        // Collects what framework-res.apk already has; dots become underscores to match R field
        // names, e.g. style/Theme.Material is stored as style/Theme_Material.
        Matcher spec = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/([^:]+):").matcher(output("aapt", "dump", "resources", frameworkRes.toString()));
        while (spec.find()) known.add(spec.group(1) + "/" + spec.group(2).replace('.', '_'));
        StringBuilder values = new StringBuilder("<resources>\n"), publics = new StringBuilder("<resources>\n");
        // With a null parent, classes resolve from the android-all jar and the bootstrap loader
        // only, not from this tool's class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : STUB_TYPES) {
                Field[] fields = Class.forName("android.R$" + type, false, loader).getFields();
                // Staged resources carry another type byte than the rest of their type: left out.
                Map<Integer, Long> typeBytes = Arrays.stream(fields).filter(f -> f.getType() == int.class)
                        .collect(Collectors.groupingBy(f -> (int) (id(f) >> 16 & 0xff), Collectors.counting()));
                // The type byte is bits 16 to 23 of an id, so 0x01010000 gives 0x01; the most
                // frequent byte wins, and get() throws when a class has no int field.
                int typeByte = typeBytes.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
                for (Field field : fields) {
                    if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) continue;
                    String name = field.getName();
                    // Skipped when framework-res.apk has it, or when its type byte differs from
                    // the type's common one.
                    if (known.contains(type + "/" + name) || (id(field) >> 16 & 0xff) != typeByte) continue;
                    values.append(definition(type, name)).append('\n');
                    // %08x pads to eight hex digits, e.g. 16842752 is written 0x01010000, so the
                    // public entry pins the framework's own id.
                    publics.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, field.getInt(null)));
                }
            }
        }
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n"));
        Files.writeString(dir.resolve("res/values/public.xml"), publics.append("</resources>\n"));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        run("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(), "-S", dir.resolve("res").toString(), "-F", apk.toString());
        return apk;
    }

    static long id(Field field) {
        try {
            return field.getInt(null);
        } catch (IllegalAccessException e) {
            // Wrapped as unchecked so id can be called inside the stream lambdas above.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Placeholder values only: transparent #00000000 for color and drawable, 0dp, 0, false, an
     * empty style parent, and the name itself as a string's text.
     */
    static String definition(String type, String name) {
        switch (type) {
            case "attr": return "<attr name=\"" + name + "\"/>";
            case "style": return "<style name=\"" + name + "\" parent=\"\"/>";
            case "id": return "<item type=\"id\" name=\"" + name + "\"/>";
            case "color": case "drawable": return "<item type=\"" + type + "\" name=\"" + name + "\">#00000000</item>";
            case "dimen": return "<dimen name=\"" + name + "\">0dp</dimen>";
            case "integer": return "<integer name=\"" + name + "\">0</integer>";
            case "bool": return "<bool name=\"" + name + "\">false</bool>";
            default: return "<string name=\"" + name + "\">" + name + "</string>";
        }
    }

    /**
     * R for the app and every library package, compiled into target/classes, and
     * target/resources.ap_ with the assets; again only when the app's resources changed.
     */
    static void aapt(Path base, Path target, Path frameworkRes, Path stub, List<Path> libraries) throws Exception {
        Path generated = target.resolve("generated-sources/r"), resources = target.resolve("resources.ap_");
        // Skipped when resources.ap_ is newer than every non-source file under src/main; a change
        // to library resources alone does not rerun it.
        if (Files.exists(resources) && newest(base.resolve("src/main")) < Files.getLastModifiedTime(resources).toMillis()) return;
        Files.createDirectories(generated);
        // -m creates package directories under the -J path; --auto-add-overlay lets a later -S
        // directory add resources the app's res does not declare.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes.toString(), "-I", stub.toString(),
                "-S", base.resolve("src/main/res").toString()));
        Set<String> packages = new LinkedHashSet<>();
        Pattern packageName = Pattern.compile("package=\"([^\"]+)\"");
        for (Path library : libraries) {
            if (Files.isDirectory(library.resolve("res"))) command.addAll(List.of("-S", library.resolve("res").toString()));
            // The first package attribute of each library manifest names its R class; a library
            // without AndroidManifest.xml ends the step with an exception.
            Matcher m = packageName.matcher(Files.readString(library.resolve("AndroidManifest.xml")));
            if (m.find() && !m.group(1).equals(APP_PACKAGE)) packages.add(m.group(1));
        }
        command.addAll(List.of("--extra-packages", String.join(":", packages), "-J", generated.toString(),
                "-A", base.resolve("src/main/assets").toString(), "-F", resources.toString()));
        run(command.toArray(new String[0]));
        List<String> javac = new ArrayList<>(List.of("-nowarn", "-proc:none", "-source", "8", "-target", "8", "-d", target.resolve("classes").toString()));
        try (Stream<Path> sources = Files.walk(generated)) {
            sources.filter(p -> p.toString().endsWith(".java")).forEach(p -> javac.add(p.toString()));
        }
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
            throw new IllegalStateException("javac failed on " + generated);
        }
    }

    /** The last change to the app's manifest, resources or assets (not its sources). */
    static long newest(Path main) throws IOException {
        try (Stream<Path> files = Files.walk(main)) {
            // Directories count too, so deleting a resource file, which updates its directory's
            // time, also triggers aapt.
            return files.filter(p -> !p.startsWith(main.resolve("java")) && !p.startsWith(main.resolve("cpp")))
                    .mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    /**
     * kotlin-android-extensions is built for kotlin-compiler-embeddable, whose IntelliJ classes
     * live under org.jetbrains.kotlin.com.intellij; kotlin-maven-plugin runs kotlin-compiler, where
     * they are com.intellij. Every class's constant pool is rewritten to the latter.
     */
    static void rewritePlugin(Path dir) throws IOException {
        Path out = dir.resolve("kotlin-android-extensions-for-kotlin-compiler.jar");
        if (Files.exists(out)) return;
        // The input is the first entry of the sorted listing; the output file does not exist yet
        // here, so it is never picked.
        Path in = list(dir).get(0);
        try (ZipFile zip = new ZipFile(in.toFile()); ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry entry : zip.stream().collect(Collectors.toList())) {
                byte[] data = zip.getInputStream(entry).readAllBytes();
                // A fresh entry with only the name, so size and CRC of the rewritten bytes are
                // computed anew instead of taken from the source entry.
                jar.putNextEntry(new ZipEntry(entry.getName()));
                jar.write(entry.getName().endsWith(".class") ? relocate(data) : data);
                jar.closeEntry();
            }
        }
    }

    static byte[] relocate(byte[] classFile) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(classFile));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // constant_pool_count is one more than the number of slots, which start at index 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the same modified UTF-8 as class files; slash-form
                    // internal names and dotted names in string constants are both rewritten, and
                    // each replacement only shortens the text.
                    String text = in.readUTF().replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                            .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.");
                    out.writeUTF(text);
                    break;
                // Long and double fill two slots, so the next index is skipped: a long at index 5
                // puts the next entry at 7.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Four-byte payloads: int, float, the member references, NameAndType and the two
                // dynamic kinds.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // With an unknown tag its length is unknown, so nothing after it can be read.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to it by index, and no entry was added or removed, so
        // it is copied unchanged.
        in.transferTo(out);
        out.flush();
        return bytes.toByteArray();
    }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.sorted().collect(Collectors.toList());
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            for (ZipEntry entry : file.stream().collect(Collectors.toList())) {
                Path to = dir.resolve(entry.getName()).normalize();
                // Entries whose normalized path leaves dir are skipped, and module-info.class is
                // never extracted.
                if (!to.startsWith(dir) || entry.getName().endsWith("module-info.class")) continue;
                if (entry.isDirectory()) {
                    Files.createDirectories(to);
                } else {
                    Files.createDirectories(to.getParent());
                    try (InputStream in = file.getInputStream(entry)) {
                        // Later archives overwrite same-named files from earlier ones, so among
                        // several jars the last in sorted order wins.
                        Files.copy(in, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }

    static String output(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Standard output is read to the end before waitFor, so a full pipe cannot stall the tool.
        String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
        return text;
    }
}
