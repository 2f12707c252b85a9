/*
 * Describes an app update answer with getters only, so its fields can be filled only by
 * reflection, such as a JSON parser. data has this same type, so a parsed answer nests, and force,
 * version, url, box and tip can sit in the inner object.
 */
package zenmemex.phonelawyer.allbean;

/**
 * Server answer about a newer version of the app.
 */
public class VersionUpdate extends BaseBean {
    private VersionUpdate data;
    private boolean force;
    private String version;
    private String url;
    private boolean box;
    private String tip;

    public VersionUpdate getData() {
        return data;
    }

    public boolean isForce() {
        return force;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBox() {
        return box;
    }

    public String getTip() {
        return tip;
    }
}
