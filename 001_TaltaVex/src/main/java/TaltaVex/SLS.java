package TaltaVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import logist.agent.Agent;
import logist.plan.Plan;
import logist.task.Task;
import logist.task.TaskDistribution;
import logist.topology.Topology;
import logist.topology.Topology.City;

/**
 * Stochastic local search for the pickup and delivery problem: moves one task
 * at a time to a random place, keeps the move when it costs no more (and now
 * and then when it does), and returns the best solution seen.
 */
public class SLS {

	private double pWorse = 0.01; // probability to accept a worse solution
	private Random random;

	public SLS(Topology topology, TaskDistribution distribution, Agent agent) {
		this.random = new Random(agent.id());
	}

	/**
	 * The best solution found within timeout ms, from start or else from a first
	 * solution; null when some task fits no vehicle.
	 */
	public NodePD RunSLS(List<MyVehicle> vehicles, Task[] tasks, long timeout, NodePD start) {
		long end = System.currentTimeMillis() + timeout;
		NodePD current = start != null ? start : firstSolution(vehicles, tasks);
		if (current == null) {
			return null;
		}
		NodePD best = current;
		double currentValue = current.getOValue();
		double bestValue = currentValue;
		while (tasks.length > 0 && System.currentTimeMillis() < end) {
			NodePD next = moveTask(current);
			if (next == null) {
				continue;
			}
			double nextValue = next.getOValue();
			if (nextValue <= currentValue || random.nextDouble() < pWorse) {
				current = next;
				currentValue = nextValue;
			}
			if (currentValue < bestValue) {
				best = current;
				bestValue = currentValue;
			}
		}
		return best;
	}

	/**
	 * All tasks, one after the other, in the biggest vehicle
	 */
	private NodePD firstSolution(List<MyVehicle> vehicles, Task[] tasks) {
		NodePD node = new NodePD(vehicles, tasks);
		int biggest = 0;
		for (int v = 0; v < vehicles.size(); v++) {
			if (vehicles.get(v).capacity() > vehicles.get(biggest).capacity()) {
				biggest = v;
			}
		}
		for (int k = 0; k < tasks.length; k++) {
			if (tasks[k].weight > vehicles.get(biggest).capacity()) {
				return null;
			}
			node.routes.get(biggest).add(2 * k);
			node.routes.get(biggest).add(2 * k + 1);
		}
		return node;
	}

	/**
	 * A random task moved to a random vehicle, its pickup before its delivery;
	 * null when that vehicle would be over its capacity.
	 */
	private NodePD moveTask(NodePD node) {
		NodePD next = new NodePD(node);
		int k = random.nextInt(node.tasks.length);
		for (List<Integer> route : next.routes) {
			route.remove(Integer.valueOf(2 * k));
			route.remove(Integer.valueOf(2 * k + 1));
		}
		int v = random.nextInt(next.routes.size());
		List<Integer> route = next.routes.get(v);
		int pickup = random.nextInt(route.size() + 1);
		route.add(pickup, 2 * k);
		route.add(pickup + 1 + random.nextInt(route.size() - pickup), 2 * k + 1);
		return next.fits(v) ? next : null;
	}

	/**
	 * One plan per vehicle, in the order of the vehicles, with the tasks given
	 */
	public List<Plan> computeFinalPlan(NodePD node) {
		List<Plan> plans = new ArrayList<Plan>();
		for (int v = 0; v < node.vehicles.size(); v++) {
			City city = node.vehicles.get(v).getCurrentCity();
			Plan plan = new Plan(city);
			for (int action : node.routes.get(v)) {
				for (City step : city.pathTo(node.city(action))) {
					plan.appendMove(step);
				}
				city = node.city(action);
				if (action % 2 == 0) {
					plan.appendPickup(node.tasks[action / 2]);
				} else {
					plan.appendDelivery(node.tasks[action / 2]);
				}
			}
			plans.add(plan);
		}
		return plans;
	}
}
