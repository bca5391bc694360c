/*
 * Builds one aapt command while walking the AARs in name order. Each AAR's classes are extracted
 * as it goes, and every AAR that carries resources adds a -S folder and its package name. Only
 * after the loop are the output paths added and aapt run, and then the locations of its results
 * are recorded. unzip extracts both the AARs and the jars inside them, and packageOf reads the
 * package that each resource folder's R class must also be generated for.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by exec-maven-plugin (generate-sources): unpacks the AARs that Maven copied to
 * target/aar, puts their classes on the class path (target/classes, or target/test-classes for
 * androidx.test), runs aapt over the app's and the AARs' resources to make R and resources.ap_,
 * and writes the config Robolectric reads to find them.
 * Arguments: the project folder and the path of framework-res.apk.
 */
public class Prepare {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // -f overwrites old output, and -m makes aapt create package folders under the -J folder.
        // --auto-add-overlay lets later -S folders add resources the app does not define. aapt
        // takes the first match from left to right, so the app's own res, which comes first, wins
        // on a clash.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", args[1], "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        File[] aars = target.resolve("aar").toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles gives no fixed order, so sorting keeps the -S order, the --extra-packages
        // order and the unzip overwrite order the same on every run.
        java.util.Arrays.sort(aars);
        for (File aar : aars) {
            // Each AAR unpacks into a folder of its own name without the suffix, e.g.
            // target/aar/foo-1.0.aar into target/aar/foo-1.0.
            Path folder = target.resolve("aar").resolve(aar.getName().replaceAll("\\.aar$", ""));
            unzip(aar.toPath(), folder, null);
            String name = aar.getName();
            if (name.startsWith("androidx.fragment.")) {
                // Only javac needs this one class, for an AndPermission overload.
                unzip(folder.resolve("classes.jar"), target.resolve("classes"), "androidx/fragment/app/Fragment.class");
                // continue also skips this AAR's libs and resources, so aapt never sees them.
                continue;
            }
            // Maven puts test-classes only on the test class path, so the androidx.test classes
            // never reach the main compile.
            Path classes = target.resolve(name.startsWith("androidx.test") ? "test-classes" : "classes");
            unzip(folder.resolve("classes.jar"), classes, null);
            File[] libs = folder.resolve("libs").toFile().listFiles((dir, n) -> n.endsWith(".jar"));
            // listFiles returns null when there is no libs folder, which the loop treats as no
            // jars.
            for (File lib : libs == null ? new File[0] : libs) {
                unzip(lib.toPath(), classes, null);
            }
            Path res = folder.resolve("res");
            String[] resFiles = res.toFile().list();
            // An AAR whose res folder is missing or empty adds neither a -S nor a package, so no R
            // class is made for it.
            if (resFiles != null && resFiles.length > 0) {
                command.add("-S");
                command.add(res.toString());
                packages.add(packageOf(folder.resolve("AndroidManifest.xml")));
            }
        }
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        Path apk = target.resolve("resources.ap_");
        // --extra-packages makes aapt also write an R class in each listed library package, joined
        // by colons, e.g. "a.b:c.d" for two resource AARs.
        command.addAll(List.of("-J", r.toString(), "-F", apk.toString(), "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's output to the build log. waitFor blocks until aapt exits, and any
        // non-zero exit stops the build and reports the full command.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }
        Path config = target.resolve("generated-test-resources/config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The paths are made absolute so they hold whatever the working directory of the tests is.
        // android_custom_package names the package in which the app's own R class is made.
        Files.write(config, ("android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_custom_package=com.rw.garagelink\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String packageOf(Path manifest) throws IOException {
        // Takes the first package attribute in the raw manifest text without parsing XML, e.g.
        // package="androidx.core" gives androidx.core.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    /** Unzips archive into folder; with only set, just that entry. A missing archive is skipped. */
    private static void unzip(Path archive, Path folder, String only) throws IOException {
        if (!Files.exists(archive)) {
            return;
        }
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Directory entries are skipped because each file creates its own parent folders.
                // META-INF entries are kept out of the class folders.
                if (e.isDirectory() || (only != null && !e.getName().equals(only)) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                // normalize folds "." and ".." parts of the entry name into the path.
                Path out = folder.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry. REPLACE_EXISTING
                // means a file already written by an earlier archive is replaced, so on a clash
                // the archive later in sort order wins.
                Files.copy((InputStream) zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
