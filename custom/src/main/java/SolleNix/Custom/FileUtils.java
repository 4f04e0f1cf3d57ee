/*
 * Finds an icon and a display name for a file. A directory's .directory file or a .desktop file is
 * read as a desktop entry first; otherwise a regular file's extensions are looked up in the shared
 * MIME data and the icon theme. Failing that, the platform FileSystemView supplies the icon or
 * name. The static size sz, set through setSize, drives both the theme's icon size and the scaling
 * in alterImage, so it should be set before icons are fetched. Errors from the desktop entry,
 * theme or MIME lookups are swallowed so that the fallback runs.
 */
package SolleNix.Custom;

import SolleNix.Custom.X.DesktopEntry;
import SolleNix.Custom.X.IconTheme;
import SolleNix.Custom.X.SharedMimeData;

import java.awt.Image;
import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

public class FileUtils {

    private static FileSystemView fsv;
    private static IconTheme ict;
    static int sz;
    static {
        try {
            ict = new IconTheme(null);
        } catch (Throwable th) {
        }
        fsv = FileSystemView.getFileSystemView();
        sz = 16;
    }

    public static void setSize(int sz) {
        FileUtils.sz = sz;
        try {
            ict.setSize(sz);
        } catch (Throwable th) {
        }
    }

    public static int getSize() {
        return sz;
    }

    private static Image alterImage(Image i, boolean enabled) {
        if (i != null) {
            int sz = getSize();
            ImageIcon icon = new ImageIcon(i);
            // Any image whose width or height differs from sz is scaled to sz by sz; for example,
            // a 32x32 icon at sz 16 becomes 16x16 before any greying.
            if ((icon.getIconWidth() != sz) || (icon.getIconHeight() != sz)) {
                i = i.getScaledInstance(sz, sz, Image.SCALE_DEFAULT);
            }
            if (!enabled) {
                i = GrayFilter.createDisabledImage(i);
            }
        }
        return i;
    }

    private static Image getImage(File f, boolean enabled) {
        try {
            DesktopEntry d = null;
            if (f.isDirectory()) {
                File fd = new File(f, ".directory");
                if (fd.exists()) {
                    d = new DesktopEntry(fd);
                }
            }
            // The suffix check ignores case, so app.DESKTOP is also read as a desktop entry.
            if (f.isFile() && f.getName().toLowerCase().endsWith(".desktop")) {
                d = new DesktopEntry(f);
            }
            if (d != null) {
                return alterImage(d.getImage(getSize()),enabled);
            }
            String[] mimes;
            if (f.isFile()) {
                String[] ext = SolleNixUtils.extractExtensions(f.getName());
                // Extensions are tried in the order extractExtensions returns them, and for each
                // one every MIME type is tried until the theme has an icon; the first hit wins.
                if (ext.length > 0) {
                    for (int i = 0; i < ext.length; i++) {
                        mimes = SharedMimeData.getMimeTypeForGlob(ext[i]);
                        if (mimes != null) {
                            for (int j = 0; j < mimes.length; j++) {
                                Image mimeicon = ict.getMimetypeIcon(mimes[j]);
                                if (mimeicon != null) {
                                    return alterImage(mimeicon,enabled);
                                }
                            }
                        }
                    }
                } else {
                    // A name without an extension is matched whole against the glob table.
                    mimes = SharedMimeData.getMimeTypeForGlob(f.getName());
                    if (mimes != null) {
                        for (int i = 0; i < mimes.length; i++) {
                            Image mimeicon = ict.getMimetypeIcon(mimes[i]);
                            if (mimeicon != null) {
                                return alterImage(mimeicon,enabled);
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        try {
            // This point is reached when no desktop entry or MIME icon matched, including after a
            // swallowed error; a file that does not exist gets null instead of a system icon.
            if (f.exists()) {
                Image i = ((ImageIcon) fsv.getSystemIcon(f)).getImage();
                return alterImage(i,enabled);
            } else {
                return null;
            }
        } catch (Throwable th) {
            return null;
        }
    }

    public static ImageIcon getSpecialIcon(File f, boolean enabled) {
        Image i = getImage(f,enabled);
        if (i != null) {
            return new ImageIcon(i);
        } else {
            return null;
        }
    }

    public static String getDisplayName(File f) {
        try {
            DesktopEntry d = null;
            if (f.isDirectory()) {
                File fd = new File(f, ".directory");
                if (fd.exists()) {
                    d = new DesktopEntry(fd);
                }
            }
            if (f.isFile() && f.getName().toLowerCase().endsWith(".desktop")) {
                d = new DesktopEntry(f);
            }
            if (d != null) {
                // Any exception while parsing the entry or reading its Name key drops through to
                // the system display name.
                return d.getGroup("[Desktop Entry]").get("Name");
            }
        } catch (Throwable th) {
        }
        return fsv.getSystemDisplayName(f);
    }

    public static FileFilter getDirectoryFilter(boolean showhidden) {
        return new DirFilter(showhidden);
    }

    public static Comparator<File> getDirectoriesFirstComparator() {
        return new DirFirst();
    }
}
