/*
 * A serializable record of one server audio entry with id, duration, title, url and size. Id,
 * title and url can be changed after parsing, while duration and size have only getters.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * An audio entry of a catalogue or material as the server sends it.
 */
public class AudioEntity implements Serializable {
    /**
     * A long id, 0 until set.
     */
    private long id;
    private int duration;
    private String title;
    private String url;
    private int size;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSize() {
        return size;
    }
}
