/*
 * Gives each server answer its state code and message, with checks for success (100) and lost
 * login (403) and a helper that toasts the message.
 */
package zenmemex.phonelawyer.allbean;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;

/**
 * Common part of the server's answers: "state" (100 is success, 403 means the login was lost) and
 * "message".
 */
public class BaseBean implements Serializable {

    public static final int STATE_SUCCESS = 100;
    public static final int STATE_ACCOUNT_LOSE = 403;

    /**
     * Starts at 0, which matches neither constant, so an answer with no state counts as neither
     * success nor lost login.
     */
    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return state == STATE_SUCCESS;
    }

    public boolean isAccountLose() {
        return state == STATE_ACCOUNT_LOSE;
    }

    public void showMessage(Context context) {
        // Does nothing for a null context or for a null or empty message, so callers need not
        // check first.
        if (context != null && message != null && message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
