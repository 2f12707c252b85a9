package org.geometerplus.android.fbreader.dingcoustom.entity;

/**
 * Server answer to an added bookmark: state 100 is success, data the bookmark with its server id.
 */
public class BookLabelResponse {
    /**
     * 100 means success; only then is data the saved bookmark.
     */
    private int state;
    private MyLable data;

    public int getState() {
        return state;
    }

    public MyLable getData() {
        return data;
    }
}
