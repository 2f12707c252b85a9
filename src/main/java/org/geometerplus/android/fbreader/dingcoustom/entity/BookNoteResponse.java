package org.geometerplus.android.fbreader.dingcoustom.entity;

import zenmemex.phonelawyer.allbean.BaseBean;

public class BookNoteResponse extends BaseBean {
    private MyNote data;

    public MyNote getData() {
        return data;
    }
}
