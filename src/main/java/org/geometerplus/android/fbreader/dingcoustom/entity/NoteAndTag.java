/*
 * Bean pairing the book's marks (MyLable) with its notes (MyNote). The getters return the stored
 * lists as they are, null until set.
 */
package org.geometerplus.android.fbreader.dingcoustom.entity;

import java.util.List;

import zenmemex.phonelawyer.allbean.BaseBean;

public class NoteAndTag extends BaseBean {
    private List<MyLable> markList;
    private List<MyNote> noteList;


    public List<MyLable> getMarkList() {
        return markList;
    }

    public List<MyNote> getNoteList() {
        return noteList;
    }

    public void setMarkList(List<MyLable> markList) {
        this.markList = markList;
    }

    public void setNoteList(List<MyNote> noteList) {
        this.noteList = noteList;
    }
}
