package zenmemex.phonelawyer.allbean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * An answer whose "data" is one object of the given class.
 */
public class Result<T> extends BaseBean {

    /**
     * Holds an instance of the class passed to fromJson.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** The parsed answer, or null when the text is not such an answer. */
    public static <T> Result<T> fromJson(String json, Class<T> clazz) {
        // Parsing against Result<clazz> makes Gson build data as clazz rather than as a generic
        // map.
        try {
            return new Gson().fromJson(json, TypeToken.getParameterized(Result.class, clazz).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
