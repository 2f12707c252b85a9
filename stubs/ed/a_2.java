// Replacement for the MZBannerView fork's holder creator under its shrunk name ed.a_2 (not served by any registry): makes one page holder.
package ed;

public interface a_2<VH extends b_2> {
    VH a();
}
