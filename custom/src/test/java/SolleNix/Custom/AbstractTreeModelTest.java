/*
 * Checks the listener bookkeeping and event firing of AbstractTreeModel through a minimal subclass
 * and a listener that records every callback. fireAll sends each of the four event kinds once,
 * built from the shared path, indices and children fields, and Recorder keeps the kind names and
 * the events in two parallel lists, so the order of the callbacks and the contents of each event
 * can be compared. The tests expect a listener added twice to be told once, null to be accepted
 * and ignored when added or removed, and a removed listener to hear nothing.
 */
package SolleNix.Custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class AbstractTreeModelTest {

    // Callers supply the tree; a lone root is enough to fire events about.
    static class Model extends AbstractTreeModel {
        public Object getRoot() {
            return "root";
        }

        public Object getChild(Object parent, int index) {
            return null;
        }

        public int getChildCount(Object parent) {
            return 0;
        }

        public boolean isLeaf(Object node) {
            return true;
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        public int getIndexOfChild(Object parent, Object child) {
            return -1;
        }
    }

    static class Recorder implements TreeModelListener {
        List kinds = new ArrayList();
        List events = new ArrayList();

        private void record(String kind, TreeModelEvent e) {
            kinds.add(kind);
            events.add(e);
        }

        public void treeNodesChanged(TreeModelEvent e) {
            record("changed", e);
        }

        public void treeNodesInserted(TreeModelEvent e) {
            record("inserted", e);
        }

        public void treeNodesRemoved(TreeModelEvent e) {
            record("removed", e);
        }

        public void treeStructureChanged(TreeModelEvent e) {
            record("structure", e);
        }
    }

    /**
     * Shared by fireAll and the assertions, so each event can be checked against the exact values
     * it was fired with.
     */
    private TreePath path = new TreePath("root");
    private int[] indices = {0};
    private Object[] children = {"child"};

    private void fireAll(Model model) {
        model.fireTreeNodesChanged(this, path, indices, children);
        model.fireTreeNodesInserted(this, path, indices, children);
        model.fireTreeNodesRemoved(this, path, indices, children);
        model.fireTreeStructureChanged(this, path);
    }

    @Test
    public void listenerAddedTwiceGetsEachEventOnce() {
        Model model = new Model();
        Recorder recorder = new Recorder();
        model.addTreeModelListener(recorder);
        model.addTreeModelListener(recorder);
        // Firing must still reach the recorder after null is added; a null kept in the listener
        // list would make fireAll throw.
        model.addTreeModelListener(null);
        fireAll(model);
        // A listener held twice would record eight kinds instead of four, so this one comparison
        // covers both the order and the single delivery.
        assertEquals(Arrays.asList(new String[]{"changed", "inserted", "removed", "structure"}), recorder.kinds);
        for (int i = 0; i < 4; i++) {
            TreeModelEvent e = (TreeModelEvent) recorder.events.get(i);
            assertSame(this, e.getSource());
            assertEquals(path, e.getTreePath());
            // The structure event is fired with the path alone, so only the first three events are
            // checked for indices and children.
            if (i < 3) {
                assertArrayEquals(indices, e.getChildIndices());
                assertArrayEquals(children, e.getChildren());
            }
        }
    }

    @Test
    public void removedListenerGetsNothing() {
        Model model = new Model();
        Recorder recorder = new Recorder();
        model.addTreeModelListener(recorder);
        model.removeTreeModelListener(recorder);
        // Removing null, after the real listener has already gone, must neither throw nor bring
        // anything back.
        model.removeTreeModelListener(null);
        fireAll(model);
        assertTrue(recorder.kinds.isEmpty());
    }
}
