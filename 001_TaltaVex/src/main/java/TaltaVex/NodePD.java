package TaltaVex;

import java.util.ArrayList;
import java.util.List;

import logist.task.Task;
import logist.topology.Topology.City;

/**
 * One solution of the pickup and delivery problem: the ordered actions of each
 * vehicle. Action 2k picks up tasks[k] and action 2k+1 delivers it, so tasks
 * are known by their place in the array.
 */
public class NodePD {

	List<MyVehicle> vehicles;
	Task[] tasks;
	List<List<Integer>> routes = new ArrayList<List<Integer>>();

	NodePD(List<MyVehicle> vehicles, Task[] tasks) {
		this.vehicles = vehicles;
		this.tasks = tasks;
		for (int v = 0; v < vehicles.size(); v++) {
			routes.add(new ArrayList<Integer>());
		}
	}

	NodePD(NodePD node) {
		this.vehicles = node.vehicles;
		this.tasks = node.tasks;
		for (List<Integer> route : node.routes) {
			routes.add(new ArrayList<Integer>(route));
		}
	}

	City city(int action) {
		Task task = tasks[action / 2];
		return action % 2 == 0 ? task.pickupCity : task.deliveryCity;
	}

	/**
	 * true when vehicle v is never over its capacity
	 */
	boolean fits(int v) {
		int load = 0;
		for (int action : routes.get(v)) {
			load += action % 2 == 0 ? tasks[action / 2].weight : -tasks[action / 2].weight;
			if (load > vehicles.get(v).capacity()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The cost of the solution: distance times cost per km, over all vehicles
	 */
	public double getOValue() {
		double cost = 0;
		for (int v = 0; v < vehicles.size(); v++) {
			City city = vehicles.get(v).getCurrentCity();
			for (int action : routes.get(v)) {
				cost += city.distanceTo(city(action)) * vehicles.get(v).costPerKm();
				city = city(action);
			}
		}
		return cost;
	}
}
