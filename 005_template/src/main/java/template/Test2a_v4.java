package template;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import logist.agent.Agent;
import logist.behavior.AuctionBehavior;
import logist.plan.Action;
import logist.plan.Plan;
import logist.simulation.Vehicle;
import logist.task.Task;
import logist.task.TaskDistribution;
import logist.task.TaskSet;
import logist.topology.Topology;

public class Test2a_v4 implements AuctionBehavior {

	private Topology topology;
	private Agent agent;
	private List<Vehicle> vehicles;
	private Random random;

	// Core simulation parameters
	private double opponentCostEstimate;
	private double marginFactor;
	private List<Long> opponentBidsHistory;
	private static final int BID_HISTORY_SIZE = 10;

	// Game state tracking
	private int consecutiveWins;
	private Map<Vehicle, List<Task>> vehicleTasks;
	private Map<Vehicle, List<Task>> pendingTasks;

	@Override
	public void setup(Topology topology, TaskDistribution distribution, Agent agent) {
		this.topology = topology;
		this.agent = agent;
		this.vehicles = agent.vehicles();
		this.random = new Random(agent.id());

		// Initialize bidding parameters
		this.opponentCostEstimate = 0;
		this.marginFactor = 3.0;
		this.opponentBidsHistory = new ArrayList<>();
		this.vehicleTasks = new HashMap<>();
		this.pendingTasks = new HashMap<>();
		this.consecutiveWins = 0;

		// Initialize task storage for each vehicle
		for (Vehicle v : vehicles) {
			vehicleTasks.put(v, new ArrayList<>());
			pendingTasks.put(v, new ArrayList<>());
		}
	}

	@Override
	public Long askPrice(Task task) {
		if (vehicles.get(0).capacity() < task.weight) {
			return null;
		}

		// Calculate true marginal cost considering all vehicles
		double marginalCost = Double.MAX_VALUE;
		for (Vehicle v : vehicles) {
			double vehicleCost = calculateMarginalCost(v, task);
			marginalCost = Math.min(marginalCost, vehicleCost);
		}

		// Predict opponent's bid based on history and task characteristics
		double opponentPrediction = predictOpponentBid(task);

		// Compute dynamic profit margin based on task value and competition
		double bid = computeDynamicBid(task.reward, marginalCost, opponentPrediction);

		return Math.round(bid);
	}

	private double calculateMarginalCost(Vehicle v, Task task) {
		// Get vehicle's current route
		List<Task> currentTasks = new ArrayList<>(vehicleTasks.get(v));
		currentTasks.add(task);

		// Calculate cost before adding task
		double costBefore = calculateRouteCost(v, vehicleTasks.get(v));
		// Calculate cost after adding task
		double costAfter = calculateRouteCost(v, currentTasks);

		return costAfter - costBefore;
	}

	private double calculateRouteCost(Vehicle v, List<Task> tasks) {
		Topology.City currentCity = v.getCurrentCity();
		double cost = 0;

		for (Task t : tasks) {
			// Add pickup cost
			cost += currentCity.distanceTo(t.pickupCity) * v.costPerKm();
			// Add delivery cost
			cost += t.pickupCity.distanceTo(t.deliveryCity) * v.costPerKm();
			currentCity = t.deliveryCity;
		}

		return cost;
	}

	private double predictOpponentBid(Task task) {
		if (opponentBidsHistory.isEmpty()) {
			return opponentCostEstimate;
		}

		// Weighted average of recent bids with more weight on recent ones
		double weight = 1.0;
		double totalWeight = 0.0;
		double weightedSum = 0.0;

		for (int i = opponentBidsHistory.size() - 1; i >= 0; i--) {
			weightedSum += opponentBidsHistory.get(i) * weight;
			totalWeight += weight;
			weight *= 0.9; // Exponential decay for older bids
		}

		// Add a task-specific factor: reward per unit of delivery distance
		double taskFactor = task.reward / (task.pickupCity.distanceTo(task.deliveryCity) + 1);

		return (weightedSum / totalWeight) + (taskFactor * 0.1);
	}

	private double computeDynamicBid(double reward, double marginalCost, double opponentPrediction) {
		// Base profit margin starts at 15% and adjusts based on task metrics
		double baseMargin = 0.15;

		// Adjust margin based on reward relative to marginal cost
		double rewardFactor = Math.log(1 + (reward / marginalCost));
		double margin = baseMargin + (0.05 * rewardFactor);

		// Compute initial bid
		double bid = marginalCost * (1 + margin);

		// Adjust based on opponent prediction
		if (opponentPrediction > 0) {
			double targetUndercut = 50 * random.nextDouble();
			bid = Math.min(bid, opponentPrediction - targetUndercut);
		}

		// Ensure we never bid below marginal cost
		return Math.max(marginalCost, bid);
	}

	@Override
	public void auctionResult(Task previous, int winner, Long[] bids) {
		if (bids.length > 1) {
			if (winner == agent.id()) {
				// Our bid won
				Vehicle winningVehicle = selectVehicleForTask(previous);
				pendingTasks.get(winningVehicle).add(previous);
				vehicleTasks.get(winningVehicle).add(previous);
				consecutiveWins++;

				// Adjust profit margin upward
				marginFactor += 0.1;
			} else {
				// Our bid lost
				consecutiveWins = 0;

				// Adjust profit margin downward
				marginFactor = Math.max(2.5, marginFactor - 0.05);
			}

			// Record opponent's bid
			long opponentBid = bids[1 - agent.id()];
			opponentBidsHistory.add(opponentBid);
			if (opponentBidsHistory.size() > BID_HISTORY_SIZE) {
				opponentBidsHistory.remove(0);
			}
		}
	}

	private Vehicle selectVehicleForTask(Task task) {
		Vehicle bestVehicle = null;
		double bestCost = Double.MAX_VALUE;

		for (Vehicle v : vehicles) {
			double marginalCost = calculateMarginalCost(v, task);
			if (marginalCost < bestCost) {
				bestCost = marginalCost;
				bestVehicle = v;
			}
		}

		return bestVehicle;
	}

	@Override
	public List<Plan> plan(List<Vehicle> vehicles, TaskSet tasks) {
		List<Plan> plans = new ArrayList<>();

		for (Vehicle v : vehicles) {
			// Get pending tasks for this vehicle
			List<Task> vehicleTaskList = pendingTasks.get(v);

			// Create optimal plan
			Plan plan = createOptimizedPlan(v, vehicleTaskList);
			plans.add(plan);

			// Clear processed tasks
			pendingTasks.get(v).clear();
		}

		return plans;
	}

	private Plan createOptimizedPlan(Vehicle v, List<Task> tasks) {
		Plan plan = new Plan(v.getCurrentCity(), new Action[0]);
		Topology.City currentCity = v.getCurrentCity();

		// Order tasks by distance from the vehicle's start city to pickup plus delivery distance
		List<Task> remainingTasks = new ArrayList<>(tasks);
		remainingTasks.sort(Comparator.comparingDouble(
				t -> v.getCurrentCity().distanceTo(t.pickupCity) + t.pickupCity.distanceTo(t.deliveryCity)));

		for (Task t : remainingTasks) {
			// Move to pickup
			for (Topology.City step : currentCity.pathTo(t.pickupCity)) {
				plan.appendMove(step);
			}
			plan.appendPickup(t);

			// Move to delivery
			for (Topology.City step : t.pickupCity.pathTo(t.deliveryCity)) {
				plan.appendMove(step);
			}
			plan.appendDelivery(t);

			currentCity = t.deliveryCity;
		}

		return plan;
	}
}
