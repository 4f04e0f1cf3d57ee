/*
 * Keeps a registry of tree model listeners, without nulls or duplicates, and broadcasts tree
 * change events to them, leaving the tree structure methods of TreeModel to concrete subclasses.
 * Each fire method builds one TreeModelEvent from its arguments and hands it to every registered
 * listener in the order they were added.
 */
package SolleNix.Custom;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeModel implements TreeModel {
    /**
     * Holds listeners in registration order, which is also the order they are notified.
     */
    private Vector listeners = new Vector();

    public void addTreeModelListener(TreeModelListener listener) {
        // contains compares with equals, so a listener equal to one already registered is not
        // added a second time, and null is silently ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        if (listener != null) {
            // removeElement drops only the first equal entry; removing an unregistered listener
            // changes nothing.
            listeners.removeElement(listener);
        }
    }

    public void fireTreeNodesChanged(Object source, TreePath path,
            int[] childIndices,
            Object[] children) {
        TreeModelEvent event
                = new TreeModelEvent(source, path, childIndices, children);
        // Each listener gets the same event object, in the order it was added.
        for (Iterator t = listeners.iterator(); t.hasNext();) {
            ((TreeModelListener) t.next()).treeNodesChanged(event);
        }
    }

    /**
     * The path, indices and children are passed into the event unchecked.
     */
    public void fireTreeNodesInserted(Object source, TreePath path,
            int[] childIndices,
            Object[] children) {
        TreeModelEvent event
                = new TreeModelEvent(source, path, childIndices, children);
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            ((TreeModelListener) e.nextElement()).treeNodesInserted(event);
        }
    }

    public void fireTreeNodesRemoved(Object source, TreePath path,
            int[] childIndices,
            Object[] children) {
        TreeModelEvent event
                = new TreeModelEvent(source, path, childIndices, children);
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            ((TreeModelListener) e.nextElement()).treeNodesRemoved(event);
        }
    }

    public void fireTreeStructureChanged(Object source, TreePath path) {
        // This constructor carries no child indices or children, telling listeners the whole
        // subtree under path changed.
        TreeModelEvent event
                = new TreeModelEvent(source, path);
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            ((TreeModelListener) e.nextElement()).treeStructureChanged(event);
        }
    }


}
