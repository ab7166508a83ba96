/*
 * Gradle task base that finds pitest report directories and reads the simplified.json in each. It
 * turns them into source annotations and an optional text summary. Report directories come from
 * the configured report paths or, when none are set, from pitest task outputs across the build.
 * Subclasses may override urlFlavour; the default is UrlFlavour.noLinks(). makeSummary reads four
 * required inputs through Property.get(), so each must have a value before it runs.
 */
package com.galvarix.gradle;

import com.galvarix.gitplugin.aggregate.SummaryAggregator;
import com.galvarix.gitplugin.annotation.AnnotationGenerator;
import com.galvarix.gitplugin.annotation.SourceAnnotation;
import com.galvarix.gitplugin.annotation.UrlFlavour;
import com.galvarix.gitplugin.summary.SummaryConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gradle.api.DefaultTask;
import org.gradle.api.file.ConfigurableFileCollection;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.InputFiles;
import org.gradle.api.tasks.Optional;

public abstract class BaseTask extends DefaultTask {
    protected final SummaryAggregator summary;

    public BaseTask(SummaryAggregator summary) {
        this.summary = summary;
    }

    @Input
    public abstract Property<Boolean> getCreateSummary();

    @Input
    public abstract Property<String> getMutantEmoji();

    @Input
    public abstract Property<String> getKilledEmoji();

    @Input
    public abstract Property<String> getTrailingText();

    @InputFiles
    @Optional
    public abstract ConfigurableFileCollection getPitestReportPaths();

    protected UrlFlavour urlFlavour() {
        return UrlFlavour.noLinks();
    }

    protected List<Path> findSimplifiedJsonFiles() {
        // Only directories holding a simplified.json are kept. A missing file is skipped, not
        // reported.
        return activeReportPaths()
                .map(p -> p.resolve("simplified.json"))
                .filter(path -> Files.exists(path))
                .collect(Collectors.toList());
    }

    // Falls back to the pitest task outputs when no report paths are configured
    protected Stream<Path> activeReportPaths() {
        // Collected into a list so that emptiness can be tested before a stream is returned.
        List<Path> explicit = explicitReportPaths()
                .collect(Collectors.toList());
        if (explicit.isEmpty()) {
            return findReportPaths();
        }
        return explicit.stream();
    }

    private Stream<Path> findReportPaths() {
        return getProject().getAllprojects().stream()
                .filter(p -> p.getPlugins().hasPlugin("info.solidsoft.pitest") ||
                        p.getPlugins().hasPlugin("pl.droidsonroids.pitest"))
                .flatMap(p -> p.getTasksByName("pitest", true).stream())
                .flatMap(t -> t.getOutputs().getFiles().getFiles().stream())
                .map(File::toPath)
                .distinct();
    }

    private Stream<Path> explicitReportPaths() {
        return getPitestReportPaths().getFiles()
                .stream()
                .map(f -> f.toPath());
    }

    protected List<SourceAnnotation> annotations() {
        AnnotationGenerator generator = new AnnotationGenerator(urlFlavour());
        // The set removes repeated report files before annotation, though their order is lost.
        Set<Path> paths = new HashSet<>(findSimplifiedJsonFiles());
        return generator.annotations(paths);
    }

    protected String makeSummary() {
        // When summaries are disabled, no report file is read and an empty string is returned.
        if (!summaryConfig().isEnabled()) {
            return "";
        }

        // The summary is rendered into an in-memory buffer and decoded with the same UTF-8 charset
        // used to encode it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        summary.createSummary(findSimplifiedJsonFiles(), summaryConfig(), new OutputStreamWriter(bos, StandardCharsets.UTF_8));
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    protected SummaryConfig summaryConfig() {
        // A new config is built on every call, so makeSummary reads the four properties twice.
        return new SummaryConfig(
                getCreateSummary().get(),
                getMutantEmoji().get(),
                getKilledEmoji().get(),
                getTrailingText().get()
        );
    }
}
