/*
 * Keeps each vehicle's ordered pickups and deliveries and prices them as the distance driven from
 * the vehicle's start city times its cost per km. withTask copies the plan, takes out any actions
 * the task already has, then tries every pickup slot with a later delivery slot in each vehicle,
 * keeping the cheapest one that stays within capacity. This plan's own lists are left unchanged.
 * cost, fits and tasks all walk the lists in order, so list order is travel order.
 */
package ValvoNex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import logist.task.Task;
import logist.topology.Topology.City;

/**
 * One plan for all the vehicles: the ordered pickups and deliveries of each.
 */
public class CentralizedPlan {

	/**
	 * LinkedHashMap keeps vehicles in the order given, so withTask tries them in that order, and
	 * on an equal extra cost the earlier vehicle wins because the comparison is strict.
	 */
	private Map<MyVehicle, LinkedList<Action>> vehicleActions = new LinkedHashMap<MyVehicle, LinkedList<Action>>();

	public CentralizedPlan(List<MyVehicle> vehicles) {
		for (MyVehicle vehicle : vehicles) {
			vehicleActions.put(vehicle, new LinkedList<Action>());
		}
	}

	/**
	 * Copies each action list so edits to the copy leave this plan's lists untouched; vehicles and
	 * Action objects are shared.
	 */
	private CentralizedPlan(CentralizedPlan plan) {
		for (Map.Entry<MyVehicle, LinkedList<Action>> entry : plan.vehicleActions.entrySet()) {
			vehicleActions.put(entry.getKey(), new LinkedList<Action>(entry.getValue()));
		}
	}

	public Map<MyVehicle, LinkedList<Action>> getVehicleActions() {
		return vehicleActions;
	}

	public double cost() {
		double cost = 0;
		for (Map.Entry<MyVehicle, LinkedList<Action>> entry : vehicleActions.entrySet()) {
			cost += cost(entry.getKey(), entry.getValue());
		}
		return cost;
	}

	/**
	 * Example: start A, pickup at B 10 km away, delivery at C 5 km further, 2 per km gives
	 * (10+5)*2 = 30; an empty list costs 0.
	 */
	private static double cost(MyVehicle vehicle, List<Action> actions) {
		double distance = 0;
		City city = vehicle.getInitCity();
		for (Action action : actions) {
			distance += city.distanceTo(city(action));
			city = city(action);
		}
		return distance * vehicle.getCostPerKm();
	}

	private static City city(Action action) {
		return action.type == Action.Type.PICKUP ? action.currentTask.pickupCity : action.currentTask.deliveryCity;
	}

	private static boolean fits(MyVehicle vehicle, List<Action> actions) {
		int load = 0;
		for (Action action : actions) {
			// Load is checked after every step, so capacity 10 with pickups of 6 and 5 before any
			// delivery fails at 11.
			load += action.type == Action.Type.PICKUP ? action.currentTask.weight : -action.currentTask.weight;
			if (load > vehicle.getCapacity()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The tasks of the plan
	 */
	List<Task> tasks() {
		List<Task> tasks = new ArrayList<Task>();
		for (LinkedList<Action> actions : vehicleActions.values()) {
			for (Action action : actions) {
				// Counting pickups only lists each task once.
				if (action.type == Action.Type.PICKUP) {
					tasks.add(action.currentTask);
				}
			}
		}
		return tasks;
	}

	/**
	 * A new plan with the task taken out of this one and put in at its cheapest
	 * place: its pickup, later its delivery, and no vehicle over its capacity.
	 * null when it fits no vehicle.
	 */
	CentralizedPlan withTask(Task task) {
		CentralizedPlan plan = new CentralizedPlan(this);
		MyVehicle bestVehicle = null;
		int bestPickup = 0;
		int bestDelivery = 0;
		double bestCost = Double.POSITIVE_INFINITY;
		for (Map.Entry<MyVehicle, LinkedList<Action>> entry : plan.vehicleActions.entrySet()) {
			LinkedList<Action> actions = entry.getValue();
			// Removal matches by reference, so moving a task already in the plan first drops its
			// old pickup and delivery.
			actions.removeIf(action -> action.currentTask == task);
			double costBefore = cost(entry.getKey(), actions);
			for (int pickup = 0; pickup <= actions.size(); pickup++) {
				// The pickup is inserted first, making the list one longer, so any delivery index
				// from pickup+1 to size+1 lands after it.
				for (int delivery = pickup + 1; delivery <= actions.size() + 1; delivery++) {
					LinkedList<Action> tried = new LinkedList<Action>(actions);
					tried.add(pickup, new Action(Action.Type.PICKUP, task));
					tried.add(delivery, new Action(Action.Type.DELIVERY, task));
					double extra = cost(entry.getKey(), tried) - costBefore;
					if (extra < bestCost && fits(entry.getKey(), tried)) {
						bestVehicle = entry.getKey();
						bestPickup = pickup;
						bestDelivery = delivery;
						bestCost = extra;
					}
				}
			}
		}
		if (bestVehicle == null) {
			return null;
		}
		plan.vehicleActions.get(bestVehicle).add(bestPickup, new Action(Action.Type.PICKUP, task));
		plan.vehicleActions.get(bestVehicle).add(bestDelivery, new Action(Action.Type.DELIVERY, task));
		return plan;
	}

	public void printPlan() {
		for (Map.Entry<MyVehicle, LinkedList<Action>> entry : vehicleActions.entrySet()) {
			StringBuilder line = new StringBuilder("Vehicle from " + entry.getKey().getInitCity() + ":");
			for (Action action : entry.getValue()) {
				line.append(" ").append(action.type).append(" ").append(action.currentTask.id);
			}
			System.out.println(line);
		}
		System.out.println("Cost: " + cost());
	}
}
