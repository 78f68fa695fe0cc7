package cn.solrelin.checkversion;

/**
 * The update server's answer: status 0 no update, 1 update, 2 promotion.
 * Display is the promotion mode (1..8), only read when status is 2.
 */
public class UpdateItem {
	private int iStatus;
	private int iDisplay;
	private String sTitle;
	private String sDescription;
	private String sLink;

	public int getStatus() {
		return iStatus;
	}

	public void setStatus(int iStatus) {
		this.iStatus = iStatus;
	}

	public int getDisplay() {
		return iDisplay;
	}

	public void setDisplay(int iDisplay) {
		this.iDisplay = iDisplay;
	}

	public String getTitle() {
		return sTitle;
	}

	public void setTitle(String sTitle) {
		this.sTitle = sTitle;
	}

	public String getDescription() {
		return sDescription;
	}

	public void setDescription(String sDescription) {
		this.sDescription = sDescription;
	}

	public String getLink() {
		return sLink;
	}

	public void setLink(String sLink) {
		this.sLink = sLink;
	}
}
