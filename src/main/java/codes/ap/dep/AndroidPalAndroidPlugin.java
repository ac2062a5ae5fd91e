/*
 * Gradle plugin entry point that, when applied to a project, adds a task named adept which prints
 * that project's class paths.
 */
package codes.ap.dep;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.jetbrains.annotations.NotNull;

public class AndroidPalAndroidPlugin implements Plugin<Project> {

    @Override
    public void apply(@NotNull Project target) {
        // Greets, then registers the adept task.
        System.out.println("Hello, developer.");
        target.getTasks().create("adept", AdeptTask.class);
    }
}
