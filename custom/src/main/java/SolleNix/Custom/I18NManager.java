/*
 * Loads localized strings from a named resource bundle and keeps one selected locale. The bundle
 * comes through this class's own loader, or through a URLClassLoader rooted at a given directory.
 * The constructor picks the locale and calls setSelectedLocale, which loads the bundle that
 * getString and format read and also sets the JVM default locale. getAvailableLocales checks every
 * installed JVM locale and wraps each one that has an exact bundle in a Swing action that switches
 * this manager's locale when fired.
 */
package SolleNix.Custom;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class I18NManager {

    private String resourcename;
    private ClassLoader resourceloader;
    private Locale selectedlocale;
    private ResourceBundle bundle;

    public I18NManager(String resname, File respath, String deflocale) {

        resourcename = resname;

        if (respath == null)
            resourceloader = this.getClass().getClassLoader();
        else {
            try {
                // A null parent loader means bundles are looked up only under the given directory,
                // not on the application class path.
                resourceloader = new URLClassLoader(new URL[]{respath.toURI().toURL()},null);
            }
            catch (MalformedURLException e) {}
        }


        if (deflocale == null || deflocale.length() == 0)
            selectedlocale = Locale.getDefault();
        else
            selectedlocale = parseLocaleString(deflocale);

        // This must run before getString or format, since the bundle field is only assigned here.
        setSelectedLocale(selectedlocale);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public String format(String key, Object[] arguments) {
        // The stored pattern is filled in with the selected locale's number and date rules: for
        // example, the pattern "Saved {0} files" with arguments {3} gives "Saved 3 files".
        MessageFormat fmt = new MessageFormat(bundle.getString(key), selectedlocale);
        return fmt.format(arguments);
    }

    public Locale getSelectedLocale() {
        return selectedlocale;
    }

    public void setSelectedLocale(String localeString) {
        setSelectedLocale(parseLocaleString(localeString));
    }

    public void setSelectedLocale(Locale newlocale) {
        selectedlocale = newlocale;
        bundle = ResourceBundle.getBundle(resourcename, selectedlocale, resourceloader);
        // This changes the default locale for the whole JVM, not just this manager.
        Locale.setDefault(selectedlocale);
    }

    public Action[] getAvailableLocales() {
        Locale[] locales = Locale.getAvailableLocales();

        Action[] actions;
        if (locales.length > 0) {
            ArrayList<ChangeLocale> localelist = new ArrayList<ChangeLocale>();
            for (int i = 0; i < locales.length; i++) {
                // getBundle falls back to a parent or default bundle: if only a "fr" bundle
                // exists, asking for fr_CA returns a bundle whose locale is fr, so fr_CA is
                // skipped below.
                ResourceBundle tempbundle = ResourceBundle.getBundle(resourcename, locales[i], resourceloader);

                // Only keep locales that have their own bundle rather than a fallback
                if (tempbundle.getLocale().equals(locales[i])) {
                    String tooltip = null;
                    try {
                        // A missing key throws MissingResourceException and an empty value is
                        // treated the same way, leaving the action with no tooltip.
                        tooltip = tempbundle.getString("creatortooltip");
                        if (tooltip.length() == 0)
                            tooltip = null;
                    }
                    catch (Exception e) {}
                    localelist.add(new ChangeLocale(locales[i], tooltip));
                }
            }
            actions = localelist.toArray(new Action[localelist.size()]);
        }
        else
            actions = null;

        return actions;
    }

    public static Locale parseLocaleString(String locstr) {
        Locale loc = null;

        // For example, "en_US" splits into two parts and gives Locale("en","US"). Trailing empty
        // parts are dropped, so "en_" yields one part. Four or more parts match no case and return
        // null.
        String[] localeparts = locstr.split("_");
        switch (localeparts.length) {
        case 1:
            loc = new Locale(localeparts[0]);
            break;
        case 2:
            loc = new Locale(localeparts[0], localeparts[1]);
            break;
        case 3:
            loc = new Locale(localeparts[0], localeparts[1], localeparts[2]);
            break;
        }

        return loc;
    }

    /**
     * A non-static inner action, so firing it calls setSelectedLocale on the manager that created
     * it.
     */
    class ChangeLocale extends AbstractAction {
        Locale locale;

        ChangeLocale(Locale loc, String tooltip) {
            super(loc.getDisplayName());
            putValue(SHORT_DESCRIPTION, tooltip);
            locale = loc;
        }

        public void actionPerformed(ActionEvent e) {
            setSelectedLocale(locale);
        }

        @Override
        public String toString() {
            return locale.getDisplayName();
        }
    }
}
