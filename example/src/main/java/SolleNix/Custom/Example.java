/*
 * Opens a window with a folder tree beside a merged file list. Example is the tree model: its
 * hidden root is the array of folders, and every other node is a File whose sorted, non-hidden
 * sub-folders are listed once and kept in listed. main takes the folders from its arguments, or
 * the working directory when there are none, and formats the window title from their paths. On the
 * event thread it builds the tree, a MergedFileList over the same folders that shows every file,
 * and a Language menu. Each menu item switches locale and then re-formats the title.
 */
package SolleNix.Custom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * A folder browser, started through EmbeddedClassLoader: the tree of the folders given as
 * arguments on the left, their merged contents on the right.
 */
public class Example extends AbstractTreeModel {

    private File[] roots;
    // each folder's sorted sub-folders, listed once: JTree asks for them many times
    private HashMap listed = new HashMap();

    Example(File[] roots) {
        this.roots = roots;
    }

    // The hidden root is the array of folders; every other node is a folder.
    private File[] children(Object node) {
        // The root is recognised by identity with the roots array; a child node is always a File,
        // so it never matches.
        if (node == roots) {
            return roots;
        }
        // The first listing of a folder is kept for the life of the model, so folders created or
        // removed later are not shown.
        File[] dirs = (File[]) listed.get(node);
        if (dirs == null) {
            // listFiles returns null for an unreadable folder or a non-folder; that is turned into
            // an empty array, and such a node becomes a leaf.
            dirs = ((File) node).listFiles(FileUtils.getDirectoryFilter(false));
            if (dirs == null) {
                dirs = new File[0];
            }
            // Every entry is a folder, so the folders-first comparator orders them by path alone.
            Arrays.sort(dirs, FileUtils.getDirectoriesFirstComparator());
            listed.put(node, dirs);
        }
        return dirs;
    }

    public Object getRoot() {
        return roots;
    }

    public Object getChild(Object parent, int index) {
        return children(parent)[index];
    }

    public int getChildCount(Object parent) {
        return children(parent).length;
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public int getIndexOfChild(Object parent, Object child) {
        // Matches by equals; gives -1 when the child is not among the parent's cached sub-folders.
        return Arrays.asList(children(parent)).indexOf(child);
    }

    public static void main(String[] args) {
        // At least one slot, so the working directory fills slot 0 when there are no arguments.
        final File[] folders = new File[Math.max(args.length, 1)];
        folders[0] = new File(System.getProperty("user.dir"));
        String shown = "";
        for (int i = 0; i < folders.length; i++) {
            if (args.length > 0) {
                // With arguments every slot is overwritten by an absolute path. The arguments "a"
                // and "b", run from /home/u, make the title text "/home/u/a, /home/u/b".
                folders[i] = new File(args[i]).getAbsoluteFile();
            }
            shown += (i > 0 ? ", " : "") + folders[i].getPath();
        }
        final Object[] titleArguments = {shown};
        // A null resource path makes I18NManager look the bundle up on the class path.
        final I18NManager i18n = new I18NManager("SolleNix/Custom/Example", null, null);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JFrame frame = new JFrame(i18n.format("title", titleArguments));
                JTree tree = new JTree(new Example(folders)) {
                    public String convertValueToText(Object value, boolean selected, boolean expanded,
                            boolean leaf, int row, boolean hasFocus) {
                        // The hidden root is the array and gets empty text; every folder shows its
                        // FileUtils display name.
                        return value instanceof File ? FileUtils.getDisplayName((File) value) : "";
                    }
                };
                tree.setRootVisible(false);
                tree.setShowsRootHandles(true);
                MergedFileList list = new MergedFileList(folders, new FileFilter() {
                    public boolean accept(File file) {
                        return true;
                    }
                }, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return FileUtils.getDirectoriesFirstComparator().compare(
                                (File) ((FileList) o1).get(0), (File) ((FileList) o2).get(0));
                    }
                }, true);

                // The menu's own label is fixed text and is not taken from the bundle.
                JMenu menu = new JMenu("Language");
                Action[] locales = i18n.getAvailableLocales();
                for (int i = 0; i < locales.length; i++) {
                    JMenuItem item = new JMenuItem();
                    // Swing calls the listener added last first: the locale action, then this one.
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            frame.setTitle(i18n.format("title", titleArguments));
                        }
                    });
                    item.setAction(locales[i]);
                    menu.add(item);
                }
                JMenuBar bar = new JMenuBar();
                bar.add(menu);
                frame.setJMenuBar(bar);
                JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(list));
                split.setDividerLocation(250);
                frame.add(split);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(800, 500);
                frame.setVisible(true);
            }
        });
    }
}
