/*
 * Base screen for secondary pages. It wires the header back icon and the header bar to
 * onBackPressed with click tracking, and sets up the header GIF. It also offers helpers that log
 * requests per page and route view clicks to the activity itself.
 */
package zenmemex.phonelawyer.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.GifView;

import org.kymjs.kjframe.utils.KJLoger;

public abstract class BaseSecondActivity extends BaseCommonActivity {

	public boolean enabled = true;
	/**
	 * 当前页面 + 当前活动name
	 */
	public String getPageTitle(){

		// Labels the page with getLocalClassName, the activity's class name relative to the app
		// package.
		return "当前页面："+"【 "+getLocalClassName()+" 】";
	}
	public void logRequest(String tag, String api){

		KJLoger.log(tag,"当前页面："+"【 "+getLocalClassName()+" 】"+"请求接口:【 "+api + " 】");
	}
	public void setEnabled2(boolean enabled){
		this.enabled = enabled;
	}

	/**
	 * An id of 0 is skipped. An id missing from the layout gives null, which bindClick ignores.
	 */
	public void bindClickById(int res){
		if(res==0){
			return;
		}
		View v = this.findViewById(res);
		bindClick(v);
	}
	public void bindClick(View v){
		if(v==null){
			return;
		}
		// The activity itself is the listener, so these clicks arrive at its own onClick.
		v.setOnClickListener(this);
	}

    @Override
    public void initWidget() {
    	super.initWidget();

		// These views go into inherited fields. Either view may be absent from a given layout,
		// hence the null checks below.
		imageView = (ImageView) this.findViewById(R.id.check_other_msg_rtImageId2);
		backRelay = (LinearLayout) this.findViewById(R.id.second_main_head_relayId);
		if (imageView != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {

					// Back is handled before the click is reported to Sensors Analytics; both
					// header views behave the same way.
					onBackPressed();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
		if (backRelay != null) {
			backRelay.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {

					onBackPressed();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
		gifView = (GifView) findViewById(R.id.head_title_view_gigViewId);
		if(gifView !=null){
			gifView.setMovieResource(R.mipmap.ic_play);
		}
		playImg_default = (ImageView) findViewById(R.id.head_title_view_audioId);
	}
}
