/*
 * Address editing screen. The address saved in UserInfoPrefs fills the field, and submit sends the
 * text to the server through HttpUtil.saveUserAddress. When the success callback runs, the text is
 * written back to preferences, result code 100 is set and the screen closes.
 */
package zenmemex.phonelawyer.activitys;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.common.UserInfoPrefs;

import callback.HttpCallback;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;

/**
 * 地址
 */
public class ActAddress extends SecondBaseSwipBackActivity {
    @BindView(id = R.id.editext)
    public EditText addressEdit;
    @BindView(id = R.id.submit,click = true)
    public View submitButton;

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("地址");

        String address = UserInfoPrefs.getString(getActivity(), "ADDRESS");
        MyUtil.setTextSafe(addressEdit, address);
        // Puts the cursor after the last character; skipped for an empty or missing address.
        if (!TextUtils.isEmpty(address)) {
            addressEdit.setSelection(address.length());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_address);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.submit:
                // Sent exactly as typed, without trimming, and captured as final for the success
                // callback.
                final String address = addressEdit.getText().toString();

                HttpUtil.saveUserAddress(address, getActivity(), new HttpCallback() {
                    @Override
                    public void onSuccess(boolean result) {
                        super.onSuccess(result);

                        // Preferences are written only here, in onSuccess, whatever the boolean it
                        // receives.
                        UserInfoPrefs.putString(getActivity(), "ADDRESS", address);
                        setResult(100);
                        finish();
                    }
                });
                break;
        }
    }
}
