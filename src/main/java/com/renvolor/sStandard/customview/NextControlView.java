/*
 * Builds a control overlay for video playback by inflating a layout through the hosting video-play
 * activity, then looks up its loading, playing, pause and info panels, time labels, touch area and
 * video containers. Each time and label text gets an app-wide typeface, and each panel gets its
 * starting visibility. The constructor casts its context to the activity, so it must be created
 * from that activity. Callers reach the child views through the public fields, since this
 * constructor does not add contentView to this LinearLayout. The next-video container is sized to
 * a 16:9 box across the display width.
 */
package com.renvolor.sStandard.customview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvolor.sStandard.MyApplication;
import com.renvolor.sStandard.R;
import com.renvolor.sStandard.activity.VideoPlayActivity;

public class NextControlView extends LinearLayout {

	/**
	 * Kept from the constructor's context and used only to reach its layout inflater.
	 */
	private VideoPlayActivity playActivity;

	/**
	 * Root of the inflated layout; every public view field is found inside this view, not inside
	 * this LinearLayout.
	 */
	public View contentView;

	public CustomTextureView videoParent;

	public View loadingProgressView;
	public View playingProgressView;
	public View nextVideoParent;
	public View touchView;

	public TextView loadingTime;
	public TextView loadLabel;
	public TextView playingTime;
	public TextView playLabel;
	public TextView pauseTime;
	public TextView pauseLabel;

	public LinearLayout loadingStatusView;
	public LinearLayout playingStatusView;
	public LinearLayout pauseStatusView;
	public LinearLayout infoView;

	public RelativeLayout topControlView;

	public TextView infoTitle;
	public TextView infoContent;

	/**
	 * Any context that is not a VideoPlayActivity makes the cast below throw ClassCastException.
	 */
	public NextControlView(Context context) {
		super(context);

		// inflate contentView from activity-context
		this.playActivity = (VideoPlayActivity) context;

		// Inflated with a null parent, so the root's layout params from the XML are not applied;
		// init() must run after this because it searches contentView.
		this.contentView = this.playActivity
				.getLayoutInflater().inflate(
						R.layout.layout_control_view, null);

		init();
	}

	/**
	 * If any looked-up id is absent from the layout, the setTypeface or setVisibility call right
	 * after it throws NullPointerException.
	 */
	private void init() {

		loadingProgressView = contentView.findViewById(R.id.loading_progressbar);
		playingProgressView = contentView.findViewById(R.id.playing_progressbar);

		pauseStatusView = (LinearLayout) contentView.findViewById(R.id.pause_status);
		this.pauseStatusView.setVisibility(View.GONE);

		playingStatusView = (LinearLayout) contentView.findViewById(R.id.playing_status);

		this.loadingStatusView = (LinearLayout) this.contentView.findViewById(R.id.loading_status);
		this.loadingTime = (TextView) this.contentView.findViewById(R.id.loading_time);
		this.loadingTime.setTypeface(MyApplication.helveticaLightFont);
		this.loadLabel = (TextView) this.contentView.findViewById(R.id.load_label);
		this.loadLabel.setTypeface(MyApplication.helveticaBoldFont);

		this.playingTime = (TextView) this.contentView.findViewById(R.id.playing_time);
		this.playingTime.setTypeface(MyApplication.helveticaLightFont);
		this.playLabel = (TextView) this.contentView.findViewById(R.id.play_label);
		this.playLabel.setTypeface(MyApplication.helveticaBoldFont);

		this.pauseTime = (TextView) this.contentView.findViewById(R.id.pause_time);
		this.pauseTime.setTypeface(MyApplication.helveticaLightFont);
		this.pauseLabel = (TextView) this.contentView.findViewById(R.id.pause_label);
		this.pauseLabel.setTypeface(MyApplication.helveticaBoldFont);

		this.infoView = (LinearLayout) this.contentView.findViewById(R.id.infoview);
		this.infoView.setVisibility(View.GONE);
		this.infoTitle = (TextView) this.contentView.findViewById(R.id.info_title);
		this.infoTitle.setTypeface(MyApplication.helveticaNormalFont);
		this.infoContent = (TextView) this.contentView.findViewById(R.id.info_content);
		this.infoContent.setTypeface(MyApplication.helveticaLightFont);

		// The layout element with this id must be a CustomTextureView or the cast fails.
		this.videoParent = (CustomTextureView) this.contentView.findViewById(R.id.videoviewparent);
		this.videoParent.setVisibility(View.GONE);

		this.nextVideoParent = this.contentView.findViewById(R.id.nextvideoviewparent);
		this.nextVideoParent.setVisibility(View.VISIBLE);

		// Must follow the nextVideoParent lookup, because it sets params on that view.
		setVideoParentHeight();

		this.touchView = this.contentView.findViewById(R.id.seek_touchview);

		this.topControlView = (RelativeLayout) this.contentView.findViewById(R.id.topcontrol);
		// INVISIBLE keeps the top control's space in the layout, unlike the GONE panels above.
		this.topControlView.setVisibility(View.INVISIBLE);
	}

	// set height of nextVideoParent by using 16:9 ratio
	private void setVideoParentHeight() {

		// Multiplying before dividing keeps integer precision, and the result is truncated: a
		// width of 1080 gives 9720 / 16 = 607.
		int videoHeight = MyApplication.getInstance().displayWidth * 9 / 16;
		// These are LinearLayout.LayoutParams, and they replace any params the view had from the
		// XML.
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, videoHeight);
		nextVideoParent.setLayoutParams(params);

	}

}
