// Stand-in for the FBReader e-book engine (TextSnippet): a piece of the book's text and where it starts and ends.
package org.geometerplus.fbreader.util;

import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public interface TextSnippet {
    ZLTextWordCursor getStart();

    ZLTextWordCursor getEnd();

    String getText();
}
