package ValvoNex;

import java.util.List;
import java.util.Random;

import logist.task.Task;
import logist.task.TaskSet;

/**
 * The pickup and delivery problem for a set of tasks, solved by local search.
 */
public class PDP {

	private CentralizedPlan bestPlan;
	private Random random = new Random(0);

	/**
	 * Starts from the tasks put in one by one at their cheapest places.
	 */
	public PDP(List<MyVehicle> vehicles, TaskSet tasks) {
		bestPlan = new CentralizedPlan(vehicles);
		for (Task task : tasks) {
			bestPlan = bestPlan.withTask(task);
		}
	}

	/**
	 * Local search from start until allowedTime ms after startTime
	 */
	public void SLSAlgorithmWithInitPlan(long allowedTime, CentralizedPlan start, long startTime) {
		CentralizedPlan found = localSearch(start, Integer.MAX_VALUE, startTime + allowedTime, random);
		if (found.cost() < bestPlan.cost()) {
			bestPlan = found;
		}
	}

	/**
	 * Moves a random task at a time to its cheapest place, for at most that many
	 * iterations and until the deadline.
	 */
	static CentralizedPlan localSearch(CentralizedPlan plan, int iterations, long deadline, Random random) {
		List<Task> tasks = plan.tasks();
		for (int i = 0; i < iterations && !tasks.isEmpty() && System.currentTimeMillis() < deadline; i++) {
			plan = plan.withTask(tasks.get(random.nextInt(tasks.size())));
		}
		return plan;
	}

	public CentralizedPlan getBestPlan() {
		return bestPlan;
	}
}
