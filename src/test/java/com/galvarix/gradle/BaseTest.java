/*
 * Tests BasePlugin and BaseTask through ExamplePlugin, using throwaway Gradle projects built in a
 * JUnit temporary directory. Each test builds one or more projects and forces evaluation so that
 * the plugin's afterEvaluate wiring runs. It then checks the pitestSummary task: how its
 * properties resolve, which pitest tasks and report directories it picks up, and the annotations
 * and summary text it produces from simplified.json files written by report.
 */
package com.galvarix.gradle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvarix.gradle.example.ExamplePlugin;
import com.galvarix.gradle.example.ExamplePlugin.SummaryTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.gradle.api.Project;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaseTest {
    /**
     * JUnit injects a fresh directory per test, so projects and reports never leak between tests.
     */
    @TempDir
    File dir;

    /**
     * The cast to ProjectInternal lets the test run evaluation itself, which fires the
     * afterEvaluate callback from ExamplePlugin.apply; without it the task has no pitest
     * dependencies or inputs.
     */
    SummaryTask evaluate(Project p) {
        ((ProjectInternal) p).evaluate();
        return (SummaryTask) p.getTasks().getByName("pitestSummary");
    }

    /**
     * Root and child "a" both get the plugins; the third child gets none, so it has no pitest task
     * and must add nothing to the summary.
     */
    Project tree() {
        Project root = ExamplePlugin.project(dir, null);
        ExamplePlugin.project(new File(dir, "a"), root);
        ProjectBuilder.builder().withParent(root).build();
        return root;
    }

    Path report(String path) throws Exception {
        Path d = Files.createDirectories(dir.toPath().resolve(path));
        return Files.write(d.resolve("simplified.json"), ("[{'file':'B','line':9,'description':'x','status':'SURVIVED'},"
                + "{'status':'KILLED'}]").replace('\'', '"').getBytes());
    }

    @Test
    void setIfPresentPrefersSystemPropertyToEnvironment() {
        // Set before evaluate because the lazily registered task reads its sources only when
        // getByName first realizes it.
        System.setProperty("PITEST_SUMMARY", "false");
        try {
            SummaryTask task = evaluate(ExamplePlugin.project(dir, null));
            assertEquals(false, task.getCreateSummary().get());
            // Keeps its convention only while PITEST_MUTANT_EMOJI is unset in the environment.
            assertEquals("👾", task.getMutantEmoji().get());
            // With no PATH system property, the environment value is used; once one is set on the
            // next lines, it wins.
            new BasePlugin().setIfPresent(task.getTrailingText(), "PATH");
            assertEquals(System.getenv("PATH"), task.getTrailingText().get());
            System.setProperty("PATH", "p");
            new BasePlugin().setIfPresent(task.getTrailingText(), "PATH");
            assertEquals("p", task.getTrailingText().get());
        } finally {
            // Cleared so later tests in the same JVM see no leftover properties.
            System.clearProperty("PITEST_SUMMARY");
            System.clearProperty("PATH");
        }
    }

    @Test
    void pitestTasksOfTheTreeBecomeDependenciesAndInputs() {
        SummaryTask task = evaluate(tree());
        // getTasksByName(..., true) gathers pitest tasks from the root and every subproject;
        // equality shows the summary depends on exactly those.
        assertEquals(task.getProject().getTasksByName("pitest", true), task.getTaskDependencies().getDependencies(task));
        assertTrue(task.getInputs().getFiles().contains(new File(dir, "a/build/reports/pitest")));
    }

    @Test
    void configuredReportPathsWinOverPitestOutputs() throws Exception {
        Path found = report("build/reports/pitest");
        SummaryTask task = evaluate(ExamplePlugin.project(dir, null));
        assertEquals(Arrays.asList(found), task.findSimplifiedJsonFiles());
        Path configured = report("c");
        // Once any path is configured, the default pitest output is ignored; the missing "empty"
        // directory adds nothing.
        task.getPitestReportPaths().from(configured.getParent(), new File(dir, "empty"));
        assertEquals(Arrays.asList(configured), task.findSimplifiedJsonFiles());
    }

    @Test
    void annotationsOncePerSurvivingMutantAndSummaryUnlessDisabled() throws Exception {
        SummaryTask task = evaluate(tree());
        report("a/build/reports/pitest");
        // The killed mutant is dropped and the survivor prints as file:line: description.
        assertEquals("[B:9: x]", task.annotations().toString());
        task.getTrailingText().set("t");
        // The counts come from one surviving and one killed mutant; the trailing text follows a
        // newline.
        assertEquals("👾 1 surviving, 🗡 1 killed\nt", task.makeSummary());
        task.getCreateSummary().set(false);
        assertEquals("", task.makeSummary());
        // With no explicit value and a null convention, the property has no value; the test
        // expects makeSummary to fail even with the summary disabled.
        task.getKilledEmoji().convention((String) null);
        assertThrows(IllegalStateException.class, task::makeSummary);
    }

    @Test
    void forOs() {
        assertEquals("a" + File.separator + "b", Util.forOs("a/b"));
    }
}
