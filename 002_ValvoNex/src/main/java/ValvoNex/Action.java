package ValvoNex;

import logist.task.Task;

/**
 * The pickup or the delivery of a task in a vehicle's plan.
 */
public class Action {

	public enum Type {
		PICKUP, DELIVERY
	}

	public final Type type;
	public final Task currentTask;

	public Action(Type type, Task currentTask) {
		this.type = type;
		this.currentTask = currentTask;
	}
}
