/*
 * Base fragment that builds its view through the subclass's inflaterView and then runs the init
 * hooks in a fixed order: bind annotated views, initData, initWidget, then initDataFromThread on a
 * background thread. When that thread finishes it posts a message to FragmentHandler, which calls
 * threadDataInited on the handler's thread, either through the callback set by initDataFromThread
 * or directly. It also routes clicks to widgetClick, drops activity starts that MyUtil reports as
 * rapid clicks, and reports lifecycle and clicks to the Sensors analytics helper.
 */
package zenmemex.phonelawyer.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.SoftReference;

import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.utils.KJLoger;

public abstract class KJFragment extends Fragment implements View.OnClickListener {
	/**
	 * Message code the handler accepts as "background init finished"; other codes are ignored.
	 */
	public final static int WHICH_MSG = 225809;
	private ThreadCallback callback;
	protected View fragmentRootView;
	/**
	 * Built with the no-argument Handler constructor at field initialisation, so messages run on
	 * the looper of the thread that constructs the fragment.
	 */
	private final FragmentHandler threadHandle = new FragmentHandler(this);
	

	public abstract View inflaterView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@SuppressWarnings("unchecked")
	public <T extends View> T bindView(int id) {
		return (T) fragmentRootView.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T bindView(int id, boolean click) {
		T view = (T) fragmentRootView.findViewById(id);
		// With click true the fragment becomes the listener, so taps reach widgetClick through
		// onClick.
		if (click) {
			view.setOnClickListener(this);
		}
		return view;
	}

	public void initData() {
	}

	public void initWidget(View parentView) {
	}

	/**
	 * 点击事件的监听处理
	 */
	public void widgetClick(View v) {
	}

	public void onChange() {
	}

	

	/**
	 * ************************************ 公开方法 ****************************
	 */

	public void registerBroadCast(BroadcastReceiver receiver,
			IntentFilter filter) {
		Activity activity = this.getActivity();
		MyUtil.registerReceiverCompat(activity, receiver, filter);
	}

	public void sendBroadCast(Intent intent) {
		Activity activity = this.getActivity();
		MyUtil.sendAppBroadcast(activity, intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		KJLoger.log("subTime","fragment startActivityForResult");
		// Starts are dropped silently when MyUtil reports a rapid repeated click.
		if (MyUtil.isRapidClick()) {
			return;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		KJLoger.log("subTime","fragment startActivity");
		if (MyUtil.isRapidClick()) {
			return;
		}
		super.startActivity(intent);
	}

	/**
	 * 在 initData 之后由子线程调用，完成后会在主线程回调 threadDataInited
	 */
	public void initDataFromThread() {
		// Subclasses that override this without calling super leave callback null, and the handler
		// then calls threadDataInited directly.
		callback = new ThreadCallback() {

			@Override
			public void onSuccess() {
				threadDataInited();
			}
		};
	}

	public void threadDataInited() {
	};

	public static class FragmentHandler extends Handler {

		/**
		 * Held softly so a pending message does not keep a discarded fragment strongly reachable;
		 * a cleared reference makes the message a no-op.
		 */
		public final SoftReference<KJFragment> fragmentRef;

		public FragmentHandler(KJFragment fragment) {
			fragmentRef = new SoftReference<KJFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			KJFragment fragment = fragmentRef.get();
			if (msg.what == WHICH_MSG && fragment != null) {
				if (fragment.callback != null) {
					fragment.callback.onSuccess();
				} else {
					fragment.threadDataInited();
				}
			}
		}
	}

	public interface ThreadCallback {
		void onSuccess();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData and initWidget run after annotated views are bound, so they can use those
		// fields.
		fragmentRootView = inflaterView(inflater, container, savedInstanceState);
		AnnotateUtil.initBindView(this, fragmentRootView);
		initData();
		initWidget(fragmentRootView);
		
		// A new thread is started on every onCreateView, so initDataFromThread and
		// threadDataInited run again each time the view is recreated.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initDataFromThread();
				threadHandle.sendEmptyMessage(WHICH_MSG);
			}
		}).start();
		return fragmentRootView;
	}


	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		SensorsDataAutoTrackHelper.trackFragmentResume(this);
	}
}
