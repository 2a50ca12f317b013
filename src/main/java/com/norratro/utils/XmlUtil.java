package com.norratro.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads values from XML files such as a game's config.xml.
 */
public final class XmlUtil {

	/**
	 * The attribute attr of the first element named tag in the file at path, or "" when the file,
	 * the element or the attribute is missing or the file cannot be read.
	 */
	public static String readAttribute(String path, String tag, String attr) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
					final String value = parser.getAttributeValue(null, attr);
					return (value == null) ? "" : value;
				}
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception e) { }
			}
		}
		return "";
	}
}
