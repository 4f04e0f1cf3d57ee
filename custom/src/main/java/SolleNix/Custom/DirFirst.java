/*
 * Sorts directories before regular files; any other pair, such as two directories, falls back to
 * File.compareTo pathname order.
 */
package SolleNix.Custom;

import java.io.File;
import java.util.Comparator;

class DirFirst implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            if (o1.isDirectory() && o2.isFile()) {
                return -1;
            } else if (o1.isFile() && o2.isDirectory()) {
                return 1;
            } else {
                return o1.compareTo(o2);
            }
        }
    }
