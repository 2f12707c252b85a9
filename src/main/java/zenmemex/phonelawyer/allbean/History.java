/*
 * Wraps one search history entry as a serializable bean whose only value is its title text.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * A search history entry.
 */
public class History implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
