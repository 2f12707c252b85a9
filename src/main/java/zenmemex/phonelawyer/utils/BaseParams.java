/*
 * Keeps request parameters in a JSONObject that build() writes out as the JSON body. The putGet
 * overloads store values through HttpParams' own put instead. Each instance starts with an
 * Authorization header taken from AppConstants.currentToken at construction.
 */
package zenmemex.phonelawyer.utils;

import java.io.File;

import app.config.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class BaseParams extends HttpParams {
    /**
     * Created on the first put; build() writes nothing while it is still null.
     */
    JSONObject jsonObject =null;
    public BaseParams()
    {
        putHeaders("Authorization", AppConstants.currentToken);
    }
    public BaseParams build()
    {
        if(jsonObject!=null)
            putJsonParams(jsonObject.toString());
        return this;
    }

    public String getString(String key)
    {
       if(jsonObject!=null)
       {
           try {
               // Returns null when there is no JSON yet or the key is missing. A missing key is
               // printed as a stack trace, not thrown.
               return jsonObject.getString(key);
           } catch (JSONException e) {
               e.printStackTrace();
           }
       }
        return null;
    }

    @Override
    public void put(String key, String value) {
        putO(key, value);
    }

    public void putGet(String key, String value) {
        super.put(key, value);
    }

    public void putO(String key, Object value) {
        if(jsonObject ==null)
            jsonObject =new JSONObject();
        try {
            // A JSONException is printed and swallowed, which leaves the key as it was. A null
            // value removes the key.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "BaseParams{" +
                "params=" + jsonObject +
                '}';
    }

    @Override
    public void put(String key, int value) {
        putO(key, value);
    }

    public void putGet(String key, int value) {
        super.put(key, value);
    }

    public void put(String key, long value) {
        putO(key, value);
    }

    public void putGet(String key, File value) {
        super.put(key, value);
    }

    public void put(String key, Object value) {
        putO(key, value);
    }
}
