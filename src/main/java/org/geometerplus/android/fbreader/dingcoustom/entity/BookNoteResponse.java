package org.geometerplus.android.fbreader.dingcoustom.entity;

/**
 * Server answer to an uploaded note: state 100 is success, data the note with its server id.
 */
public class BookNoteResponse {
    /**
     * 100 means success; only then is data the saved note.
     */
    private int state;
    private MyNote data;

    public int getState() {
        return state;
    }

    public MyNote getData() {
        return data;
    }
}
