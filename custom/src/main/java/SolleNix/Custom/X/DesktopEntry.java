package SolleNix.Custom.X;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * A freedesktop desktop-entry style file: a .desktop file, a folder's .directory or an icon
 * theme's index.theme.
 */
public class DesktopEntry {
    /**
     * Maps each header line, brackets included, to its group; a repeated header replaces the
     * earlier group.
     */
    private HashMap groups = new HashMap();

    public DesktopEntry(File file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            DesktopEntryGroup group = null;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Trimmed first, so " Name = My App " still parses; key and value are trimmed
                // again around the '='.
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("[")) {
                    group = new DesktopEntryGroup();
                    groups.put(line, group);
                } else if (group != null && eq > 0 && !line.startsWith("#")) {
                    group.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } finally {
            in.close();
        }
    }

    /** The group of that header, brackets included ("[Desktop Entry]"); null when absent. */
    public DesktopEntryGroup getGroup(String name) {
        return (DesktopEntryGroup) groups.get(name);
    }

    /**
     * The image that the Icon key names: an absolute path is read as an image file, any other
     * name is looked up in the default icon theme at that size; null when none is found.
     */
    public Image getImage(int size) {
        // A missing group or Icon key, a theme that is not installed or an unreadable file all end
        // in the catch and give null.
        try {
            String icon = getGroup("[Desktop Entry]").get("Icon");
            if (new File(icon).isAbsolute()) {
                return ImageIO.read(new File(icon));
            }
            IconTheme theme = new IconTheme(null);
            theme.setSize(size);
            return theme.getIcon(icon);
        } catch (Exception e) {
            return null;
        }
    }
}
