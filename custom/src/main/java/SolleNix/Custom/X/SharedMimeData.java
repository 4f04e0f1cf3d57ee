package SolleNix.Custom.X;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The glob patterns of the freedesktop shared MIME database, read once from mime/globs in each
 * XDG data folder.
 */
public class SharedMimeData {
    /**
     * Pairs of {type, pattern} in the order read: the XDG_DATA_HOME file first, then each
     * XDG_DATA_DIRS folder; null until the first lookup.
     */
    private static List globs;

    /** The XDG data folders: $XDG_DATA_HOME, then each folder of $XDG_DATA_DIRS. */
    static List getDataDirs() {
        List dirs = new ArrayList();
        String home = System.getenv("XDG_DATA_HOME");
        // An unset or empty variable falls back to the XDG defaults.
        if (home == null || home.length() == 0) {
            home = System.getProperty("user.home") + "/.local/share";
        }
        dirs.add(new File(home));
        String others = System.getenv("XDG_DATA_DIRS");
        if (others == null || others.length() == 0) {
            others = "/usr/local/share:/usr/share";
        }
        String[] paths = others.split(":");
        for (int i = 0; i < paths.length; i++) {
            dirs.add(new File(paths[i]));
        }
        return dirs;
    }

    /**
     * The mime types whose pattern equals the glob, tried as given and then in lower case, in
     * file order; null when there is none.
     */
    public static synchronized String[] getMimeTypeForGlob(String glob) {
        // Loaded once under the class lock; later changes to the files are not seen.
        if (globs == null) {
            globs = new ArrayList();
            List dirs = getDataDirs();
            for (int i = 0; i < dirs.size(); i++) {
                try {
                    read(new File((File) dirs.get(i), "mime/globs"));
                } catch (IOException e) {
                    // a folder without a mime database
                }
            }
        }
        String[] types = find(glob);
        // The lower-case retry lets "*.TXT" match a "*.txt" pattern.
        return types != null ? types : find(glob.toLowerCase());
    }

    private static void read(File file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int colon = line.indexOf(':');
                // Lines look like "text/plain:*.txt"; the type comes before the first colon, so
                // comments and lines without a type are skipped.
                if (!line.startsWith("#") && colon > 0) {
                    globs.add(new String[]{line.substring(0, colon), line.substring(colon + 1)});
                }
            }
        } finally {
            in.close();
        }
    }

    private static String[] find(String glob) {
        List types = new ArrayList();
        for (int i = 0; i < globs.size(); i++) {
            String[] entry = (String[]) globs.get(i);
            // Exact text match only; a type listed in several files is returned once per file.
            if (entry[1].equals(glob)) {
                types.add(entry[0]);
            }
        }
        return types.isEmpty() ? null : (String[]) types.toArray(new String[types.size()]);
    }
}
