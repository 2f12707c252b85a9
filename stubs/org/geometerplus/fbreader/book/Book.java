// Stand-in for the FBReader e-book engine (Book): a book file known to the library: its id, path and title.
package org.geometerplus.fbreader.book;

import java.io.Serializable;

public class Book implements Serializable {
    private final long id;
    private final String path;
    private final String title;

    public Book(long id, String path, String title) {
        this.id = id;
        this.path = path;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }
}
