/*
 * Lets subclasses swap fragments inside one container and sets up the shared header bar. The
 * header setup hides the cart icon and count, loads the play animation, and makes both the audio
 * icon and the animated view open the audio player screen. changeV4Fragment keeps one current
 * fragment in currentKJFragment, adding each fragment once under its class name and afterwards
 * only showing and hiding it, so fragment state survives switches. initWidget needs the layout
 * already set, because every header view is looked up by id.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConstants;
import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.GifView;
import zenmemex.phonelawyer.customviews.Player;
import zenmemex.phonelawyer.fragments.KJFragment;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 切换Fragment方法的类
 */
public abstract class BaseActivity extends BaseCommonActivity {

	/**
	 * The fragment last switched to by changeV4Fragment; null until the first switch and only
	 * reassigned there.
	 */
	protected KJFragment currentKJFragment;
	private String TAG = "--BaseActivity--";

	/**
	 * Switches container id to changeFragment in one transaction; changeFragment must be non-null
	 * since equals is called on it, and passing the current fragment does nothing. Example:
	 * showing A then B adds A, then adds B and hides A; returning to A only shows A, because it
	 * was hidden, calls its onChange, and hides B.
	 */
	public void changeV4Fragment(int id, KJFragment changeFragment) {
		if (!changeFragment.equals(currentKJFragment)) {
			FragmentManager manager = this.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			if (!changeFragment.isAdded()) {
				transaction.add(id, changeFragment,
						changeFragment.getClass().getName());
			}
			if (changeFragment.isHidden()) {
				transaction.show(changeFragment);
				// A freshly added fragment is not hidden, so onChange runs only when a fragment
				// comes back after being hidden here.
				changeFragment.onChange();
			}
			if (currentKJFragment != null && currentKJFragment.isVisible()) {
				transaction.hide(currentKJFragment);
			}
			currentKJFragment = changeFragment;
			// commitAllowingStateLoss lets the switch go through even after the activity state is
			// saved, where commit would throw; the change may then be lost on restore.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Returns true and shows the account-lost dialog whenever AppConstants.accountLost is set, so
	 * callers should stop when it returns true.
	 */
	public boolean checkLose() {
		// 判断是否为丢失状态
		if (AppConstants.accountLost) {
			MyUtil.showAccountLostDialog(this);
			return true;
		}
		return false;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// 购物车控件
		imageView = (ImageView) findViewById(R.id.head_title_view_shop_cartId);
		gifView = (GifView) findViewById(R.id.head_title_view_gigViewId);
		// 购物车数量
		cartCountTv = (TextView) findViewById(R.id.head_title_view_shop_cart_countId);
		// The cart icon and its count start hidden; showCart later toggles only the icon.
		MyUtil.setVisibilityIfChanged(imageView, View.GONE);
		MyUtil.setVisibilityIfChanged(cartCountTv, View.GONE);
		if (gifView != null) {
			gifView.setMovieResource(R.mipmap.ic_play);
		}
		playImg_default = (ImageView) findViewById(R.id.head_title_view_audioId);
		if (playImg_default != null) {
			// Opens the player only when the network is up, AudioPlayerService is reported running
			// and a Player instance exists; otherwise a toast explains why, and the click is
			// tracked on each exit path, including the early return.
			playImg_default.setOnClickListener(new View.OnClickListener() {

				/**
				 * 点击前往播放界面
				 */
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					KJLoger.log(TAG, "音频按钮点击了");
					if (!MyUtil.isNetworkConnected(AiFaApplication
							.getInstance())) {
						MyUtil.showToast(AiFaApplication.getInstance(),
								R.string.no_intnet_tips);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					if (MyUtil.isServiceRunning(AiFaApplication.getInstance(),
							AudioPlayerService.class.getName())
							&& Player.getInstance() != null) {

						Intent intent = new Intent(
								AiFaApplication.getInstance(),
								ActAudioPlayerTest.class);
						intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isHead", true);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						MyUtil.showToastOnMain(AiFaApplication.getInstance(),
								"去FM看一看吧");
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

		}
		if (gifView != null) {
			// Same behaviour as the audio icon above, except the fallback toast text comes from
			// the goto_see string resource.
			gifView.setOnClickListener(new View.OnClickListener() {

				/**
				 * 点击前往播放界面
				 */
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					KJLoger.log(TAG, "音频按钮点击了");
					if (!MyUtil.isNetworkConnected(AiFaApplication
							.getInstance())) {
						MyUtil.showToast(AiFaApplication.getInstance(),
								R.string.no_intnet_tips);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					if (MyUtil.isServiceRunning(AiFaApplication.getInstance(),
							AudioPlayerService.class.getName())
							&& Player.getInstance() != null) {

						Intent intent = new Intent(
								AiFaApplication.getInstance(),
								ActAudioPlayerTest.class);
						intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isHead", true);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						MyUtil.showToastOnMain(AiFaApplication.getInstance(),
								getString(R.string.goto_see));
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

		}
	}
		/**
		 * True makes the cart icon visible and false sets it to GONE so it takes no layout space;
		 * the count view is left as it is.
		 */
		public void showCart(final boolean flag) {
		if (flag) {
			MyUtil.setVisibilityIfChanged(imageView, View.VISIBLE);
		} else {
			MyUtil.setVisibilityIfChanged(imageView, View.GONE);
		}
	}
}
