/*
 * Shows the title and content of a tapped notification in a full-screen TextView, as started by
 * MyReceiver with the push extras. If the intent has a data URI, its whole string is parsed as
 * JSON for n_title and n_content. Otherwise the bundle's JPush title and alert extras are used,
 * and a missing value prints as "null".
 */
package zenmemex.phonelawyer.jpush;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("用户自定义打开的Activity");

        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = getIntent().getExtras();
            Uri uri = getIntent().getData();
            String title = null;
            String content = null;
            if (null != uri) {
                Log.d("debug", "data=" + uri.toString());
                try {
                    // If the URI is not JSON or lacks either key, only the stack trace is printed,
                    // and any field not yet read stays null.
                    JSONObject json = new JSONObject(uri.toString());
                    title = json.getString("n_title");
                    content = json.getString("n_content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (null != bundle) {
                title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                content = bundle.getString("cn.jpush.android.ALERT");
            }
            tv.setText("Title : " + title + "  Content : " + content);
        }
        addContentView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
