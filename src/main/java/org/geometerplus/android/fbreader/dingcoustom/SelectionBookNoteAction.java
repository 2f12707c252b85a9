/*
 * Opens the note editor for a bookmark. The bookmark is either passed as the first parameter
 * (state 1) or created from the current text selection (state 2). The book, the state and the
 * bookmark travel to the editor as intent extras.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import android.content.Intent;
import android.util.Log;

import zenmemex.phonelawyer.allbean.MyBook;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.util.OrientationUtil;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

import app.common.ReaderAppStack;

public class SelectionBookNoteAction extends FBAndroidAction {
    private final MyBook myBook;

    public SelectionBookNoteAction(FBReader baseActivity, MyBook myBook, FBReaderApp fbReader) {
        super(baseActivity, fbReader);
        this.myBook = myBook;
    }

    @Override
    public void run(Object... params) {
        int state;
        Bookmark addedBookmark;
        if (params.length != 0) {
            Log.d("test", "params.lenght==" + params.length);
            state = 1;
            addedBookmark = (Bookmark) params[0];
        } else {
            state = 2;
            // The view is reset and repainted afterwards so the page redraws with the new bookmark
            // in place of the selection.
            addedBookmark = Reader.addSelectionBookmark(true, 1);
            Reader.getViewWidget().reset();
            Reader.getViewWidget().repaint();
        }

        // If the selection produced no bookmark, the editor is not opened.
        if (addedBookmark == null) {
            return;
        }
        Intent intent = new Intent(BaseActivity.getApplicationContext(), EditBookNotekActivity.class);
        ReaderAppStack.register(Reader);
        intent.putExtra("state", state);
        intent.putExtra("myBook", myBook);
        FBReaderIntents.putBookmarkExtra(intent, addedBookmark);
        OrientationUtil.startActivity(BaseActivity, intent);
    }
}
