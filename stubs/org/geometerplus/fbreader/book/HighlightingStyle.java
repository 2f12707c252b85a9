// Stand-in for the FBReader e-book engine (HighlightingStyle): a way of marking text: 1 bookmark, 2 underline, 3 note.
package org.geometerplus.fbreader.book;

public class HighlightingStyle {
    public final int Id;
    public final String Name;
    public final int BackgroundColor;

    public HighlightingStyle(int id, String name, int backgroundColor) {
        Id = id;
        Name = name;
        BackgroundColor = backgroundColor;
    }
}
