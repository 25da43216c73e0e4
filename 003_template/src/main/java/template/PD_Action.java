package template;

import logist.task.Task;

/**
 * The pickup or the delivery of a task in a vehicle's plan.
 */
public class PD_Action {
	public Task task;
	public boolean is_pickup;

	public PD_Action(Task task, boolean is_pickup) {
		this.task = task;
		this.is_pickup = is_pickup;
	}
}
