// Replacement for the MZBannerView fork's MZHolderCreator (not served by any registry): makes one page holder per banner page.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
