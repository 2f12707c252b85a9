// Stand-in for the FBReader e-book engine (ZLTreeAdapter): a list of a tree's entries whose entries with children open and close on a tap.
package org.geometerplus.android.fbreader;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.geometerplus.zlibrary.core.tree.ZLTree;

import zenmemex.phonelawyer.allbean.MyBook;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ZLTreeAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
    private final ListView parent;
    private final ZLTree<?> tree;
    private final Set<ZLTree<?>> openItems = new HashSet<>();
    private final List<ZLTree<?>> items = new ArrayList<>();

    /** The book is the one the entries belong to; subclasses keep their own reference to it. */
    protected ZLTreeAdapter(ListView parent, ZLTree<?> tree, MyBook book) {
        this.parent = parent;
        this.tree = tree;
        openItems.add(tree);
        rebuild();
        parent.setAdapter(this);
        parent.setOnItemClickListener(this);
        parent.setOnCreateContextMenuListener(this);
    }

    private void rebuild() {
        items.clear();
        add(tree);
    }

    private void add(ZLTree<?> node) {
        if (!openItems.contains(node)) {
            return;
        }
        for (Object child : node.subtrees()) {
            ZLTree<?> entry = (ZLTree<?>) child;
            items.add(entry);
            add(entry);
        }
    }

    public boolean isOpen(ZLTree<?> entry) {
        return openItems.contains(entry);
    }

    /** Opens the entries above an entry and scrolls to it. */
    public void selectItem(ZLTree<?> entry) {
        if (entry == null) {
            return;
        }
        for (ZLTree<?> p = (ZLTree<?>) entry.Parent; p != null; p = (ZLTree<?>) p.Parent) {
            openItems.add(p);
        }
        rebuild();
        notifyDataSetChanged();
        int index = items.indexOf(entry);
        if (index >= 0) {
            parent.setSelection(index);
        }
    }

    /** Opens or closes an entry that has children and answers true; answers false for a leaf. */
    public boolean runTreeItem(ZLTree<?> entry, int position) {
        if (!entry.hasChildren()) {
            return false;
        }
        if (!openItems.remove(entry)) {
            openItems.add(entry);
        }
        rebuild();
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ZLTree<?> entry = (ZLTree<?>) getItem(position);
        if (entry != null) {
            runTreeItem(entry, position);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
