package TaltaVex;

import java.util.List;

import logist.task.Task;
import logist.topology.Topology.City;

/**
 * A task that may be auctioned: two cities and how probable a task between
 * them is. Sorting puts the most probable first.
 */
public class MyTask implements Comparable<MyTask> {

	private City from;
	private City to;
	private long reward;
	private int weight;
	private double probability;

	public MyTask(int id, City from, City to, long reward, int weight, double probability) {
		this.from = from;
		this.to = to;
		this.reward = reward;
		this.weight = weight;
		this.probability = probability;
	}

	@Override
	public int compareTo(MyTask other) {
		return Double.compare(other.probability, this.probability);
	}

	/**
	 * true when no task of the list goes between the same two cities
	 */
	public boolean notIn(List<Task> tasks) {
		for (Task task : tasks) {
			if (task.pickupCity == from && task.deliveryCity == to) {
				return false;
			}
		}
		return true;
	}

	public Task generateTask(int id) {
		return new Task(id, from, to, reward, weight);
	}
}
