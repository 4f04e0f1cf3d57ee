/*
 * Writes a base bundle and a German bundle into a temporary folder used as the resource path. The
 * tests check that getString and format follow the selected locale, that the locale action found
 * by its tooltip switches to German, and that a null path loads the bundle from the class path.
 * The default locale is saved before each test and put back after it.
 */
package SolleNix.Custom;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.swing.Action;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class I18NManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Locale saved;
    private File respath;

    @Before
    public void writeBundles() throws IOException {
        // setSelectedLocale changes the JVM default; a fixed one keeps the fallback to the default
        // bundle the same on every machine
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        respath = tmp.getRoot();
        write("Test.properties", "greeting=Hello\ncount=There are {0} files\n");
        write("Test_de.properties", "greeting=Hallo\ncreatortooltip=Deutsch von Test\n");
    }

    @After
    public void restoreDefaultLocale() {
        Locale.setDefault(saved);
    }

    private void write(String name, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(respath, name));
        // The keys and values are plain ASCII, so the same bytes come out under either encoding a
        // properties reader may use.
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
    }

    @Test
    public void stringsFollowTheSelectedLocale() {
        I18NManager manager = new I18NManager("Test", respath, "en");
        assertEquals("Hello", manager.getString("greeting"));
        // Under the English locale the Integer argument is formatted with grouping, so 1234
        // becomes "1,234".
        assertEquals("There are 1,234 files", manager.format("count", new Object[]{Integer.valueOf(1234)}));
        // "de" selects Locale.GERMAN. Keys missing from Test_de, such as count, fall back to the
        // base bundle through the ResourceBundle parent chain.
        manager.setSelectedLocale("de");
        assertEquals(Locale.GERMAN, manager.getSelectedLocale());
        assertEquals("Hallo", manager.getString("greeting"));
    }

    @Test
    public void localeActionSwitchesToGerman() {
        I18NManager manager = new I18NManager("Test", respath, "en");
        Action german = null;
        Action[] actions = manager.getAvailableLocales();
        for (int i = 0; i < actions.length; i++) {
            // The German action is recognised by its SHORT_DESCRIPTION, which the test expects to
            // be the creatortooltip value of Test_de. If no action matches, german stays null and
            // actionPerformed throws.
            if ("Deutsch von Test".equals(actions[i].getValue(Action.SHORT_DESCRIPTION))) {
                german = actions[i];
            }
        }
        assertEquals("Hello", manager.getString("greeting"));
        german.actionPerformed(null);
        assertEquals("Hallo", manager.getString("greeting"));
    }

    @Test
    public void nullRespathFindsBundleOnClassPath() {
        // The base name is dotted and there is no resource path, so the bundle is resolved on the
        // class path.
        I18NManager manager = new I18NManager("SolleNix.Custom.I18NTest", null, "en");
        assertEquals("Hello from the class path", manager.getString("greeting"));
    }
}
