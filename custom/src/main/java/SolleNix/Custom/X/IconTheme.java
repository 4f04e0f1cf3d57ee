package SolleNix.Custom.X;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A freedesktop icon theme, found as icons/NAME/index.theme in the XDG data folders or ~/.icons.
 */
public class IconTheme {
    private String name;
    private File folder;
    private DesktopEntry index;
    private int size = 16;

    /** The theme of that name; null means "hicolor". */
    public IconTheme(String name) throws IOException {
        this.name = name == null ? "hicolor" : name;
        // getDataDirs builds a new list on every call, so its entries can be replaced in place
        // here.
        List bases = SharedMimeData.getDataDirs();
        for (int i = 0; i < bases.size(); i++) {
            bases.set(i, new File((File) bases.get(i), "icons"));
        }
        // ~/.icons is searched last; the first folder holding NAME/index.theme wins.
        bases.add(new File(System.getProperty("user.home"), ".icons"));
        for (int i = 0; i < bases.size(); i++) {
            File theme = new File((File) bases.get(i), this.name);
            if (new File(theme, "index.theme").isFile()) {
                folder = theme;
                index = new DesktopEntry(new File(theme, "index.theme"));
                return;
            }
        }
        throw new FileNotFoundException("icon theme " + this.name);
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** The icon named after the type ("text-plain"), else its generic one ("text-x-generic"). */
    public Image getMimetypeIcon(String mime) {
        // "text/plain" becomes "text-plain"; the fallback takes the part before '/', giving
        // "text-x-generic".
        Image image = getIcon(mime.replace('/', '-'));
        if (image == null) {
            image = getIcon(mime.substring(0, mime.indexOf('/')) + "-x-generic");
        }
        return image;
    }

    /** The icon of that name in this theme, else in the themes it inherits, else in hicolor. */
    Image getIcon(String icon) {
        try {
            // Each Directories entry is trimmed where it is used, because a space may follow each
            // comma.
            List directories = new ArrayList(Arrays.asList(index.getGroup("[Icon Theme]").get("Directories").split(",")));
            // the directories of the wanted size first, then the nearest sizes
            Collections.sort(directories, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return distance((String) o1) - distance((String) o2);
                }
            });
            for (int i = 0; i < directories.size(); i++) {
                // Only .png files are looked for.
                File file = new File(folder, ((String) directories.get(i)).trim() + "/" + icon + ".png");
                if (file.isFile()) {
                    return ImageIO.read(file);
                }
            }
        } catch (Exception e) {
            // no directories, or an unreadable image: the parent themes are tried
        }
        List parents = new ArrayList();
        try {
            parents.addAll(Arrays.asList(index.getGroup("[Icon Theme]").get("Inherits").split(",")));
        } catch (Exception e) {
            // no Inherits key
        }
        // hicolor is always tried, last, unless Inherits already names it.
        if (!parents.contains("hicolor")) {
            parents.add("hicolor");
        }
        for (int i = 0; i < parents.size(); i++) {
            String parent = ((String) parents.get(i)).trim();
            // Skipping the theme's own name keeps hicolor from looking itself up again.
            if (!parent.equals(name)) {
                try {
                    IconTheme theme = new IconTheme(parent);
                    // Parent themes search at the same size as this one.
                    theme.setSize(size);
                    Image image = theme.getIcon(icon);
                    if (image != null) {
                        return image;
                    }
                } catch (IOException e) {
                    // a theme that is not installed
                }
            }
        }
        return null;
    }

    /**
     * Distance of a directory's Size from the wanted size: Size 32 against size 16 gives 16. A
     * directory without its own group or a numeric Size gives Integer.MAX_VALUE and sorts last.
     */
    private int distance(String directory) {
        try {
            return Math.abs(Integer.parseInt(index.getGroup("[" + directory.trim() + "]").get("Size")) - size);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
