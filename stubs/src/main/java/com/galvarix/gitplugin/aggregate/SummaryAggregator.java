// Stand-in: no registry serves com.galvarix.gitplugin.
package com.galvarix.gitplugin.aggregate;

import com.galvarix.gitplugin.summary.SummaryConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SummaryAggregator {
    public static class Mutant {
        public String file;
        public int line;
        public String description;
        public String status;

        public boolean isKilled() {
            return "KILLED".equals(status);
        }
    }

    public static List<Mutant> read(Collection<Path> reports) {
        List<Mutant> mutants = new ArrayList<>();
        for (Path report : reports) {
            try (Reader in = Files.newBufferedReader(report)) {
                mutants.addAll(Arrays.asList(new Gson().fromJson(in, Mutant[].class)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return mutants;
    }

    public void createSummary(List<Path> simplifiedJsonFiles, SummaryConfig config, Writer out) {
        List<Mutant> mutants = read(simplifiedJsonFiles);
        long killed = mutants.stream().filter(Mutant::isKilled).count();
        PrintWriter writer = new PrintWriter(out);
        writer.printf("%s %d surviving, %s %d killed", config.mutantEmoji, mutants.size() - killed,
                config.killedEmoji, killed);
        if (!config.trailingText.isEmpty()) {
            writer.print("\n" + config.trailingText);
        }
        writer.flush();
    }
}
