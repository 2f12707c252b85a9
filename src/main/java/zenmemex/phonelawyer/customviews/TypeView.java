/*
 * Provides a five-item selector strip whose titles and highlight follow a position index from 0 to
 * 4. init inflates the layout, collects the five titles into titleViews in position order, wires
 * each item layout to onClick and highlights position 0. A click reports the position to the
 * TypeItemClickListener and then recolors the titles, but only when a listener is set.
 * setItemClick drives the same path through performClick. The switch-based setters for titles and
 * visibility ignore positions outside 0 to 4.
 */
package zenmemex.phonelawyer.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import listener.TypeItemClickListener;

import java.util.ArrayList;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class TypeView extends LinearLayout implements View.OnClickListener {
	public TextView title1;

	public TextView title2;

	public TextView title3;

	public TextView title4;

	public TextView title5;

	public ImageView priceImage;

	public View rootView;

	public View typeLayout1;
	public View typeLayout2;
	public View typeLayout3;
	public View typeLayout4;
	public View typeLayout5;

	public TypeItemClickListener itemClickListener;
	/**
	 * The index in this list is the position used by highlightTitle and setSelectColor.
	 */
	public ArrayList<TextView> titleViews;

	private void setGone(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}

	}

	/**
	 * The context must be an Activity because of the cast. The parent layout is scaled through
	 * MyUtil.applyScaledLayout with the given arguments.
	 */
	public final void initViews(View view, Context context) {
		View lay = view.findViewById(R.id.type_parentId);
		MyUtil.applyScaledLayout((Activity) context, lay, -1, 82, 1);
		title1 = (TextView) view.findViewById(R.id.type_title1Id);
		title2 = (TextView) view.findViewById(R.id.type_title2Id);
		title3 = (TextView) view.findViewById(R.id.type_title3Id);
		title4 = (TextView) view.findViewById(R.id.type_title4Id);
		title5 = (TextView) view.findViewById(R.id.type_title5Id);
		this.priceImage = (ImageView) view.findViewById(R.id.select_price_imgId);
		this.typeLayout1 = view.findViewById(R.id.typeLay1Id);
		this.typeLayout2 = view.findViewById(R.id.typeLay2Id);
		this.typeLayout3 = view.findViewById(R.id.typeLay3Id);
		this.typeLayout4 = view.findViewById(R.id.typeLay4Id);
		this.typeLayout5 = view.findViewById(R.id.typeLay5Id);
		titleViews = new ArrayList<>();
		titleViews.add(title1);
		titleViews.add(title2);
		titleViews.add(title3);
		titleViews.add(title4);
		titleViews.add(title5);


	}

	public TypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public final void init(Context context) {
		// Inflated without a parent and then added as a child. setSelectColor runs last because it
		// needs the titleViews and priceImage that initViews sets up.
		this.rootView = LayoutInflater.from(context).inflate(R.layout.book_list_type_lay, null);
		this.initViews(this.rootView, context);
		this.setClickListeners();
		this.addView(this.rootView);
		this.setSelectColor(0);
	}

	/**
	 * Recolors like setSelectColor, with c28 for the matching index and color_33 for the rest, but
	 * leaves the price icon alone. A position outside 0 to 4 turns all five titles to color_33.
	 */
	public void highlightTitle(int position) {
		for (int i = 0; i < titleViews.size(); i++) {
			TextView textView = titleViews.get(i);
			if (position == i) {
				MyUtil.setTextColorRes(getContext(), textView,R.color.c28);
			} else {
				MyUtil.setTextColorRes(getContext(), textView,R.color.color_33);
			}
		}
		KJLoger.log("debug", " prePosition = " + position);
	}

	public final void setClickListeners() {
		this.typeLayout1.setOnClickListener(this);
		this.typeLayout2.setOnClickListener(this);
		this.typeLayout3.setOnClickListener(this);
		this.typeLayout4.setOnClickListener(this);
		this.typeLayout5.setOnClickListener(this);
	}

	/**
	 * Counterpart to setItemGone(4) for the fifth item.
	 */
	public void showLastLayout() {
		if (this.typeLayout5 != null) {
			this.typeLayout5.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Only the first four titles are set here; the fifth is set through setTitleTextAt with
	 * position 4.
	 */
	public final void setTitles(int title1Res, int title2Res, int title3Res, int title4Res) {
		this.setTitleText(this.title1, title1Res);
		this.setTitleText(this.title2, title2Res);
		this.setTitleText(this.title3, title3Res);
		this.setTitleText(this.title4, title4Res);
	}

	public final void setTitleText(TextView view, int textRes) {
		// A resource id of 0 keeps the current text.
		if (view != null && textRes != 0) {
			view.setText(textRes);
		}

	}

	public void setTitleTextAt(int textRes, int position) {
		switch (position) {
			case 0:
				this.title1.setText(textRes);
				break;
			case 1:
				this.title2.setText(textRes);
				break;
			case 2:
				this.title3.setText(textRes);
				break;
			case 3:
				this.title4.setText(textRes);
				break;
			case 4:
				this.title5.setText(textRes);
		}

	}

	/**
	 * The first four arguments are title resources, but hiddenPosition is a position to hide, not a title.
	 */
	public void updateItems(int title1Res, int title2Res, int title3Res, int title4Res, int hiddenPosition) {
		// Hiding runs before the titles change, and nothing in updateItems makes a hidden item
		// visible again.
		this.setItemGone(hiddenPosition);
		this.setTitles(title1Res, title2Res, title3Res, title4Res);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		// The listener is called before recoloring. With no listener set neither happens, so the
		// highlight stays where it was; tracking runs for every click.
		switch (view.getId()) {
			case R.id.typeLay1Id:
				if (this.itemClickListener != null) {
					this.itemClickListener.onItemClick(view, 0);
					this.setSelectColor(0);
				}
				break;
			case R.id.typeLay2Id:
				if (this.itemClickListener != null) {
					this.itemClickListener.onItemClick(view, 1);
					this.setSelectColor(1);
				}
				break;
			case R.id.typeLay3Id:
				if (this.itemClickListener != null) {
					this.itemClickListener.onItemClick(view, 2);
					this.setSelectColor(2);
				}
				break;
			case R.id.typeLay4Id:
				if (this.itemClickListener != null) {
					this.itemClickListener.onItemClick(view, 3);
					this.setSelectColor(3);
				}
				break;
			case R.id.typeLay5Id:
				if (this.itemClickListener != null) {
					this.itemClickListener.onItemClick(view, 4);
					this.setSelectColor(4);
				}
		}

		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	/**
	 * Goes through performClick, so the listener and the recoloring run exactly as they do for a
	 * tap, and still only when a listener is set.
	 */
	public void setItemClick(int position) {
		KJLoger.log("setItemClick", " position = " + position);
		switch (position) {
			case 0:
				this.typeLayout1.performClick();
				break;
			case 1:
				this.typeLayout2.performClick();
				break;
			case 2:
				this.typeLayout3.performClick();
				break;
			case 3:
				this.typeLayout4.performClick();
				break;
			case 4:
				this.typeLayout5.performClick();
		}

	}

	public void setItemGone(int position) {
		switch (position) {
			case 0:
				this.setGone(this.typeLayout1);
				break;
			case 1:
				this.setGone(this.typeLayout2);
				break;
			case 2:
				this.setGone(this.typeLayout3);
				break;
			case 3:
				this.setGone(this.typeLayout4);
				break;
			case 4:
				this.setGone(this.typeLayout5);
				break;
		}

	}

	public void setOnItemClickListener(TypeItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * For position 1, title2 gets c28 and the others get color_33. Any position other than 2 also
	 * resets priceImage to its default icon, while position 2 leaves the current icon in place.
	 */
	public void setSelectColor(int position) {
		for (int i = 0; i < titleViews.size(); i++) {
			TextView textView = titleViews.get(i);
			if (position == i) {
				MyUtil.setTextColorRes(getContext(), textView,R.color.c28);
			} else {
				MyUtil.setTextColorRes(getContext(), textView,R.color.color_33);
			}
			if(position!=2){
				priceImage.setImageResource(R.mipmap.ic_jiage_default);
			}
		}
	}
}
