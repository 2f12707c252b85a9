package org.geometerplus.android.fbreader.dingcoustom.entity;

import zenmemex.phonelawyer.allbean.BaseBean;

public class BookLabelResponse extends BaseBean {
    private MyLable data;

    public MyLable getData() {
        return data;
    }
}
