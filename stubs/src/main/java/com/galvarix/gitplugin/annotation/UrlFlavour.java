// Stand-in: no registry serves com.galvarix.gitplugin.
package com.galvarix.gitplugin.annotation;

public class UrlFlavour {
    public static UrlFlavour noLinks() {
        return new UrlFlavour();
    }
}
