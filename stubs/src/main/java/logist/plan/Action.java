/* Stand-in for the Logist platform: one step of a plan. */
package logist.plan;

import logist.task.Task;
import logist.topology.Topology.City;

public class Action {

	public enum Kind { MOVE, PICKUP, DELIVERY }

	public final Kind kind;
	/** Where a move goes. */
	public final City city;
	/** What is picked up or delivered. */
	public final Task task;

	Action(Kind kind, City city, Task task) {
		this.kind = kind;
		this.city = city;
		this.task = task;
	}
}
