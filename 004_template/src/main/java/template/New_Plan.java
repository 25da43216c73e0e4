/*
 * Wraps each platform vehicle in a New_Vehicle built from its home city, capacity and per-km cost,
 * then prices tasks against those vehicles. assignTask commits a task to the cheapest vehicle, the
 * cost queries only compare marginal costs, and getPlans returns each vehicle's plan in the input
 * vehicle order.
 */
package template;

import java.util.ArrayList;
import java.util.List;

import logist.plan.Plan;
import logist.simulation.Vehicle;
import logist.task.Task;

public class New_Plan {
	private ArrayList<New_Vehicle> vehicles;
	
	public New_Plan(List<Vehicle> vehicles){
		this.vehicles = new ArrayList<New_Vehicle>();
		for(int i = 0; i < vehicles.size(); i++){
			Vehicle vehicle = vehicles.get(i);
			this.vehicles.add(i, new New_Vehicle(vehicle.homeCity(), vehicle.capacity(), vehicle.costPerKm()));
		}
	}
	
	public void assignTask(Task task){
		int vehicle_id = 0;
		// Strict comparison keeps the earliest vehicle on ties, and vehicle 0 gets the task if no
		// cost falls below 1e9.
		double min_cost = 1e9;
		int id = 0;
		for(New_Vehicle vehicle : vehicles){
			double cost = vehicle.marginalCost(task);
			if (cost < min_cost){
				min_cost = cost;
				vehicle_id = id;
			}
			id += 1;
		}
		vehicles.get(vehicle_id).addTask(task);
	}


	public double lowestMarginalCost(Task task){
		// Returns 1e9 if no vehicle reports a lower cost.
		double min_cost = 1e9;
		for(New_Vehicle vehicle : vehicles){
			double cost = vehicle.marginalCost(task);
			if (cost < min_cost){
				min_cost = cost;
			}
		}
		return min_cost;
	}

	public double averageLowestMarginalCost(List<Task> tasks){
		// Seeding from vehicles.get(0) requires at least one vehicle.
		double min_cost = vehicles.get(0).marginalCost(tasks);
		for(New_Vehicle v: vehicles){
			double marginal_cost = v.marginalCost(tasks);
			if (marginal_cost < min_cost){
				min_cost = marginal_cost;
			}
		}

		//also try splitting the tasks evenly across all vehicles
		if(tasks.size()/vehicles.size()>0){
			double mean_marginal_cost = 0;
			for(int i = 0; i<vehicles.size(); i++){
				// Contiguous slices cover every task once, e.g. 5 tasks, 2 vehicles gives [0,2)
				// and [2,5).
				mean_marginal_cost += vehicles.get(i).marginalCost(tasks.subList(i*tasks.size()/vehicles.size(), (i+1)*tasks.size()/vehicles.size()));
			}
			if(mean_marginal_cost < min_cost){
				min_cost = mean_marginal_cost;
			}
		}
		return min_cost/tasks.size();

	}

	public List<Plan> getPlans(){
		List<Plan> plans = new ArrayList<Plan>();
		for(New_Vehicle v: vehicles){
			plans.add(v.getPlan());
		}
		return plans;
	}
}
