/*
 * Runs Gradle once against the sample directory, keeps every stdout line, and files each line
 * prefixed "ap.adept:" under its project name as a path entry split off at the "//cp//" marker.
 * All tests read the shared static output and paths, so they rely on runSample having filled both
 * first.
 */
package codes.ap.dep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the sample build's adept task once, as a user does, and checks what each project prints. */
public class AdeptTaskTest {

    private static final List<String> output = new ArrayList<>();
    private static final Map<String, List<String>> paths = new HashMap<>();

    @BeforeClass
    public static void runSample() throws Exception {
        // Quiet mode keeps Gradle's own log lines off stdout, while stderr is inherited so build
        // errors still show.
        Process process = new ProcessBuilder("gradle", "--no-daemon", "-q", "-p", "sample", "adept")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // Stdout is drained before waitFor so the child can't stall on a full pipe.
            reader.lines().forEach(output::add);
        }
        assertEquals(0, process.waitFor());
        for (String line : output) {
            if (line.startsWith("ap.adept:")) {
                // The limit of 2 keeps any later "//cp//" inside the path; a prefixed line without
                // the marker would throw at parts[1].
                String[] parts = line.substring("ap.adept:".length()).split("//cp//", 2);
                // Entries keep print order, which the app test indexes by position.
                paths.computeIfAbsent(parts[0], project -> new ArrayList<>()).add(parts[1]);
            }
        }
    }

    private static List<String> names(List<String> entries) {
        // Only file names are compared, so ".../gson-2.8.5.jar" becomes "gson-2.8.5.jar" wherever
        // the cache lives.
        return entries.stream().map(path -> new File(path).getName()).collect(Collectors.toList());
    }

    @Test
    public void greetsOncePerProject() {
        assertEquals(3, output.stream().filter("Hello, developer."::equals).count());
    }

    @Test
    public void appPrintsBootThenDebugThenTestEntriesOnce() {
        List<String> app = paths.get("app");
        assertTrue(app.get(0).endsWith("platforms/android-16/android.jar"));
        assertTrue(app.get(1).endsWith("app/build/intermediates/classes/debug"));
        assertTrue(app.get(2).endsWith("app/build/intermediates/javac/debug/compileDebugJavaWithJavac/classes"));
        // Everything after the three boot and class folders must be these jars, in this order,
        // each once.
        assertEquals(Arrays.asList("gson-2.8.5.jar", "classes.jar", "junit-4.13.2.jar", "hamcrest-core-1.3.jar"),
                names(app.subList(3, app.size())));
    }

    @Test
    public void libraryPrintsOnlyBootClassPath() {
        List<String> lib = paths.get("lib");
        assertEquals(1, lib.size());
        assertTrue(lib.get(0).endsWith("android.jar") && new File(lib.get(0)).isFile());
    }

    @Test
    public void plainModulePrintsCompileClassPathConfigurationsOnce() {
        assertEquals(Arrays.asList("gson-2.8.5.jar", "junit-4.13.2.jar", "hamcrest-core-1.3.jar"),
                names(paths.get("java")));
    }
}
