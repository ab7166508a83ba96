// Stand-in: no registry serves com.galvarix.gitplugin.
package com.galvarix.gitplugin.annotation;

public class SourceAnnotation {
    public final String file;
    public final int line;
    public final String message;

    public SourceAnnotation(String file, int line, String message) {
        this.file = file;
        this.line = line;
        this.message = message;
    }

    @Override
    public String toString() {
        return file + ":" + line + ": " + message;
    }
}
