package cn.solrelin.checkversion;

/**
 * One promotion: an HTML page shown in a WebView of width x height dp.
 * X and Y place it only in the floating mode.
 */
public class PromotionItem {
	private String sTitle;
	private String sDescription;// HTML of the page
	private String sLink;
	private int iWidth;
	private int iHeight;
	private int iX;
	private int iY;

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

	public int getWidth() {
		return iWidth;
	}

	public void setWidth(int iWidth) {
		this.iWidth = iWidth;
	}

	public int getHeight() {
		return iHeight;
	}

	public void setHeight(int iHeight) {
		this.iHeight = iHeight;
	}

	public int getX() {
		return iX;
	}

	public void setX(int iX) {
		this.iX = iX;
	}

	public int getY() {
		return iY;
	}

	public void setY(int iY) {
		this.iY = iY;
	}
}
