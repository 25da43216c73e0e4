/* Stand-in for the Logist platform: reads its XML files. */
package logist.config;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import logist.LogistSettings;
import logist.LogistSettings.TimeoutKey;

public class Parsers {

	/** The root element of an XML file. */
	public static Element parseXml(String path) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
	}

	/** Reads the timeouts, one attribute each: setup, bid and plan. */
	public static LogistSettings parseSettings(String path) throws Exception {
		Element root = parseXml(path);
		Map<TimeoutKey, Long> timeouts = new EnumMap<>(TimeoutKey.class);
		for (TimeoutKey key : TimeoutKey.values()) {
			timeouts.put(key, Long.parseLong(root.getAttribute(key.name().toLowerCase())));
		}
		return new LogistSettings(timeouts);
	}
}
