/*
 * Reads settings from JVM system properties or environment variables into Gradle properties, and
 * finds the pitest tasks in every project of the build that applies either pitest plugin. Those
 * tasks' output files can then be declared as inputs of another task.
 */
package com.galvarix.gradle;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.provider.Property;

public class BasePlugin {
    public void setIfPresent(Property<String> prop, String env) {
        setIfPresent(prop, env, Function.identity());
    }

    public <T> void setIfPresent(Property<T> prop, String env, Function<String, T> conv) {
        String value = envValue(env);
        // A key absent from both sources leaves the property untouched, so its earlier value
        // stays. The converter runs only on a present value.
        if (value != null) {
            prop.set(conv.apply(value));
        }
    }

    protected String envValue(String key) {
        // A system property wins over an environment variable of the same name. Null is returned
        // when neither is set.
        return Optional.ofNullable(System.getProperty(key))
                .orElseGet(() -> System.getenv(key));
    }

    protected void markPitestFilesAsInput(Project project, Task task) {
        task.getInputs().files(findInputFiles(project));
    }

    private List<File> findInputFiles(Project project) {
        return pitestTasks(project)
                .flatMap(t -> t.getOutputs().getFiles().getFiles().stream())
                .collect(Collectors.toList());
    }

    protected Set<Task> pitestTaskSet(Project project) {
        return pitestTasks(project).collect(Collectors.toSet());
    }

    private Stream<Task> pitestTasks(Project project) {
        // getAllprojects includes this project, and the recursive lookup also searches
        // subprojects, so one task can appear more than once. The toSet in pitestTaskSet collapses
        // these repeats, while findInputFiles keeps them.
        return project.getAllprojects().stream()
                .filter(p -> p.getPlugins().hasPlugin("info.solidsoft.pitest") ||
                        p.getPlugins().hasPlugin("pl.droidsonroids.pitest"))
                .flatMap(p -> p.getTasksByName("pitest", true).stream());
    }
}
