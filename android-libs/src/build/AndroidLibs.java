/*
 * Prepares the Android libraries for a build that runs aapt itself. It converts the androidx
 * archives to support names, unpacks every library, merges all classes into one tree and records
 * the resource folders and packages for aapt. main runs these steps in a fixed order. The
 * properties file is written last and also marks the whole job as done. list gives sorted folder
 * contents so every run handles files in the same order, and unzip does all extraction.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build-time tool of the android-libs module (run by maven-antrun-plugin, never on the app's classpath).
 * 1. Reverse-jetifies target/jetify-in (androidx leanback, lifecycle, arch core) into target/jetified,
 *    which gives the support-library leanback-v17 and android.arch classes and resources.
 * 2. Unpacks every aar of target/libs-in and target/jetified into target/aars/NAME (res/ stays there
 *    for aapt) and the classes of every aar and jar into target/classes.
 * 3. Unpacks Robolectric's aars (target/test-libs-in) into target/test-libs.
 * 4. Writes target/aapt.properties: aapt.res (-S of each library res/) and aapt.packages (their packages).
 */
public class AndroidLibs {

    public static void main(String[] args) throws Exception {
        File target = new File(args[0]);
        // Written only at the very end, so an interrupted run starts over; deleting it forces a
        // full rebuild.
        File done = new File(target, "aapt.properties");
        if (done.exists()) {
            return;
        }
        File jetified = new File(target, "jetified");
        jetified.mkdirs();
        Set<FileMapping> mappings = new HashSet<>();
        for (File in : list(new File(target, "jetify-in"))) {
            // Every "androidx." in the name is replaced, e.g. androidx.leanback.aar becomes
            // support.leanback.aar.
            mappings.add(new FileMapping(in, new File(jetified, in.getName().replace("androidx.", "support."))));
        }
        // A missing or empty jetify-in skips the processor entirely.
        if (!mappings.isEmpty()) {
            Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                    true, false, true, false, true, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
            processor.transform2(mappings, true, false);
        }

        File aars = new File(target, "aars");
        File classes = new File(target, "classes");
        StringBuilder res = new StringBuilder();
        List<String> packages = new ArrayList<>();
        List<File> libs = new ArrayList<>(list(new File(target, "libs-in")));
        // libs-in comes before jetified, and each is sorted. Later archives overwrite same-named
        // class files in target/classes, and the -S options follow this order.
        libs.addAll(list(jetified));
        for (File lib : libs) {
            if (lib.getName().endsWith(".aar")) {
                // Strips the 4-character ".aar", so foo-1.0.aar unpacks into aars/foo-1.0.
                File dir = new File(aars, lib.getName().substring(0, lib.getName().length() - 4));
                // A full unpack, META-INF included, so res/ and the manifest stay for aapt.
                unzip(lib, dir, false);
                for (File jar : jarsOf(dir)) {
                    unzip(jar, classes, true);
                }
                File resDir = new File(dir, "res");
                String[] resEntries = resDir.list();
                // list() gives null when res/ is absent. Only aars with at least one res entry get
                // a -S and add a package.
                if (resEntries != null && resEntries.length > 0) {
                    res.append(" -S ").append(resDir.getAbsolutePath());
                    String pkg = manifestPackage(new File(dir, "AndroidManifest.xml"));
                    // Packages keep first-seen order without duplicates; res paths are not
                    // deduplicated.
                    if (pkg != null && !packages.contains(pkg)) {
                        packages.add(pkg);
                    }
                }
            } else if (lib.getName().endsWith(".jar")) {
                unzip(lib, classes, true);
            }
        }
        File testLibs = new File(target, "test-libs");
        for (File lib : list(new File(target, "test-libs-in"))) {
            // Unlike aars/, this folder keeps the full file name, and every file in test-libs-in
            // is unpacked whatever its extension.
            File dir = new File(target, "test-aars/" + lib.getName());
            unzip(lib, dir, false);
            for (File jar : jarsOf(dir)) {
                unzip(jar, testLibs, true);
            }
        }
        // trim drops the leading space of the first " -S ", so " -S /a/res -S /b/res" becomes "-S
        // /a/res -S /b/res". Packages join as "p.one:p.two", and with no resources both values are
        // empty.
        String props = "aapt.res=" + res.toString().trim() + "\naapt.packages=" + String.join(":", packages) + "\n";
        Files.write(done.toPath(), props.getBytes(StandardCharsets.UTF_8));
    }

    private static List<File> list(File dir) {
        File[] files = dir.listFiles();
        // listFiles is null for a missing folder or a plain file, which gives an empty list.
        List<File> result = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        // Natural File order, so results don't depend on the file system's listing order.
        result.sort(null);
        return result;
    }

    private static List<File> jarsOf(File aarDir) {
        // classes.jar comes first, then the sorted jars of libs/; an aar with neither yields an
        // empty list.
        List<File> jars = new ArrayList<>();
        File classesJar = new File(aarDir, "classes.jar");
        if (classesJar.exists()) {
            jars.add(classesJar);
        }
        for (File jar : list(new File(aarDir, "libs"))) {
            if (jar.getName().endsWith(".jar")) {
                jars.add(jar);
            }
        }
        return jars;
    }

    private static String manifestPackage(File manifest) throws IOException {
        if (!manifest.exists()) {
            return null;
        }
        String xml = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        // Takes the first package="..." in the text, with spaces allowed around =, and returns
        // null if there is none.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static void unzip(File zip, File dest, boolean classesOnly) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            ZipEntry entry;
            byte[] buffer = new byte[65536];
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                // Directory entries are skipped because each file creates its own parents. For
                // class merges META-INF is dropped so no jar's manifest or signatures enter the
                // merged tree.
                if (entry.isDirectory() || (classesOnly && name.startsWith("META-INF/"))) {
                    continue;
                }
                File out = new File(dest, name);
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
