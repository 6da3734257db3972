/*
 * Serializable holder for three screen measurements in pixels (width, height and status bar
 * height), each kept as a String and passed through its getter and setter unchanged, with no
 * parsing or checks.
 */
package jp.prilevo.truecreation.datacontainer;

import java.io.Serializable;

public class TerminalInfo implements Serializable{

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * All three fields stay null until their setters are called.
	 */
	private String widthPixels;
	
	private String heightPixels;
	
	private String statusHeightPixels;

	public String getWidthPixels() {
		return widthPixels;
	}

	public void setWidthPixels(String widthPixels) {
		this.widthPixels = widthPixels;
	}

	public String getHeightPixels() {
		return heightPixels;
	}

	public void setHeightPixels(String heightPixels) {
		this.heightPixels = heightPixels;
	}

	public String getStatusHeightPixels() {
		return statusHeightPixels;
	}

	public void setStatusHeightPixels(String statusHeightPixels) {
		this.statusHeightPixels = statusHeightPixels;
	}
	
	
}
