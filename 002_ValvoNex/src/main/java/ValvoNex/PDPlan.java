package ValvoNex;

import java.util.List;
import java.util.Random;

import logist.task.Task;
import logist.task.TaskSet;

/**
 * A running plan: the current plan for the tasks so far, and a pending one
 * with the task on auction, which becomes current when the auction is decided.
 */
public class PDPlan {

	private List<MyVehicle> vehicles;
	private CentralizedPlan current;
	private CentralizedPlan pending;
	private Random random = new Random(0);

	public PDPlan(List<MyVehicle> vehicles) {
		this.vehicles = vehicles;
		this.current = new CentralizedPlan(vehicles);
	}

	public MyVehicle getBiggestVehicle() {
		MyVehicle biggest = vehicles.get(0);
		for (MyVehicle vehicle : vehicles) {
			if (vehicle.getCapacity() > biggest.getCapacity()) {
				biggest = vehicle;
			}
		}
		return biggest;
	}

	/**
	 * The best plan with the task added, kept pending; the current plan stays
	 */
	public CentralizedPlan solveWithNewTask(Task task) {
		pending = current.withTask(task);
		return pending;
	}

	/**
	 * The pending plan becomes the current one, once
	 */
	public void updatePlan() {
		if (pending != null) {
			current = pending;
			pending = null;
		}
	}

	public void SLSAlgorithm(int iterations, long time, long startTime) {
		current = PDP.localSearch(current, iterations, startTime + time, random);
	}

	public void solveWithTaskSet(TaskSet tasks) {
		current = new PDP(vehicles, tasks).getBestPlan();
	}

	public CentralizedPlan getBestPlan() {
		return current;
	}
}
