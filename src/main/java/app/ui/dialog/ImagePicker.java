/*
 * Builds a PopupWindow menu in code and shows it at the bottom of the anchor's root view. Request
 * code 414 gives two gender rows; any other code gives camera and gallery rows; a cancel row is
 * always last. The photo rows close the menu and start an activity for result, through the
 * fragment when one was given, else the activity, so the host's onActivityResult receives 416 or
 * 419. The menu is rebuilt on every show, so setRequestCode affects the next show, not an open
 * menu. The dismiss listener restores the window alpha whatever way the popup closes.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util2.ImageCaptureUtil;
import callback.HttpCallback;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

/**
 * The bottom menu of the account pages. With request code 415 it picks a new avatar: "拍照"
 * starts the camera into ImageCaptureUtil.captureUri, which the host crops (result 416), "从相册选择" opens the gallery
 * (result 419); the host crops and uploads. With 414 it picks the gender ("男"/"女"), which goes
 * to the host, and with saveNow also straight to the server. saveNow also dims the screen behind
 * the menu; otherwise the host shades it in onPopupShow.
 */
public class ImagePicker {
    private final Activity activity;
    /**
     * Null when built from an activity; when set, results go to the fragment instead.
     */
    private final Fragment fragment;
    private final boolean saveNow;
    private final PopMenuListener listener;
    private int requestCode;
    /**
     * The popup from the latest show, which dismiss acts on.
     */
    private PopupWindow popup;

    public ImagePicker(Activity activity, int requestCode, boolean saveNow, PopMenuListener listener) {
        this(activity, null, requestCode, saveNow, listener);
    }

    public ImagePicker(Fragment fragment, int requestCode, boolean saveNow, PopMenuListener listener) {
        // If the fragment is detached, getActivity() is null and show then does nothing.
        this(fragment.getActivity(), fragment, requestCode, saveNow, listener);
    }

    private ImagePicker(Activity activity, Fragment fragment, int requestCode, boolean saveNow, PopMenuListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.saveNow = saveNow;
        this.listener = listener;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void show(View anchor) {
        // With no usable activity, nothing is shown and the listener hears nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Focusable, with a background set and outside touch on, so a touch outside or back closes
        // the popup and runs the dismiss listener below.
        popup = new PopupWindow(buildMenu(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dim; this does nothing unless saveNow is set.
                setDim(1f);
                if (listener != null) {
                    listener.onDismiss();
                    listener.onStateChanged(false);
                    listener.onPopupVisibilityChanged(false);
                }
            }
        });
        popup.showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
        // 0.6 alpha dims the whole activity window behind the menu; without saveNow the host
        // shades it in onPopupShow instead.
        setDim(0.6f);
        if (listener != null) {
            listener.onPopupShow();
            listener.onStateChanged(true);
            listener.onPopupVisibilityChanged(true);
        }
    }

    private void setDim(float alpha) {
        if (!saveNow) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The edited attributes take effect only through setAttributes.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    private View buildMenu() {
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        // Only exactly 414 gives the gender rows; 415 and any other code give the photo rows.
        if (requestCode == 414) {
            addItem(menu, "男", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseGender("男");
                }
            });
            addItem(menu, "女", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseGender("女");
                }
            });
        } else {
            addItem(menu, "拍照", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ImageCaptureUtil.prepareCaptureUri(activity, true);
                    // captureUri is read only after prepareCaptureUri has run for this tap, and
                    // that same value goes into EXTRA_OUTPUT.
                    Uri uri = ImageCaptureUtil.captureUri;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Lets the camera app write the photo to the given uri.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Camera results come back as 416 and gallery results as 419, so the host can
                    // tell the two paths apart.
                    start(intent, 416);
                }
            });
            addItem(menu, "从相册选择", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Limits the gallery to images.
                    intent.setType("image/*");
                    start(intent, 419);
                }
            });
        }
        TextView cancel = addItem(menu, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Only the cancel row calls these two; closing by back or an outside touch
                    // reaches just the dismiss-side calls.
                    listener.onPickerCancel();
                    listener.onCancel();
                }
            }
        });
        cancel.setTextColor(0xff999999);
        return menu;
    }

    private TextView addItem(LinearLayout menu, String text, View.OnClickListener click) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(0xff333333);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setGravity(Gravity.CENTER);
        // Each row gets 14 dp of vertical padding, scaled by density.
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(0, pad, 0, pad);
        item.setOnClickListener(click);
        menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    private void chooseGender(final String gender) {
        dismiss();
        if (listener != null) {
            // The host hears the picked text at once, before any server reply.
            listener.setSexText(gender);
            listener.onResult(gender);
        }
        if (saveNow) {
            // The text is turned into a code by MyUtil.genderToCode before sending; only a
            // successful reply calls setSex, with the server's value.
            HttpUtil.updateUserInfo(MyUtil.genderToCode(gender), null, activity, new HttpCallback() {
                @Override
                public void onSuccess(String nickName, String sexText) {
                    if (listener != null) {
                        listener.setSex(sexText);
                    }
                }
            });
        }
    }

    private void start(Intent intent, int code) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, code);
            } else {
                activity.startActivityForResult(intent, code);
            }
        } catch (Exception e) {
            Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public void dismiss() {
        // Does nothing if the popup was never shown or is already closed.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** What the host hears from the menu; it overrides the calls it needs. */
    public interface PopMenuListener {
        /**
         * Called after the popup is on screen, together with onStateChanged(true) and
         * onPopupVisibilityChanged(true).
         */
        default void onPopupShow() {
        }

        default void onDismiss() {
        }

        default void onPopupVisibilityChanged(boolean isVisible) {
        }

        default void onStateChanged(boolean showing) {
        }

        default void onPickerCancel() {
        }

        default void onCancel() {
        }

        /**
         * Carries only the gender text; photo results arrive through onActivityResult.
         */
        default void onResult(String result) {
        }

        /** The gender picked. */
        default void setSexText(String sex) {
        }

        /** The gender the server saved. */
        default void setSex(String sex) {
        }
    }
}
