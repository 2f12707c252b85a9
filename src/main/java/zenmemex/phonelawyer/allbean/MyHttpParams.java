/*
 * Collects request parameters in a JSONObject rather than in the parent HttpParams storage and
 * serialises them with getParams. Every instance starts with client set to 1 and, when
 * AppConstants.currentUserId is non-empty at construction, that id under the key uesrId; add then
 * puts further keys.
 */
package zenmemex.phonelawyer.allbean;

import android.text.TextUtils;

import app.config.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class MyHttpParams extends HttpParams {
        JSONObject jsonObject;
        public  MyHttpParams(){
        initParams();
        }

        private void initParams(){
                jsonObject = new JSONObject();
                try {
                        jsonObject.put("client",1);
                        if (!TextUtils.isEmpty(AppConstants.currentUserId)){
                                jsonObject.put("uesrId", AppConstants.currentUserId);
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        public void add(String key, Object value) {
                if (jsonObject==null){
                        initParams();
                }
                try {
                        // Putting an existing key replaces its value; a failed put is only
                        // printed, so that key is absent from getParams output.
                        jsonObject.put(key, value);
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        public String getParams(){
                return jsonObject.toString();
        }
}
