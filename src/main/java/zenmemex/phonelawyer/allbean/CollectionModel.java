package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * A folder of the user's collection.
 */
public class CollectionModel implements Serializable {
    /**
     * A primitive long, so a missing id reads as 0 rather than null.
     */
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
