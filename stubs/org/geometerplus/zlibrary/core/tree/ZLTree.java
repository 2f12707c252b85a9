// Stand-in for the FBReader e-book engine (ZLTree): a tree whose iteration walks every entry below the root, in reading order.
package org.geometerplus.zlibrary.core.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> implements Iterable<T>, Serializable {
    public final T Parent;
    private final List<T> subtrees = new ArrayList<>();

    protected ZLTree() {
        Parent = null;
    }

    @SuppressWarnings("unchecked")
    protected ZLTree(T parent) {
        Parent = parent;
        if (parent != null) {
            ((ZLTree<T>) parent).subtrees.add((T) this);
        }
    }

    public boolean hasChildren() {
        return !subtrees.isEmpty();
    }

    public List<T> subtrees() {
        return subtrees;
    }

    /** The entries below this one, depth first; this entry itself is not among them. */
    @Override
    public Iterator<T> iterator() {
        List<T> all = new ArrayList<>();
        collect(all);
        return all.iterator();
    }

    /**
     * Unlike FBReader's ZLTree, whose iteration starts with the tree itself, this one leaves the
     * root out.
     */
    private void collect(List<T> all) {
        for (T child : subtrees) {
            all.add(child);
            ((ZLTree<T>) child).collect(all);
        }
    }
}
