// Stand-in for the FBReader e-book engine (BookEvent): what changed in the library.
package org.geometerplus.fbreader.book;

public enum BookEvent {
    Added, BookmarksUpdated
}
