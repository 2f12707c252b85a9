package app.config;

public final class BuildConfig {

    public static final boolean IS_DEBUG = false;

    public static final String APP_PACKAGE = "acmepub.phonelawyer";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 69;

    public static final String VERSION_NAME = "3.2.3";

    public static final int SCHEMA_VERSION = 1;

    public static final String PROJECT_ID = "YOUR_PROJECT_ID";

    public static final String SIGNING_KEY = "YOUR_SIGNING_KEY";

    public static final String ALT_ID = null;

    public static final String ALT_TOKEN = null;
}
