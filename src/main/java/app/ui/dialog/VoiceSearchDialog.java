/*
 * Shows the stages of a voice search in a centered dialog (listening, recording, recognizing, a
 * result, or one of three errors) by switching which child views are visible and what they say.
 * Every public show method except show() itself only posts a message code to handler, which
 * applies the matching layout in posting order; each error layout posts a dismiss one second
 * later. show() applies the listening layout directly and resets isRecognizing and
 * bottomTipClicked. The listener hears of showing, bottom-tip clicks and dismissal, and small
 * wrappers forward single-letter calls to the wave view when it exists.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jaygoo.widget.wlv.WaveLineView;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class VoiceSearchDialog extends Dialog implements View.OnClickListener{

    public TextView topTipsTv;
    public TextView centerTipsTv;
    public WaveLineView waveLineView;
    public View contentView;
    public ImageView stateImage;
    public TextView bottomTipTv;
    /**
     * Set only when the bottom tip is clicked while a listener is registered; cleared on every
     * show() and read through isClicked.
     */
    public boolean bottomTipClicked;
    /**
     * Set by startRecognizing; while true, the result and recording layouts keep the bottom tip
     * hidden. Cleared on every show().
     */
    public boolean isRecognizing;
    public Animation rotateAnimation;
    /**
     * Values for Message.what handled by handler; a code outside its switch does nothing.
     */
    public static final int MSG_SHOW_RESULT = 1;
    public static final int MSG_RECORDING = 2;
    public static final int MSG_LISTENING = 3;
    public static final int MSG_ERROR_TOO_SHORT = 4;
    public static final int MSG_ERROR_NO_RESULT = 5;
    public static final int MSG_DISMISS = 6;
    public static final int MSG_ERROR_NO_NETWORK = 7;
    public static final int MSG_RECOGNIZING = 8;
    /**
     * Both constructors build the views right after super, so the view fields are set before any
     * show.
     */
    public VoiceSearchDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public VoiceSearchDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public void pauseWave(){
        if (waveLineView != null){
            waveLineView.l();
        }
    }

    public void showErrorTooShort(){
        // Shows the too-short message; the handler then dismisses the dialog about 1000 ms later.
        handler.sendEmptyMessage(MSG_ERROR_TOO_SHORT);
    }

    private void initView(Context context) {

        // The layout must be set before the findViewById calls below, which read from it.
        setContentView(R.layout.first_voice_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
        // On any dismissal the listener is told first, then n() is called on the wave view, and a
        // started rotation is cancelled and cleared from the state image.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null){
                    listener.onDismiss();
                }
                waveLineView.n();
                if (rotateAnimation != null && rotateAnimation.hasStarted()){
                    rotateAnimation.cancel();
                    stateImage.clearAnimation();
                }
            }
        });
        topTipsTv = findViewById(R.id.top_tips_tv);
        centerTipsTv = findViewById(R.id.center_tips);
        waveLineView = findViewById(R.id.waveLineView);
        contentView = findViewById(R.id.content);
        stateImage = findViewById(R.id.voice_search_state_img);
        bottomTipTv =  findViewById(R.id.voice_search_bottom_tip_tv);
        // The dialog itself handles the bottom tip's clicks in onClick.
        bottomTipTv.setOnClickListener(this);
    }

    /**
     * Reports whether the bottom tip was clicked since the last show().
     */
    public boolean isClicked(){
        return bottomTipClicked;
    }

    public void release() {

    }


    public void showRecording(){
        handler.sendEmptyMessage(MSG_RECORDING);
    }

    public void stopWave(){
        if (null != waveLineView){
            waveLineView.g();
        }
    }
    /**
     * The flag is set at once, not in the handler, so a recording or result message processed
     * after this call keeps the bottom tip hidden even if it was posted earlier.
     */
    public void startRecognizing(){
        isRecognizing = true;
        handler.sendEmptyMessage(MSG_RECOGNIZING);
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the bottom tip has a case; with no listener the click changes no state.
        switch (v.getId()){
            case R.id.voice_search_bottom_tip_tv:
                if (listener != null){
                    bottomTipClicked = true;
                    listener.onBottomTipClick();

                }
            default:
                break;
        }
        // Every click, whatever the view, is reported to the Sensors Data analytics SDK after
        // handling.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Callbacks the owner registers with setListener; onShow runs after the window is shown and
     * onDismiss runs from the dismiss listener.
     */
    public interface VoiceSearchListener{
        void onShow();
        void onBottomTipClick();
        void onResult(String result);
        void onDismiss();
    }

    public VoiceSearchListener listener;
    public void resumeWave(){
        if (waveLineView != null){
            waveLineView.i();
        }
    }
    public void releaseWave(){
        if (waveLineView != null){
            waveLineView.n();
        }
    }

    public void setVolume(int volume){
        waveLineView.setVolume(volume);
    }

    public void cancelWave() {
        if (waveLineView != null){
            waveLineView.j();
        }
    }

    @Override
    public void show() {
        // The window is shown before the listener hears of it, and the listening layout is then
        // applied directly rather than through handler; messages still queued are handled
        // afterwards and can replace it.
        super.show();
        if (listener != null){
            listener.onShow();
        }
        waveLineView.l();
        showListeningState();
    }

    /**
     * Same layout as MSG_LISTENING, plus resetting both flags and loading the listening picture
     * into the still-hidden state image.
     */
    private void showListeningState() {
        isRecognizing = false;
        bottomTipClicked = false;
        stateImage.setImageResource(R.mipmap.voice_search_listening);
        MyUtil.setTextRes(topTipsTv,R.string.voice_search_listening);
        MyUtil.setVisibilityIfChanged(topTipsTv,View.VISIBLE);
        MyUtil.setVisibilityIfChanged(centerTipsTv,View.GONE);
        MyUtil.setVisibilityIfChanged(contentView,View.VISIBLE);
        MyUtil.setVisibilityIfChanged(waveLineView,View.VISIBLE);
        MyUtil.setVisibilityIfChanged(stateImage,View.GONE);
        MyUtil.setTextRes(bottomTipTv,R.string.voice_search_please_say_want_to_search);
        MyUtil.setVisibilityIfChanged(bottomTipTv,View.VISIBLE);
    }

    public void setListener(VoiceSearchListener listener) {
        this.listener = listener;
    }

    /**
     * A Handler built with no Looper argument uses the constructing thread's Looper, so these
     * messages run on the thread that created the dialog.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SHOW_RESULT:
                    String result = (String) msg.obj;
                    // A null or empty result is dropped and the current layout stays.
                    if (TextUtils.isEmpty(result)){
                        return;
                    }
                    KJLoger.log("debug","显示搜索结果："+result);
                    MyUtil.setTextSafe(topTipsTv,result);
                    MyUtil.setVisibilityIfChanged(topTipsTv, View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(contentView,View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(centerTipsTv,View.GONE);
                    MyUtil.setVisibilityIfChanged(bottomTipTv,isRecognizing ? View.GONE:View.VISIBLE);
                    break;
                case MSG_RECORDING:
                    KJLoger.log("debug","正在录入。。。isRecognizing="+isRecognizing);
                    // Recording swaps the bottom tip to the press-to-stop prompt and shows the
                    // wave.
                    MyUtil.setTextRes(bottomTipTv,R.string.voice_search_press_stop);
                    MyUtil.setVisibilityIfChanged(bottomTipTv,isRecognizing ? View.GONE:View.VISIBLE);
                    KJLoger.log("debug","正在录入。。。bottomTipsTv="+bottomTipTv.getVisibility());
                    MyUtil.setVisibilityIfChanged(contentView,View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(centerTipsTv,View.GONE);
                    MyUtil.setVisibilityIfChanged(waveLineView,View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(stateImage,View.GONE);
                    break;
                case MSG_LISTENING:
                    MyUtil.setTextRes(topTipsTv,R.string.voice_search_listening);
                    MyUtil.setVisibilityIfChanged(topTipsTv,View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(centerTipsTv,View.GONE);
                    MyUtil.setVisibilityIfChanged(contentView,View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(waveLineView,View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(stateImage,View.GONE);
                    MyUtil.setTextRes(bottomTipTv,R.string.voice_search_please_say_want_to_search);
                    MyUtil.setVisibilityIfChanged(bottomTipTv,View.VISIBLE);
                    break;
                case MSG_RECOGNIZING:
                    KJLoger.log("debug","识别中。。。");
                    MyUtil.setVisibilityIfChanged(contentView,View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(topTipsTv,View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(centerTipsTv,View.GONE);
                    MyUtil.setVisibilityIfChanged(bottomTipTv,View.GONE);
                    // Recognizing replaces the wave with the state image, showing the searching
                    // picture while it rotates.
                    stateImage.setImageResource(R.mipmap.voice_searching_img);
                    startRotateAnimation();
                    MyUtil.setVisibilityIfChanged(stateImage,View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(waveLineView,View.GONE);
                    break;
                case MSG_ERROR_TOO_SHORT:
                    // Each error case hides the content block, shows its own text in the center
                    // tip, and closes the dialog after 1000 ms.
                    MyUtil.setVisibilityIfChanged(contentView,View.GONE);
                    MyUtil.setTextRes(centerTipsTv,R.string.voice_search_error_too_short);
                    MyUtil.setVisibilityIfChanged(centerTipsTv,View.VISIBLE);
                    sendEmptyMessageDelayed(MSG_DISMISS,1000);
                    break;
                case MSG_ERROR_NO_RESULT:
                    MyUtil.setVisibilityIfChanged(contentView,View.GONE);
                    MyUtil.setTextRes(centerTipsTv,R.string.voice_search_error_no_recognize);
                    MyUtil.setVisibilityIfChanged(centerTipsTv,View.VISIBLE);
                    sendEmptyMessageDelayed(MSG_DISMISS,1000);
                    break;
                case MSG_DISMISS:
                    // dismiss() fires the dismiss listener set in initView.
                    dismiss();
                    break;
                case MSG_ERROR_NO_NETWORK:
                    MyUtil.setVisibilityIfChanged(contentView,View.GONE);
                    MyUtil.setTextRes(centerTipsTv,R.string.voice_search_error_no_intenet);
                    MyUtil.setVisibilityIfChanged(centerTipsTv,View.VISIBLE);
                    sendEmptyMessageDelayed(MSG_DISMISS,1000);
                    break;
            }
        }
    };

    public void showResult(String result){
        // Message.obtain reuses a pooled message; the result travels in obj and is read back in
        // MSG_SHOW_RESULT.
        Message message = Message.obtain();
        message.what = MSG_SHOW_RESULT;
        message.obj = result;
        handler.sendMessage(message);
    }

    public void showListening(){
        handler.sendEmptyMessage(MSG_LISTENING);
    }

    public void showNoResult(){
        handler.sendEmptyMessage(MSG_ERROR_NO_RESULT);
    }

    public void showNoNetwork() {
        handler.sendEmptyMessage(MSG_ERROR_NO_NETWORK);
    }

    private void startRotateAnimation(){
        // The animation is loaded once and reused for each recognizing state.
        if (rotateAnimation == null){
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        }
        if (null != rotateAnimation){
            stateImage.startAnimation(rotateAnimation);
        }else {
            stateImage.setAnimation(rotateAnimation);
            stateImage.startAnimation(rotateAnimation);
        }
    }
}
