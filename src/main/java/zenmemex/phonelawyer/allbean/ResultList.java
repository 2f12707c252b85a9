package zenmemex.phonelawyer.allbean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * An answer whose "data" is a list of objects of the given class.
 */
public class ResultList<T> extends BaseBean {

    /**
     * Holds instances of the class passed to fromJson.
     */
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    /** The parsed answer, or null when the text is not such an answer. */
    public static <T> ResultList<T> fromJson(String json, Class<T> clazz) {
        try {
            // Parsing against ResultList<clazz> makes Gson build each element as clazz rather than
            // as a map.
            return new Gson().fromJson(json, TypeToken.getParameterized(ResultList.class, clazz).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
