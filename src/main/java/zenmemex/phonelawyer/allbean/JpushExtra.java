/*
 * Holds a push message's extras: notification title and content, a message id, and a page and
 * value pair. The first three can be read and written, while page and value can only be read.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * The extras of a push message.
 */
public class JpushExtra implements Serializable {
    private String n_title;
    private String n_content;
    private String msg_id;
    /**
     * page and value are plain Strings; nothing here checks them.
     */
    private String page;
    private String value;

    public String getN_title() {
        return n_title;
    }

    public void setN_title(String n_title) {
        this.n_title = n_title;
    }

    public String getN_content() {
        return n_content;
    }

    public void setN_content(String n_content) {
        this.n_content = n_content;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getPage() {
        return page;
    }

    public String getValue() {
        return value;
    }
}
