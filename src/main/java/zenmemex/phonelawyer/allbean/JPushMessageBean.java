/*
 * Plays two roles: it is the answer object whose data list holds a page of messages, and it is
 * each message, with its content, time, flag and id. Callers can change only flag, through
 * setFlag.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * A message of the user's message list, and the server answer holding a page of them.
 */
public class JPushMessageBean extends BaseBean {
    private MessageContent content;
    private String time;
    private int flag;
    private List<JPushMessageBean> data;
    private String id;

    public MessageContent getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getFlag() {
        return flag;
    }

    public List<JPushMessageBean> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    /**
     * Holds the title and body of one message; both are read-only.
     */
    public static class MessageContent implements Serializable {
        private String title;
        private String body;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
