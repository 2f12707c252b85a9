package prompt;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a short prompt to the user: type 1 as a toast, any other type as a dialog with one button. */
public class PromptManager {
    /**
     * Created lazily with double-checked locking; volatile keeps other threads from seeing a
     * half-built instance.
     */
    private static volatile PromptManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PromptManager getInstance() {
        if (instance == null) {
            synchronized (PromptManager.class) {
                if (instance == null) {
                    instance = new PromptManager();
                }
            }
        }
        return instance;
    }

    public void show(final Context context, final int type, final Params params) {
        // Nothing is shown when params are missing, disabled or without text. Type is not checked,
        // so any value but 1 gives the dialog.
        if (context == null || params == null || !params.enabled || params.text == null) {
            return;
        }
        // Posted to the main looper so callers on any thread can show UI.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    Toast.makeText(context, params.text, Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(context).setMessage(params.text)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }

    /** What to show: the text, a code for the caller's own use, and whether to show it at all. */
    public static class Params {
        public int code;
        public String text;
        public boolean enabled;
    }
}
