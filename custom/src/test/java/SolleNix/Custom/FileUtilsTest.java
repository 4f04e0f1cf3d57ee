/*
 * Exercises FileUtils: display names taken from desktop entries, icons chosen by MIME glob or by a
 * desktop entry's Icon key at the set size, the folder filter, and the folders-first comparator.
 * The icon tests tell the test theme's 16- and 32-pixel text-x-generic icons apart by the colour
 * of their centre pixel. FileUtils.setSize is static and stays set between tests, so each icon
 * test sets it before asking.
 */
package SolleNix.Custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    // the colours of the test theme's text-x-generic icon in its 16x16 and 32x32 folders
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File file, String text) throws IOException {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }

    /**
     * Paints the icon into an ARGB image of its own size and reads the middle pixel, e.g. (16,16)
     * for a 32x32 icon. ARGB keeps the alpha byte, so a pixel can equal the 0xff-prefixed
     * constants.
     */
    private static int centre(ImageIcon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image.getRGB(icon.getIconWidth() / 2, icon.getIconHeight() / 2);
    }

    @Test
    public void displayNameComesFromDesktopEntries() throws IOException {
        // DesktopEntry trims each line, key and value, so " Name = My App " gives "My App". The
        // comment line comes before any group and is skipped.
        File app = write(tmp.newFile("app.desktop"), "# comment\n[Desktop Entry]\n Name = My App \nIcon=x\n");
        assertEquals("My App", FileUtils.getDisplayName(app));

        File folder = tmp.newFolder("folder");
        // A folder's name comes from the .directory file inside it.
        write(new File(folder, ".directory"), "[Desktop Entry]\nName=Pictures\n");
        assertEquals("Pictures", FileUtils.getDisplayName(folder));

        // Name appears only under [Other], so the system display name is expected instead.
        File nameless = write(tmp.newFile("nameless.desktop"), "[Desktop Entry]\nIcon=x\n[Other]\nName=Wrong\n");
        assertEquals(FileSystemView.getFileSystemView().getSystemDisplayName(nameless), FileUtils.getDisplayName(nameless));
    }

    @Test
    public void specialIconComesFromMimeGlobAtTheSetSize() throws IOException {
        FileUtils.setSize(32);
        // With the size set to 32, the upper-case extension is expected to reach the theme's blue
        // 32-pixel icon, which matches the lower-case retry in SharedMimeData.getMimeTypeForGlob.
        ImageIcon icon = FileUtils.getSpecialIcon(tmp.newFile("notes.TXT"), true);
        assertEquals(32, icon.getIconWidth());
        assertEquals(BLUE, centre(icon));
        // With false as the second argument the result is expected to be something other than the
        // blue theme icon.
        assertNotEquals(BLUE, centre(FileUtils.getSpecialIcon(tmp.newFile("more.txt"), false)));

        FileUtils.setSize(16);
        // Makefile has no extension, so extractExtensions gives no glob, and the red 16-pixel
        // generic icon is expected.
        assertEquals(RED, centre(FileUtils.getSpecialIcon(tmp.newFile("Makefile"), true)));
    }

    @Test
    public void specialIconComesFromDesktopIcon() throws IOException {
        FileUtils.setSize(16);
        // The Icon value is not an absolute path, so it is looked up in the theme at the set size
        // of 16.
        File app = write(tmp.newFile("app.desktop"), "[Desktop Entry]\nIcon=text-x-generic\n");
        ImageIcon icon = FileUtils.getSpecialIcon(app, true);
        assertEquals(16, icon.getIconWidth());
        assertEquals(RED, centre(icon));
    }

    @Test
    public void directoryFilterHidesHiddenFoldersUnlessAsked() throws IOException {
        File visible = tmp.newFolder("visible");
        File hidden = tmp.newFolder(".hidden");
        File file = tmp.newFile("file");
        assertTrue(FileUtils.getDirectoryFilter(false).accept(visible));
        // A dot-named folder is rejected unless true is passed; a plain file is rejected either
        // way.
        assertFalse(FileUtils.getDirectoryFilter(false).accept(hidden));
        assertFalse(FileUtils.getDirectoryFilter(false).accept(file));
        assertTrue(FileUtils.getDirectoryFilter(true).accept(hidden));
        assertFalse(FileUtils.getDirectoryFilter(true).accept(file));
    }

    @Test
    public void directoriesSortFirstThenByPath() throws IOException {
        File a = tmp.newFile("a");
        File b = tmp.newFolder("b");
        File c = tmp.newFile("c");
        File d = tmp.newFolder("d");
        // The input is shuffled so that the order can only come from the comparator: folders b and
        // d first, then files a and c, each by path.
        File[] files = {c, d, a, b};
        Arrays.sort(files, FileUtils.getDirectoriesFirstComparator());
        assertEquals(Arrays.asList(b, d, a, c), Arrays.asList(files));
    }
}
