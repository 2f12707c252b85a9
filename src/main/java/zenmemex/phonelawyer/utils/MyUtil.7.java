package zenmemex.phonelawyer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.evernote.client.android.EvernoteSession;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.BitmapCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import app.ui.dialog.ImageBlurrer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActSearchBook;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.TagEntity;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.LawBean;
import zenmemex.phonelawyer.allbean.serch.LawData;
import zenmemex.phonelawyer.constant.FileType;

import org.jetbrains.annotations.Nullable;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class MyUtil {
    public static final String authEmptyKey = "AUTH_EMPTY_KEY";
    public static final EvernoteSession.EvernoteService evernoteService = EvernoteSession.EvernoteService.PRODUCTION;
    public static long lastClickTime = 0L;
    public static String logTag = "--MyUtil--";
    /**
     * Bound to the looper of the thread that first loads this class, so it is normally created on
     * the main thread. The delayed soft-input calls run there.
     */
    public static Handler handler = new Handler();

    /**
     * Joins the authors' names so that prefix, names and suffix fit into the given width.
     */
    public static String formatAuthorNames(TextView view, String prefix, String suffix, int parentWidth,
            List<Author> list, boolean trimSuffix) {
        String defaultSuffix = suffix;
        if (list != null && list.size() != 0) {
            if (view.getVisibility() != 0) {
                view.setVisibility(0);
            }
            KJLoger.f(logTag, "parntLenth = " + parentWidth);
            // A width of 0 means "use the view's current width". Before layout that is also 0, so
            // every name overflows.
            if (parentWidth == 0) {
                parentWidth = view.getWidth();
            }
            Paint paint = view.getPaint();
            float prefixWidth = paint.measureText(prefix);
            float suffixWidth = paint.measureText(suffix);
            String fitted = "";
            String joined = "";
            int index = 0;
            int overflow;
            // Each pass appends one more name and measures the whole joined string. fitted keeps
            // the last string that still fit, so the first name that overflows is left out.
            while (true) {
                if (index >= list.size()) {
                    // All names fit. index is reset to 0 so the "more" condition below is false.
                    overflow = 0;
                    index = 0;
                    break;
                }
                Author author = list.get(index);
                // A single null author or null name blanks the whole result, not just that entry.
                if (author == null || author.getNameCn() == null) {
                    return "";
                }
                if (index == 0) {
                    String nameCn = author.getNameCn();
                    float available = parentWidth - prefixWidth - suffixWidth;
                    // Only the first name is checked on its own. If it alone is wider than the
                    // free width it is clipped and returned, and the suffix marks more authors
                    // only when the list has more than one.
                    if (isTextOversize(view, nameCn, available)) {
                        KJLoger.f(logTag, "isNameOversize");
                        return new StringBuilder().append(prefix).append(clipText(view, author.getNameCn(), available))
                                .append(appendMore(list.size() > 1, suffix)).toString();
                    }
                }
                joined = appendSeparator(joined) + author.getNameCn();
                float joinedWidth = paint.measureText(joined);
                KJLoger.f(logTag, "\u5b57width = " + joinedWidth);
                // Prefix and suffix widths are always reserved, even for the last name.
                if (joinedWidth + prefixWidth + suffixWidth > parentWidth) {
                    overflow = 1;
                    break;
                }
                index++;
                fitted = joined;
            }
            // The trimmed suffix is used only when something was cut off and trimSuffix is set.
            String finalSuffix = overflow != 0 && trimSuffix ? suffix.trim() : defaultSuffix;
            return new StringBuilder().append(prefix).append(fitted)
                    .append(appendMore(overflow != 0 && list.size() > index, finalSuffix)).toString();
        }
        return "";
    }

    /**
     * Maps search type codes to their base type: 10 and 117 to 8, 17 and 217 to 9.
     */
    public static int normalizeSearchType(int type) {
        if (type != 10) {
            if (type != 17) {
                if (type == 117) {
                    return 8;
                }
                if (type != 217) {
                    return type;
                }
            }
            return 9;
        }
        return 8;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static int objectToInt(Object value) {
        if (value == null) {
            return 0;
        }
        // Only String input is parsed. Boxed numbers such as an Integer give 0.
        if (!(value instanceof String)) {
            return 0;
        }
        if (TextUtils.isEmpty((CharSequence) value)) {
            return 0;
        }
        try {
            // Text that is not a number, or is out of int range, gives 0.
            return Integer.parseInt((String) value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void showPermissionDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage(message == null || message.isEmpty()
                ? "\u5f53\u524d\u5e94\u7528\u7f3a\u5c11\u5fc5\u8981\u6743\u9650\u3002\u8bf7\u70b9\u51fb\"\u8bbe\u7f6e\"-\"\u6743\u9650\"-\u6253\u5f00\u6240\u9700\u6743\u9650\u3002"
                : message);
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                MyUtil.goToAppSettings(context);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    public static void showTags(LinearLayout layout, Activity activity, List<TagEntity> list, int maxCount,
            int parentWidth, boolean highlighted, boolean clickable, int searchType) {
        showTagsWithStyle(layout, activity, list, maxCount, parentWidth, highlighted, clickable, searchType, false);
    }

    public static int scaledDip2px(Context context, int dp) {
        // Integer division truncates. Example: 3dp at density 2 is 6px, and 6 * 4 / 3 = 8.
        return dip2px(context, dp) * 4 / 3;
    }

    @Nullable
    public static View createSpaceView(Activity activity, int topPadding) {
        View view = LayoutInflater.from(activity).inflate(R.layout.space_item, null);
        view.setPadding(0, topPadding, 0, 0);
        return view;
    }

    public static boolean isMediaFile(String path) {
        if (isEmptyObject(path)) {
            return false;
        }
        FileType type = getFileType(path);
        return type == FileType.MP3 || type == FileType.MP4 || type == FileType.THREEGP;
    }

    /**
     * Reads at most three laws per effect level; a positive limit caps the total count.
     */
    public static List<LawBean> parseLawList(String json, LawData data, int limit) {
        // Throws if the JSON lacks data.laws as nested objects.
        JsonObject laws = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("laws");
        List<LawBean> list = new ArrayList<>();
        Gson gson = new Gson();
        List<TypeItem> effectLevelCode = data.getEffectLevelCode();
        for (int i = 0; effectLevelCode != null && i < effectLevelCode.size(); i++) {
            TypeItem item = effectLevelCode.get(i);
            JsonArray array = laws.getAsJsonArray(item.getPath());
            if (!isEmptyObject(array)) {
                // At most three entries per effect level. The result follows the order of
                // getEffectLevelCode.
                for (int j = 0; j < Math.min(3, array.size()); j++) {
                    JsonElement element = array.get(j);
                    if (element == null) {
                        break;
                    }
                    // The limit is checked before each add, so a limit of 5 returns exactly 5
                    // beans when enough exist. A limit of 0 or less means no cap.
                    if (limit > 0 && list.size() >= limit) {
                        return list;
                    }
                    LawBean bean = gson.fromJson(element, LawBean.class);
                    // A bean that parses to null is skipped and does not count toward the limit.
                    if (bean != null) {
                        bean.setHead(item);
                        list.add(bean);
                    }
                }
            }
        }
        return list;
    }

    public static void showMissingPermissionDialog(Context context, String permissionName) {
        String message = "\u5f53\u524d\u5e94\u7528\u7f3a\u5c11" + permissionName
                + "\u3002\u8bf7\u70b9\u51fb\"\u8bbe\u7f6e\"-\"\u6743\u9650\"-\u6253\u5f00\u6240\u9700\u6743\u9650\u3002";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage(message);
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                MyUtil.goToAppSettings(context);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Fills the layout with tag labels; with no maximum count it stops once the width is used up.
     */
    public static void showTagsWithStyle(LinearLayout layout, Activity activity, List<TagEntity> list, int maxCount,
            int parentWidth, boolean highlighted, boolean clickable, int searchType, boolean gray) {
        if (layout != null && list != null && list.size() != 0) {
            if (layout.getVisibility() == 8) {
                layout.setVisibility(0);
            }
            layout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            layout.getMeasuredWidth();
            // parentWidth 0 falls back to the layout's current width, which is 0 before the first
            // layout pass.
            int maxWidth = parentWidth == 0 ? layout.getWidth() : parentWidth;
            if (layout.getChildCount() > 0) {
                // Existing children are cleared so repeated calls do not stack tags.
                layout.removeAllViews();
            }
            // One LayoutParams instance is shared by every tag view.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            int marginRight = DensityUtils.a(activity, 6.0F);
            int paddingHorizontal = DensityUtils.a(activity, 4.0F);
            int paddingTop = DensityUtils.a(activity, 0.5F);
            int paddingBottom = DensityUtils.a(activity, 1.0F);
            params.setMargins(0, 0, marginRight, 0);
            int count = maxCount > 0 && list.size() > maxCount ? maxCount : list.size();
            int usedWidth = 0;
            for (int i = 0; i < count; i++) {
                TextView view = new TextView(activity);
                view.setLayoutParams(params);
                view.setIncludeFontPadding(false);
                view.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
                view.setTextSize(11.0F);
                view.setSingleLine();
                view.setGravity(17);
                // A null entry adds no view but still uses one of the count slots.
                TagEntity entity = list.get(i);
                if (entity != null) {
                    String tagName = entity.getName();
                    view.setText("" + tagName);
                    // Each tag costs its text width, plus the right margin, plus both horizontal
                    // paddings. Example at density 1: a 40px tag adds 40 + 6 + 8 = 54.
                    usedWidth = usedWidth + (int) view.getPaint().measureText(tagName) + marginRight
                            + paddingHorizontal * 2;
                    // The width limit applies only when maxCount is 0. A positive maxCount caps
                    // the count, and a negative one shows every tag with no width check.
                    if (maxCount == 0 && usedWidth > maxWidth) {
                        // The overflowing tag is not added, and neither are any after it.
                        return;
                    }
                    if (gray) {
                        view.setTextColor(ContextCompat.getColor(activity, R.color.b3b3b3));
                        view.setBackgroundResource(R.drawable.shape_b3b3);
                    } else if (highlighted) {
                        view.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        view.setBackgroundResource(R.drawable.cart_buy_2dp_corner_shape);
                    } else {
                        view.setBackgroundResource(R.drawable.book_zhuanti_type);
                        view.setTextColor(ContextCompat.getColor(activity, R.color.c28));
                    }
                    if (clickable) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                int type = searchType;
                                if (type != 8) {
                                    if (type == 9) {
                                        type = 217;
                                    }
                                } else {
                                    type = 117;
                                }
                                activity.startActivity(new Intent(activity, ActSearchBook.class)
                                        .putExtra("word", tagName).putExtra("type", type));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                    layout.addView(view);
                }
            }
        }
    }

    /**
     * Computes the Luhn check digit of a digit string; returns 'N' for invalid input.
     */
    public static char luhnCheckDigit(String s) {
        // Returns 'N' for null, blank or any non-digit character. Because the regex runs on the
        // untrimmed string, surrounding spaces also give 'N'.
        if (s != null && s.trim().length() != 0 && s.matches("\\d+")) {
            char[] digits = s.trim().toCharArray();
            int pos = digits.length - 1;
            int sum = 0;
            int count = 0;
            char zero;
            while (true) {
                zero = '0';
                if (pos < 0) {
                    break;
                }
                int digit = digits[pos] - 48;
                // count starts at 0, so the rightmost digit is the first one doubled. The number
                // being built has no check digit yet.
                if (count % 2 == 0) {
                    int doubled = digit * 2;
                    int tens = doubled / 10;
                    digit = doubled % 10 + tens;
                }
                sum += digit;
                pos--;
                count++;
            }
            int remainder = sum % 10;
            // A sum that is already a multiple of 10 gives '0', not ':' (10 + 48).
            return remainder != 0 ? (char) (10 - remainder + 48) : zero;
        }
        return 'N';
    }

    public static boolean isMobileNetworkActive(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        // Only true when the active connection is mobile, type 0. No connection at all gives
        // false.
        return activeNetworkInfo != null && activeNetworkInfo.getType() == 0;
    }

    public static long objectToLong(Object value) {
        long result = 0L;
        if (value == null) {
            return 0L;
        }
        if (!(value instanceof String)) {
            return 0L;
        }
        if (TextUtils.isEmpty((CharSequence) value)) {
            return 0L;
        }
        try {
            // A parse failure leaves result at 0.
            result = Long.parseLong((String) value);
        } catch (Exception e) {}
        return result;
    }

    public static void showSoftInputDelayed(EditText editText) {
        if (editText == null) {
            return;
        }
        // The 100 ms delay gives the view time to attach and take focus before the keyboard is
        // requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) editText.getContext().getSystemService("input_method")).showSoftInput(editText, 0);
                KJLoger.f(MyUtil.getTag(), "\u9690\u85cf\u8f93\u5165\u6cd5");
            }
        }, 100L);
    }

    public static String twoDigits(int value) {
        // Only 1–9 are padded: 5 becomes "05", while 0 and negative values come back unpadded.
        if (value > 0 && value < 10) {
            return "0" + value;
        }
        return "" + value;
    }

    public static Book cartModelToBook(CartModel model, boolean isOld) {
        Book book = new Book();
        // Old items keep the Book default for isNew; only new ones are set to 1.
        if (!isOld) {
            book.setIsNew(1);
        }
        book.setType(model.getType());
        if (model.getId() != null) {
            book.setId(model.getId());
        }
        if (model.getImage() != null) {
            book.setImgUrl(model.getImage());
        }
        if (model.getDescription() != null) {
            book.setBrief(model.getDescription());
        }
        if (model.getAuthorName() != null) {
            // The cart holds a single author name, so it becomes a one-element author list.
            List<Author> list = new ArrayList<>();
            Author author = new Author();
            author.setNameCn(model.getAuthorName());
            list.add(author);
            book.setAuthorList(list);
        }
        if (model.getTitle() != null) {
            book.setTitleCn(model.getTitle());
        }
        // Books built from cart entries are always marked as not trial.
        book.setTrialFlag(0);
        return book;
    }

    public static int getStatusBarHeight(Context context, String unit) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int dimensionPixelSize;
        // Falls back to 0 when the platform has no status_bar_height resource.
        if (identifier > 0) {
            dimensionPixelSize = context.getResources().getDimensionPixelSize(identifier);
        } else {
            dimensionPixelSize = 0;
        }
        // Any unit other than "dp" returns pixels. A null unit throws here.
        if (unit.equals("dp")) {
            dimensionPixelSize = DensityUtils.e(context, dimensionPixelSize);
        }
        KJLoger.f(logTag, " statuBarHeight = " + dimensionPixelSize);
        return dimensionPixelSize;
    }

    public static boolean isMobileNetworkAvailable(Context context) {
        if (context != null) {
            // Type 0 is the mobile network. This is false when that network is missing or the
            // context is null.
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(0);
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 26) {
            // flag 4: receiver is not exported
            context.registerReceiver(receiver, filter, 4);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void toggleSoftInputDelayed(boolean hasFocus, EditText editText) {
        if (editText == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager systemService = (InputMethodManager) editText.getContext()
                        .getSystemService("input_method");
                if (hasFocus) {
                    // With hasFocus the keyboard is toggled and the field focused. Otherwise the
                    // keyboard is hidden using this field's window token.
                    systemService.toggleSoftInput(0, 2);
                    editText.requestFocus();
                } else {
                    systemService.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.clearFocus();
                    KJLoger.f(MyUtil.getTag(), "\u9690\u85cf\u8f93\u5165\u6cd5");
                }
            }
        }, 100L);
    }

    public static String prefixIfNotEmpty(String prefix, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return prefix + value;
    }

    /**
     * Joins the books' titles so that prefix, titles and suffix fit into the given width.
     */
    public static String formatBookTitles(TextView view, String prefix, String suffix, int parentWidth,
            List<Book> list, boolean trimSuffix) {
        String defaultSuffix = suffix;
        if (list != null && list.size() != 0) {
            if (view.getVisibility() != 0) {
                view.setVisibility(0);
            }
            KJLoger.f(logTag, "parntLenth = " + parentWidth);
            if (parentWidth == 0) {
                parentWidth = view.getWidth();
            }
            Paint paint = view.getPaint();
            float prefixWidth = paint.measureText(prefix);
            float suffixWidth = paint.measureText(suffix);
            String joined = "";
            String fitted = "";
            int index = 0;
            while (true) {
                boolean overflow;
                if (index < list.size()) {
                    Book book = list.get(index);
                    if (book == null || book.getTitleCn() == null) {
                        return "";
                    }
                    if (index == 0) {
                        String titleCn = book.getTitleCn();
                        float available = parentWidth - prefixWidth - suffixWidth;
                        if (isTextOversize(view, titleCn, available)) {
                            KJLoger.f(logTag, "isNameOversize");
                            // An oversized first title always gets the untrimmed suffix.
                            return prefix + clipText(view, book.getTitleCn(), available) + suffix;
                        }
                    }
                    joined = appendSeparator(joined) + book.getTitleCn();
                    float joinedWidth = paint.measureText(joined);
                    KJLoger.f(logTag, "\u5b57width = " + joinedWidth);
                    float maxWidth = parentWidth;
                    // Unlike the author version, the last title is kept if the titles alone fit,
                    // even when prefix plus suffix no longer do.
                    if (!(joinedWidth + prefixWidth + suffixWidth > maxWidth)
                            || index == list.size() - 1 && joinedWidth <= maxWidth) {
                        index++;
                        fitted = joined;
                        continue;
                    }
                    overflow = true;
                } else {
                    overflow = false;
                }
                return prefix + fitted + appendMore(overflow, overflow && trimSuffix ? suffix.trim() : defaultSuffix);
            }
        }
        return "";
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static boolean isPhoneNumber(String s) {
        // The length check runs first so longer strings skip the regex.
        if (s == null || s.length() > 11) {
            return false;
        }
        return Pattern.compile("^[1][3,4,5,6,7,8,9][0-9]{9}$").matcher(s).matches();
    }

    @SuppressLint("NewApi")
    public static void removeGlobalLayoutListener(ViewTreeObserver observer,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer == null) {
            return;
        }
        // Missing observers are ignored. A listener that was never added is passed through as is.
        observer.removeOnGlobalLayoutListener(listener);
    }

    public static void startActivityCompat(Context context, Intent intent, Integer... requestCodes) {
        if (context == null) {
            return;
        }
        // Intents without an explicit component are dropped silently.
        if (intent.getComponent() == null) {
            return;
        }
        // Only an Activity context can start for a result. Other contexts use a plain start.
        if (context instanceof Activity) {
            // With no request code given, firstOrNull yields a value that objectToInt turns into
            // 0.
            int requestCode = objectToInt(firstOrNull(requestCodes));
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Blurs the bitmap on a worker thread and sets the result as the view's background.
     */
    public static Thread blurBackground(Bitmap bkg, View gaosiBG) {
        // Returns null with no thread when either argument is null.
        if (bkg != null && gaosiBG != null) {
            KJLoger.f(logTag,
                    "blur \u538b\u7f29\u524d\u5927\u5c0f\uff1awidth=" + bkg.getWidth() + "  height=" + bkg.getHeight()
                    + " \u8d28\u91cf\u5927\u5c0f\uff1a" + bkg.getByteCount());
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Tiny.BitmapCompressOptions options = new Tiny.BitmapCompressOptions();
                    KJLoger.f(MyUtil.getTag(), "blur options\uff1awidth=" + options.width + " height=" + options.height);
                    Tiny.getInstance().source(bkg).asBitmap().withOptions(options).compress(new BitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, Throwable t) {
                            // Nothing is drawn or blurred when compression yields no bitmap.
                            if (bitmap == null) {
                                return;
                            }
                            KJLoger.f(MyUtil.getTag(),
                                    "blur \u538b\u7f29\u540e\u5927\u5c0f\uff1awidth=" + bitmap.getWidth() + "  height="
                                    + bitmap.getHeight() + " \u8d28\u91cf\u5927\u5c0f\uff1a" + bitmap.getByteCount());
                            Bitmap scaled = Bitmap.createBitmap(bkg.getWidth(), bkg.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(scaled);
                            // The canvas has the source's own size, so scaling by 2 shows only the
                            // top-left quarter of the source, enlarged.
                            canvas.scale(2.0F, 2.0F);
                            Paint paint = new Paint();
                            // Flag 2 enables bitmap filtering so the enlarged image is smoothed.
                            paint.setFlags(2);
                            canvas.drawBitmap(bkg, 0.0F, 0.0F, paint);
                            int radius = (int) 60.0F;
                            try {
                                Bitmap overlay2 = ImageBlurrer.blur(scaled, radius, true);
                                // The background is set through the main handler because views may
                                // only be changed on the UI thread.
                                MyUtil.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        gaosiBG.setBackground(new BitmapDrawable(overlay2));
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // The caller receives the started thread, for example to join or track it.
            Thread thread = new Thread(task);
            thread.start();
            return thread;
        }
        return null;
    }
}
