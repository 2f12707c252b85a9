package db;

import app.config.AppConstants;

/** The signed-in user, as AppConstants keeps it (an empty id when nobody is signed in). */
public class CurrentUserHolder {
    private static final CurrentUserHolder INSTANCE = new CurrentUserHolder();

    public static CurrentUserHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Read afresh on every call, so it follows sign-in and sign-out without any refresh.
     */
    public String getUserId() {
        return AppConstants.currentUserId;
    }
}
