package template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logist.plan.Action;
import logist.plan.Plan;
import logist.task.Task;
import logist.topology.Topology;

/**
 * A vehicle's route of pickups and deliveries, from its home city; each task
 * goes in at its cheapest place.
 */
public class New_Vehicle {
	private Topology.City home;
	private int capacity;
	private int costPerKm;
	private List<PD_Action> route = new ArrayList<PD_Action>();
	private Map<Integer, Task> tasks = new HashMap<Integer, Task>();

	public New_Vehicle(Topology.City home, int capacity, int costPerKm){
		this.home = home;
		this.capacity = capacity;
		this.costPerKm = costPerKm;
	}

	public double marginalCost(Task task){
		return insert(new ArrayList<PD_Action>(route), task);
	}

	/**
	 * The extra cost of adding all of these tasks, each at its cheapest place
	 */
	public double marginalCost(List<Task> tasks){
		List<PD_Action> extended = new ArrayList<PD_Action>(route);
		double cost = 0;
		for(Task task : tasks){
			cost += insert(extended, task);
		}
		return cost;
	}

	public void addTask(Task task){
		insert(route, task);
		tasks.put(task.id, task);
	}

	public Plan getPlan(){
		Topology.City city = home;
		Plan plan = new Plan(home, new Action[0]);
		for(PD_Action action : route){
			for(Topology.City step : city.pathTo(action.getCity())){
				plan.appendMove(step);
			}
			city = action.getCity();
			if(action.isPickup()){
				plan.appendPickup(tasks.get(action.id));
			}
			else{
				plan.appendDelivery(tasks.get(action.id));
			}
		}
		return plan;
	}

	/**
	 * Puts the task's pickup and, after it, its delivery where they cost least
	 * and the load never passes the capacity (at the end when there is no such
	 * place); returns the extra cost, infinite when there is no such place.
	 */
	private double insert(List<PD_Action> actions, Task task){
		double before = cost(actions);
		double best = Double.POSITIVE_INFINITY;
		int best_pickup = actions.size();
		int best_delivery = actions.size() + 1;
		for(int pickup = 0; pickup <= actions.size(); pickup++){
			for(int delivery = pickup + 1; delivery <= actions.size() + 1; delivery++){
				List<PD_Action> tried = new ArrayList<PD_Action>(actions);
				tried.add(pickup, new PD_Action(true, task.pickupCity, task.weight, task.id));
				tried.add(delivery, new PD_Action(false, task.deliveryCity, task.weight, task.id));
				double extra = cost(tried) - before;
				if(extra < best && fits(tried)){
					best = extra;
					best_pickup = pickup;
					best_delivery = delivery;
				}
			}
		}
		actions.add(best_pickup, new PD_Action(true, task.pickupCity, task.weight, task.id));
		actions.add(best_delivery, new PD_Action(false, task.deliveryCity, task.weight, task.id));
		return best;
	}

	private double cost(List<PD_Action> actions){
		double distance = 0;
		Topology.City city = home;
		for(PD_Action action : actions){
			distance += city.distanceTo(action.getCity());
			city = action.getCity();
		}
		return distance * costPerKm;
	}

	private boolean fits(List<PD_Action> actions){
		int load = 0;
		for(PD_Action action : actions){
			load += action.getWeight();
			if(load > capacity){
				return false;
			}
		}
		return true;
	}
}
