/*
 * Shows a recording overlay, inflated from dialog_recorder into this view, with an icon, a level
 * image and a text label. show and hide toggle the whole view. The three hint methods choose which
 * parts are visible and what they say, and setVoiceLevel swaps the level image.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import zenmemex.phonelawyer.R;

public class VoiceView extends FrameLayout {

	public ImageView icon;

	public ImageView voiceImage;

	public TextView label;

	public Context context;

	public VoiceView(Context context) {
		super(context);
		initViews(context);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public final void initViews(Context context) {
		this.context = context;
		// Attached to this view, so the findViewById calls below search the inflated children.
		LayoutInflater.from(context).inflate(R.layout.dialog_recorder, this,
				true);
		icon = (ImageView) findViewById(R.id.id_recorder_dialog_icon);
		voiceImage = (ImageView) findViewById(R.id.id_recorder_dialog_voice);
		label = (TextView) findViewById(R.id.id_recorder_dialog_label);
	}

	public void showCancelSearchHint() {
		icon.setVisibility(View.VISIBLE);
		voiceImage.setVisibility(View.VISIBLE);
		label.setVisibility(View.VISIBLE);
		icon.setImageResource(R.drawable.recorder);
		label.setText("手指上划，取消搜索");
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void showTooShortHint() {
		icon.setVisibility(View.VISIBLE);
		voiceImage.setVisibility(View.GONE);
		label.setVisibility(View.VISIBLE);
		icon.setImageResource(R.drawable.voice_to_short);
		label.setText("录音时间过短");
	}

	/**
	 * Looks the drawable up by name, so level 3 loads "v3"; getIdentifier returns 0 when no
	 * drawable has that name. Only showCancelSearchHint makes this image visible.
	 */
	public void setVoiceLevel(int level) {

		int resourceId = context.getResources().getIdentifier("v" + level,
				"drawable", context.getPackageName());
		voiceImage.setImageResource(resourceId);

	}

	public void showReleaseToCancel() {
		icon.setVisibility(View.VISIBLE);
		voiceImage.setVisibility(View.GONE);
		label.setVisibility(View.VISIBLE);
		icon.setImageResource(R.drawable.cancel);
		label.setText("松开手指，取消搜索");
	}

	public VoiceView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

}
