/* Stand-in for the Logist platform: the tasks of one agent, in the order they were won. */
package logist.task;

import java.util.LinkedHashSet;

public class TaskSet extends LinkedHashSet<Task> {

	public long rewardSum() {
		long sum = 0;
		for (Task task : this) {
			sum += task.reward;
		}
		return sum;
	}
}
