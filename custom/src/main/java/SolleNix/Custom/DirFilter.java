/*
 * Filters a file listing down to directories: filesystem roots always pass, and hidden directories
 * pass only when showhidden is true.
 */
package SolleNix.Custom;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

class DirFilter implements FileFilter {
    boolean showhidden;

    public DirFilter(boolean showhidden) {
        this.showhidden = showhidden;
    }

    public boolean accept(File pathname) {
        if (Arrays.asList(File.listRoots()).contains(pathname)) {
            // always accept roots
            return true;
        }
        // Regular files and paths that do not exist fail here in either mode.
        boolean directory = pathname.isDirectory();
        if (showhidden) {
            return directory;
        } else {
            return directory && !pathname.isHidden();
        }
    }

}
