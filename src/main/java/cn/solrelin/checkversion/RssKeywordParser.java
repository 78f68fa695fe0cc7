package cn.solrelin.checkversion;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the update server's answer:
 *
 * <update>
 *   <status>2</status><display>3</display>
 *   <title>..</title><description>..</description><link>..</link>
 *   <promotion>
 *     <title>..</title><description>..escaped HTML or CDATA..</description><link>..</link>
 *     <width>300</width><height>200</height><x>0</x><y>0</y>
 *   </promotion>
 * </update>
 *
 * Fields outside <promotion> go to the UpdateItem, those inside to a PromotionItem.
 * Unknown elements are ignored.
 */
public class RssKeywordParser extends DefaultHandler {
	private UpdateItem updateItem;
	private PromotionItem promotionItem;
	private ArrayList<PromotionItem> arrPromotion = new ArrayList<PromotionItem>();
	private StringBuilder sbText = new StringBuilder();

	/** Null when the document had no <update> element. */
	public UpdateItem getUpdateInfo() {
		return updateItem;
	}

	/** Never empty after a parse: the caller always takes item 0. */
	public ArrayList<PromotionItem> getArrPromotion() {
		return arrPromotion;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		String sName = name(localName, qName);
		sbText.setLength(0);
		if (sName.equals("update")) {
			updateItem = new UpdateItem();
		} else if (sName.equals("promotion")) {
			promotionItem = new PromotionItem();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// text may come in several chunks
		sbText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String sName = name(localName, qName);
		String sText = sbText.toString().trim();
		sbText.setLength(0);

		if (sName.equals("promotion")) {
			if (promotionItem != null) {
				arrPromotion.add(promotionItem);
			}
			promotionItem = null;
		} else if (promotionItem != null) {
			if (sName.equals("title")) {
				promotionItem.setTitle(sText);
			} else if (sName.equals("description")) {
				promotionItem.setDescription(sText);
			} else if (sName.equals("link")) {
				promotionItem.setLink(sText);
			} else if (sName.equals("width")) {
				promotionItem.setWidth(toInt(sText));
			} else if (sName.equals("height")) {
				promotionItem.setHeight(toInt(sText));
			} else if (sName.equals("x")) {
				promotionItem.setX(toInt(sText));
			} else if (sName.equals("y")) {
				promotionItem.setY(toInt(sText));
			}
		} else if (updateItem != null) {
			if (sName.equals("status")) {
				updateItem.setStatus(toInt(sText));
			} else if (sName.equals("display")) {
				updateItem.setDisplay(toInt(sText));
			} else if (sName.equals("title")) {
				updateItem.setTitle(sText);
			} else if (sName.equals("description")) {
				updateItem.setDescription(sText);
			} else if (sName.equals("link")) {
				updateItem.setLink(sText);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// answers without a promotion still give the caller an item 0
		if (arrPromotion.isEmpty()) {
			arrPromotion.add(new PromotionItem());
		}
	}

	private static String name(String localName, String qName) {
		if (localName != null && localName.length() > 0)
			return localName;
		return qName == null ? "" : qName;
	}

	private static int toInt(String sText) {
		try {
			return Integer.parseInt(sText);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
