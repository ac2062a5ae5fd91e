/*
 * Gradle task that gathers the class path of the project it belongs to into one ordered list, then
 * prints each entry to standard output as "ap.adept:<project>//cp//<path>". Android projects
 * contribute the boot class path. Android application modules also contribute the debug variant's
 * compiled class folders and the compile class paths of debug app, test and unit test variants.
 * Other projects contribute the files of every configuration whose name ends with
 * compileClasspath. Test, unit test and configuration entries skip paths already in the list.
 */
package codes.ap.dep;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.BaseExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.gradle.api.DefaultTask;
import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.file.FileCollection;
import org.gradle.api.tasks.TaskAction;

public class AdeptTask extends DefaultTask {


    private static final String PREFIX = "ap.adept:";

    @TaskAction
    public void resolvePaths() {
        Project root = getProject();
        getClassPaths(root);
    }

    private void print(String out, String projectName) {
        // For project "app" and out "cp///x/a.jar" this prints "ap.adept:app//cp///x/a.jar".
        System.out.println(PREFIX + projectName + "//" + out);
    }

    private void getClassPaths(Project project) {
        String projectName = project.getName();
        List<String> classPaths = new ArrayList<>();
        // Only projects with an "android" property take the Android path; others print their
        // compile class path configurations.
        boolean androidProject = project.hasProperty("android");
        if(androidProject) {
            // The cast assumes the property is an Android plugin extension; any other type throws
            // ClassCastException.
            BaseExtension android = (BaseExtension) project.property("android");
            if (android != null) {
                List<File> bootClasspath = android.getBootClasspath();
                if (bootClasspath != null) {
                    classPaths.addAll(bootClasspath.stream().map(File::getAbsolutePath).collect(Collectors.toList()));
                }

                // Only application modules add variant paths; other Android extensions, such as
                // library ones, print just the boot class path.
                if (android instanceof AppExtension) {
                    ((AppExtension) android).getApplicationVariants().all(variant -> {
                        // This is an exact, case-insensitive match, so a flavored variant like
                        // "freeDebug" is skipped here, while the test lambdas below accept any
                        // name containing debug.
                        if ("debug".equalsIgnoreCase(variant.getName())) {
                            String intermediates = project.getBuildDir().getAbsolutePath() + File.separator + "intermediates";
                            // With build dir /p/app/build this gives
                            // /p/app/build/intermediates/classes/debug.
                            String debugClasses = intermediates + File.separator + "classes" + File.separator + "debug";
                            String javacDebugClasses = intermediates + File.separator + "javac" + File.separator + "debug" + File.separator
                                    + "compileDebugJavaWithJavac" + File.separator + "classes";

                            // Both folders are added whether or not they exist, and without a
                            // duplicate check.
                            classPaths.add(debugClasses);
                            classPaths.add(javacDebugClasses);

                            FileCollection compileClasspath = variant.getCompileClasspath(null);


                            // Reading the files of the variant's class path can trigger dependency
                            // resolution while the task runs.
                            for (File file : compileClasspath.getFiles()) {
                                classPaths.add(file.getAbsolutePath());
                            }
                        }
                    });


                    ((AppExtension) android).getTestVariants().all(variant -> {
                            if (variant.getName().toLowerCase().contains("debug")) {
                                FileCollection compileClasspath = variant.getCompileClasspath(null);
                                for (File file : compileClasspath.getFiles()) {
                                    String absolutePath = file.getAbsolutePath();
                                    // List.contains is a linear scan, which keeps each path at its
                                    // first position at the cost of quadratic time on long class
                                    // paths.
                                    if(!classPaths.contains(absolutePath)) {
                                        classPaths.add(absolutePath);
                                    }
                                }
                            }

                    });


                    ((AppExtension) android).getUnitTestVariants().all(variant -> {

                        if( variant.getName().toLowerCase().contains("debug")) {
                                FileCollection compileClasspath = variant.getCompileClasspath(null);

                                for (File file : compileClasspath.getFiles()) {
                                    String absolutePath = file.getAbsolutePath();
                                    if(!classPaths.contains(absolutePath)) {
                                        classPaths.add(absolutePath);
                                    }

                                }
                            }

                    });
                }

            }
        } else {
            getFromConfiguration(project, classPaths);
        }
        // Printing waits until collection ends, so for an app module the output order is boot
        // class path, then app, test and unit test entries.
        for(String out: classPaths) {
            print("cp//" + out, projectName);
        }

    }

    private void getFromConfiguration(Project project, List<String> classPaths) {
        project.getConfigurations().all(configuration -> onConfiguration(configuration, classPaths));
    }

    private void onConfiguration(final Configuration configuration, List<String> classPaths) {
        // Suffix match on the lowercased name: "testCompileClasspath" qualifies,
        // "runtimeClasspath" does not.
        if (configuration.getName().toLowerCase().endsWith("compileclasspath")) {
            for (File file : configuration.getFiles()) {
                String absolutePath = file.getAbsolutePath();
                if(!classPaths.contains(absolutePath)) {
                    classPaths.add(absolutePath);
                }
            }
        }
    }
}
