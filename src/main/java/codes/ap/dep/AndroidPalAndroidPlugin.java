package codes.ap.dep;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.jetbrains.annotations.NotNull;

public class AndroidPalAndroidPlugin implements Plugin<Project> {

    @Override
    public void apply(@NotNull Project target) {
        // Registers no task; applying it only prints this line.
        System.out.println("Hello, developer.");
    }
}
