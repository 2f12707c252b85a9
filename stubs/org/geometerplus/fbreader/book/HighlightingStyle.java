// Stand-in for the FBReader e-book engine (HighlightingStyle): a way of marking text: 1 bookmark, 2 underline, 3 note.
package org.geometerplus.fbreader.book;

public class HighlightingStyle {
    public final int Id;

    public HighlightingStyle(int id) {
        Id = id;
    }
}
