/*
 * Holds the state of one video cover: the vid and cover image string given at construction, the
 * views that make up the cover, whether a player has been attached, and the last position. It is a
 * plain holder with no logic; callers set and read each field themselves.
 */
package zenmemex.phonelawyer.allbean;

import android.view.View;

public class PlayerCover {
	private String vid;
	private String coverimg;
	/**
	 * Stored as a generic View under the name imageView and exposed through getCoverView and
	 * setCoverView, so any view type can serve as the cover.
	 */
	private View imageView;
	private boolean hasplayer=false;
	private long lastpos;
	private View playIcon;
	private View shape;
	public PlayerCover(String vid, String coverimg) {
		super();
		this.vid = vid;
		this.coverimg = coverimg;
	}
	public View getCoverView() {
		return imageView;
	}
	public String getCoverimg() {
		return coverimg;
	}

	public long getLastpos() {
		return lastpos;
	}

	public View getPlayIcon() {
		return playIcon;
	}

	public View getShape() {
		return shape;
	}

	public String getVid() {
		return vid;
	}
	public boolean isHasplayer() {
		return hasplayer;
	}
	public void setCoverView(View imageView){
		this.imageView=imageView;
	}
	public void setCoverimg(String coverimg) {
		this.coverimg = coverimg;
	}
	public void setHasplayer(boolean hasplayer) {
		this.hasplayer = hasplayer;
	}

	public void setLastpos(long lastpos) {
		this.lastpos = lastpos;
	}

	public void setPlayIcon(View playIcon) {
		this.playIcon = playIcon;
	}

	public void setShape(View shap) {
		this.shape = shap;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}
	
}
