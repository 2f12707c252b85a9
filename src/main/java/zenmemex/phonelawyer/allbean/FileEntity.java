package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * A file attached to a book.
 */
public class FileEntity implements Serializable {
    /**
     * Null when the answer gives no path; nothing here sets it.
     */
    private String path;

    public String getPath() {
        return path;
    }
}
