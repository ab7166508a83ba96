// Stand-in: no registry serves com.galvarix.gitplugin.
package com.galvarix.gitplugin.annotation;

import com.galvarix.gitplugin.aggregate.SummaryAggregator;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AnnotationGenerator {
    public AnnotationGenerator(UrlFlavour flavour) {
    }

    public List<SourceAnnotation> annotations(Set<Path> simplifiedJsonFiles) {
        return SummaryAggregator.read(simplifiedJsonFiles).stream()
                .filter(m -> !m.isKilled())
                .map(m -> new SourceAnnotation(m.file, m.line, m.description))
                .sorted(Comparator.<SourceAnnotation, String>comparing(a -> a.file).thenComparingInt(a -> a.line))
                .collect(Collectors.toList());
    }
}
