/*
 * Holds one node of a tree-shaped audio catalogue, exposed through getters only: num, title, id,
 * its AudioEntity entries and a child list of further Catolog nodes. Implements Serializable.
 */
package zenmemex.phonelawyer.customviews;

import java.io.Serializable;
import java.util.List;

import zenmemex.phonelawyer.allbean.AudioEntity;

/**
 * A node of an audio catalogue: its audios and its children.
 */
public class Catolog implements Serializable {
    private String num;
    private String title;
    private List<Catolog> child;
    private List<AudioEntity> audio;
    private String id;

    public String getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    public List<Catolog> getChild() {
        return child;
    }

    public List<AudioEntity> getAudio() {
        return audio;
    }

    public String getId() {
        return id;
    }
}
