package SolleNix.Custom.X;

import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * The "key=value" lines of one "[Group]" of a desktop entry file.
 */
public class DesktopEntryGroup {
    private HashMap entries = new HashMap();

    void put(String key, String value) {
        entries.put(key, value);
    }

    /**
     * Throws NoSuchElementException instead of returning null, so callers catch it where a key is
     * optional.
     */
    public String get(String key) {
        String value = (String) entries.get(key);
        if (value == null) {
            throw new NoSuchElementException(key);
        }
        return value;
    }
}
