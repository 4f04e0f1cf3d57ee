package SolleNix.Custom;

import java.util.ArrayList;

public class SolleNixUtils {

    /**
     * The glob of each extension of a file name, longest first: "a.tar.gz" gives {"*.tar.gz",
     * "*.gz"}. A name with no dot after its first character ("Makefile", ".bashrc") gives an
     * empty array.
     */
    public static String[] extractExtensions(String name) {
        ArrayList globs = new ArrayList();
        // Searching from index 1 keeps the leading dot of a hidden name from counting:
        // ".bashrc.bak" gives {"*.bak"}.
        for (int i = name.indexOf('.', 1); i != -1; i = name.indexOf('.', i + 1)) {
            globs.add("*" + name.substring(i));
        }
        return (String[]) globs.toArray(new String[globs.size()]);
    }
}
