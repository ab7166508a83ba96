/*
 * Gradle plugin used by the tests and by a manual command-line run. It registers a pitestSummary
 * task, gives its properties defaults, and lets named system properties or environment variables
 * override them. After evaluation it makes the task depend on the pitest tasks and take their
 * report files as inputs. SummaryTask hands the work to BaseTask with a SummaryAggregator and
 * prints the summary, then the annotations.
 */
package com.galvarix.gradle.example;

import com.galvarix.gitplugin.aggregate.SummaryAggregator;
import com.galvarix.gradle.BasePlugin;
import com.galvarix.gradle.BaseTask;
import com.galvarix.gradle.Util;

import java.io.File;
import javax.inject.Inject;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.tasks.TaskAction;
import org.gradle.testfixtures.ProjectBuilder;

// Example plugin; main plays the Gradle host in ProjectBuilder. Args: project dir, report dirs.
public class ExamplePlugin extends BasePlugin implements Plugin<Project> {
    @Override
    public void apply(Project project) {
        // register is lazy, so this action and its lookups run only when the task is first
        // realized. The conventions come first so that values set by setIfPresent override them.
        project.getTasks().register("pitestSummary", SummaryTask.class, t -> {
            t.getCreateSummary().convention(true);
            t.getMutantEmoji().convention("👾");
            t.getKilledEmoji().convention("🗡");
            t.getTrailingText().convention("");
            // Boolean.valueOf gives true only for "true" in any case; any other text turns the
            // summary off.
            setIfPresent(t.getCreateSummary(), "PITEST_SUMMARY", Boolean::valueOf);
            setIfPresent(t.getMutantEmoji(), "PITEST_MUTANT_EMOJI");
            setIfPresent(t.getKilledEmoji(), "PITEST_KILLED_EMOJI");
            setIfPresent(t.getTrailingText(), "PITEST_TRAILING_TEXT");
        });
        // This waits until the project's build script has run, so pitest tasks and report
        // locations are in place; the tests show subprojects are covered too.
        project.afterEvaluate(p -> {
            Task task = p.getTasks().getByName("pitestSummary");
            markPitestFilesAsInput(p, task);
            task.dependsOn(pitestTaskSet(p));
        });
    }

    public abstract static class SummaryTask extends BaseTask {
        @Inject
        public SummaryTask() {
            super(new SummaryAggregator());
        }

        @TaskAction
        public void print() {
            // When the summary is disabled, makeSummary returns an empty string, so an empty line
            // is still printed.
            System.out.println(makeSummary());
            annotations().forEach(System.out::println);
        }
    }

    public static Project project(File dir, Project parent) {
        // A null parent makes this a root project named after its directory.
        Project project = ProjectBuilder.builder().withProjectDir(dir).withName(dir.getName()).withParent(parent).build();
        project.getPluginManager().apply("java");
        project.getPluginManager().apply("info.solidsoft.pitest");
        project.getPluginManager().apply(ExamplePlugin.class);
        return project;
    }

    public static void main(String[] args) {
        Project project = project(new File(args[0]), null);
        SummaryTask task = (SummaryTask) project.getTasks().getByName("pitestSummary");
        for (int i = 1; i < args.length; i++) {
            // Paths are added before evaluation; forOs turns '/' into the platform separator.
            task.getPitestReportPaths().from(Util.forOs(args[i]));
        }
        ((ProjectInternal) project).evaluate();
        // Running the actions directly skips dependencies, so the pitest reports must already
        // exist.
        task.getActions().forEach(a -> a.execute(task));
        System.exit(0);
    }
}
