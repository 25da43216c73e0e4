/* Stand-in for the Logist platform: the time that an agent has for each call, in ms. */
package logist;

import java.util.Map;

public class LogistSettings {

	public enum TimeoutKey { SETUP, BID, PLAN }

	private final Map<TimeoutKey, Long> timeouts;

	public LogistSettings(Map<TimeoutKey, Long> timeouts) {
		this.timeouts = timeouts;
	}

	public long get(TimeoutKey key) {
		return timeouts.get(key);
	}
}
