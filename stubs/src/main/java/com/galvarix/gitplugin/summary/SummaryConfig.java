// Stand-in: no registry serves com.galvarix.gitplugin.
package com.galvarix.gitplugin.summary;

public class SummaryConfig {
    public final boolean createSummary;
    public final String mutantEmoji;
    public final String killedEmoji;
    public final String trailingText;

    public SummaryConfig(boolean createSummary, String mutantEmoji, String killedEmoji, String trailingText) {
        this.createSummary = createSummary;
        this.mutantEmoji = mutantEmoji;
        this.killedEmoji = killedEmoji;
        this.trailingText = trailingText;
    }

    public boolean isEnabled() {
        return createSummary;
    }
}
