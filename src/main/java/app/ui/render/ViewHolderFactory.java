/*
 * Supplies holders of a given ItemRenderer type through createHolder.
 */
package app.ui.render;

public interface ViewHolderFactory<VH extends ItemRenderer> {
    VH createHolder();
}
