/*
 * Submits the selected records for an order check and, when the server answers with state 908,
 * shows a dialog whose confirm button asks the caller to refresh. An internal wrapper forwards
 * pre-start, failure and successful results to the caller's HttpCallback; other unsuccessful
 * states reach the caller not at all.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import java.util.List;

import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.RecodeModel;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.utils.HttpUtil;

/**
 * Describe:商品状态改变时的处理逻辑帮助类
 */

public class ProductChangeHelper {
    /**
     * 商品状态改变后 相关的工作
     * @param context
     * @param callback
     */
    public static void showProductChanged(Context context,HttpCallback callback){
        showChangedDialog(context,callback);
    }

    /**
     * 提交所选商品记录并校验商品状态，状态码908表示有商品状态已改变。
     * @param activity
     * @param recodes
     */
    public static void submitRecode(final Activity activity, List<RecodeModel> recodes, final HttpCallback callback){
        // An empty list returns at once, with no request and no callback call.
        if(CollectionUtils.isEmpty(recodes)){
            return;
        }
        HttpUtil.checkOrder(activity, HttpUtil.recodeListToJson(recodes), new HttpCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Each override runs the base behavior first, then forwards to the caller's
                // callback when one was given.
                super.onFailure(errorNo, strMsg);
                if(callback != null) callback.onFailure(errorNo, strMsg);
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if(callback != null) callback.onPreStart();
            }

            @Override
            public void onSuccess(BaseBean model) {
                super.onSuccess(model);
                if(model.isSuccess()){
                    if(callback != null) callback.onSuccess(model);
                }else if(model.getState() == 908){
                    showProductChanged(activity,callback);
                }
            }
        });

    }

    public static void showChangedDialog(Context context, final HttpCallback callback) {
        MyAlertDialog dialog = new MyAlertDialog(context, R.style.my_dialog);
        dialog.showTextDialog("", "当前选择商品状态已改变，请重新选择", true, false);
        dialog.applyMessageStyle();
        dialog.setContentGravity(Gravity.LEFT);
        dialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(int i) {
                // Only button index 1 triggers onRefrush; any other index leaves the callback
                // uncalled.
                if(i == 1){
                    if(callback != null) callback.onRefrush();
                }
            }
        });
    }
}
