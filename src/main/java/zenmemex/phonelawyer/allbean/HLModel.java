/*
 * Holds a search hit's highlighted fragments as two read-only String lists, one for content and
 * one for title; either may be null.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * The highlighted fragments of a search hit.
 */
public class HLModel implements Serializable {
    private List<String> content;
    private List<String> title;

    public List<String> getContent() {
        return content;
    }

    public List<String> getTitle() {
        return title;
    }
}
