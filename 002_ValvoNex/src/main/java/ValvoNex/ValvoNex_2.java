package ValvoNex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import logist.LogistSettings;
import logist.agent.Agent;
import logist.behavior.AuctionBehavior;
import logist.config.Parsers;
import logist.plan.Plan;
import logist.simulation.Vehicle;
import logist.task.Task;
import logist.task.TaskDistribution;
import logist.task.TaskSet;
import logist.topology.Topology;
import logist.topology.Topology.City;

/**
 * Auction agent that also keeps a model of the opponent's plan and prices each task against the
 * cost it would add to both fleets.
 */
public class ValvoNex_2 implements AuctionBehavior {

	/* Environment */
	private Topology topology;
	private TaskDistribution distribution;
	private Agent agent;
	double[][] bidAboutPosition;
	private List<City> allCities;

	/* Own attributes */
	private int num_vehicles;
	private double biggest_capacity;
	double[][] probabilityGoodTask;

	private PDPlan ownPlan;
	private double ownCost; // Latest estimated cost (kept up to date)
	private double ownNewCost; // Estimated cost if given task would be added
	private List<MyVehicle> ownVehicles;
	private List<City> ownVehicleCities;

	/* Model of opponent */
	private PDPlan opponentPlan;
	private double opponentCost;
	private double opponentNewCost;
	private List<MyVehicle> opponentVehicles;
	double opponentRatio = 0.8;
	double myMarginBidRatio = 0.9;
	int accumulation_rounds = 5;
	double estimate_bid_ratio = 1;

	static final double oppRatioUpper = 0.9;
	static final double oppRatioLower = 0.8;

	static final double myRatioUpper = 0.95;
	static final double myRatioLower = 0.75;
	
	private double bidOppMin = Double.MAX_VALUE;

	private double bidAboutPositionMin = 0.9;
	private double bidAboutPositionMax = 1.1;

	/* Planning parameters */
	private long allowedTime = 40000;
	private int tasksWon, tasksLost;
	private int round = 0;


	@Override
	public void setup(Topology topology, TaskDistribution distribution, Agent agent) {
		this.topology = topology;
		this.distribution = distribution;
		this.agent = agent;

		LogistSettings ls = null;
		try {
			ls = Parsers.parseSettings("config" + File.separator + "settings_auction.xml");
		} catch (Exception exc) {
			System.out.println("There was a problem loading the configuration file.");
		}

		// time allowed for planning
		if (ls != null) {
			// If the settings file cannot be read, planning keeps the 40000 ms default.
			allowedTime = ls.get(LogistSettings.TimeoutKey.PLAN);
		}


		List<Vehicle> vehicles = agent.vehicles();
		this.num_vehicles = vehicles.size();

		ownVehicles = new ArrayList<MyVehicle>(this.num_vehicles);
		allCities = topology.cities();

		ownVehicleCities = new ArrayList<City>();
		this.biggest_capacity = 0;

		for (Vehicle vehicle : vehicles) {
			MyVehicle myVehicle = new MyVehicle(vehicle);
			this.ownVehicles.add(myVehicle);
			this.ownVehicleCities.add(vehicle.homeCity());
			this.biggest_capacity = Math.max(this.biggest_capacity, vehicle.capacity());
		}
		ownPlan = new PDPlan(ownVehicles);

		// Choose random vehicle homes for opponent: should not start at home city
		// of any of own vehicles
		this.opponentVehicles = new ArrayList<MyVehicle>(this.num_vehicles);
		
		// Needs at least one city that is no own home city, or the retry loop below does not end.
		for (Vehicle vehicle : vehicles) {
			// Choose a random city to start
			Random random = new Random();
			City randomCity;
			do {
				int randomNum = random.nextInt(allCities.size());
				randomCity = allCities.get(randomNum);
			} while (ownVehicleCities.contains(randomCity)); // try again if we start in the same city as own vehicle

			// The opponent's fleet is modelled with the same capacities and costs per km as ours,
			// at random homes.
			MyVehicle oppVehicle = new MyVehicle(null, randomCity, vehicle.capacity(), vehicle.costPerKm());
			opponentVehicles.add(oppVehicle);
		}
		opponentPlan = new PDPlan(opponentVehicles);
		
		initProbabilityGoodTask();
		for(double[] tmp : probabilityGoodTask)
			System.out.println(Arrays.toString(tmp));

	}

	@Override
	public void auctionResult(Task previous, int winner, Long[] bids) {
		long startTime = System.currentTimeMillis();
		round++;

		double myBid = bids[agent.id()];
		// Assumes exactly two agents with ids 0 and 1.
		double oppBid = bids[1 - agent.id()];
		// ownNewCost and opponentNewCost were set by askPrice for this same task, so these are its
		// marginal costs.
		double ownMarginalCost = ownNewCost - ownCost;
		double opponentMarginalCost = opponentNewCost - opponentCost;

		System.out.println("[TRIAL] Our Bid vs. Opponent:  " + myBid + " vs. " + oppBid);
		System.out.println("[TRIAL] Our Costs vs. Opponent:  " + ownMarginalCost + " vs. " + opponentMarginalCost);

		// Skipped when the opponent's marginal cost is zero, so the ratio is never divided by
		// zero.
		if (opponentMarginalCost != 0) {
			double new_bid_ratio = oppBid / opponentMarginalCost;
			// Moving average weighting the newest ratio at 0.3, e.g. estimate 1.0 and new ratio
			// 2.0 give 1.3.
			estimate_bid_ratio = 0.3 * new_bid_ratio + 0.7 * estimate_bid_ratio;
			System.out.println("[TRIAL] new estimate bid ratio " + estimate_bid_ratio);
		}
		// Update task counts
		if (winner == agent.id()) {
			tasksWon++;
			ownCost = ownNewCost; // Record new cost
			ownPlan.updatePlan();
			// Replans with the winning task, allowing the planning timeout minus 100 ms from this
			// call's start.
			ownPlan.SLSAlgorithm(100, allowedTime - 100, startTime);

		} else {
			tasksLost++;
			opponentCost = opponentNewCost;
			opponentPlan.updatePlan();
			opponentPlan.SLSAlgorithm(100, allowedTime - 100, startTime);
		}
		
		// Only positive opponent bids count toward the smallest opponent bid seen.
		if(oppBid < bidOppMin && oppBid > 0) bidOppMin = oppBid;

		// Update parameters for bidding strategy based on outcome of this auction
		double increment = 0.03;
		// Ratios move by 0.03 and stay clamped, e.g. 0.93 plus one win gives 0.95, the upper
		// bound.
		if (winner == agent.id()) {
			myMarginBidRatio = Math.min(myRatioUpper, myMarginBidRatio + increment);
			opponentRatio = Math.min(oppRatioUpper, opponentRatio + increment);
		} else {
			opponentCost = opponentNewCost;
			opponentPlan.updatePlan();
			myMarginBidRatio = Math.max(myRatioLower, myMarginBidRatio - increment);
			opponentRatio = Math.max(oppRatioLower, opponentRatio - increment);
		}

		// After the first auction, the opponent's first vehicle home is guessed as the free city
		// whose cost to reach the pickup and then deliver is closest to the opponent's bid.
		if (round == 1) {
			City predictCity = null;
			double costDiff = Double.MAX_VALUE;
			for(City city : allCities){
				if(!ownVehicleCities.contains(city)){
					double diff = Math.abs((city.distanceTo(previous.pickupCity)
							+ previous.pickupCity.distanceTo(previous.deliveryCity)) *
							opponentVehicles.get(0).getCostPerKm() - oppBid);
					if(diff < costDiff) {
						costDiff = diff;
						predictCity = city;
					}
				}
			}
			opponentVehicles.get(0).setInitCity(predictCity);
			System.out.println("City: " + predictCity);
		}
	}

	@Override
	public Long askPrice(Task task) {

		// A null price means no bid, because no vehicle could carry the task.
		if (ownPlan.getBiggestVehicle().getCapacity() < task.weight) return null; // Task cannot be fulfilled

		// Both new costs are kept so auctionResult can compute marginal costs for this task.
		ownNewCost = ownPlan.solveWithNewTask(task).cost();
		opponentNewCost = opponentPlan.solveWithNewTask(task).cost();
		double ownMarginalCost = ownNewCost - ownCost;
		double opponentMarginalCost = opponentNewCost - opponentCost;

		double proposedBid;
		int current_round = tasksLost + tasksWon;

		// Threshold for accumulating rounds: put task away in own plan if very good
		if (current_round < accumulation_rounds) {

			// bid according to how good the task is
			double max_discount = 0.6;
			// Pairs whose routes pass well-connected cities score near 1 and get the bigger
			// discount.
			double valueTask = probabilityGoodTask[task.pickupCity.id][task.deliveryCity.id]; // between 0 and 1

			// adjust max_discount according to value of the task. This normalization needs to be tuned
			double normalizedDiscount = 0.5 + 0.5*(1-valueTask);
			double effectiveDiscount = max_discount * normalizedDiscount;
			System.out.println("[TRAIL] marginal cost " + ownMarginalCost + " disocunt " + max_discount + " normalized value task " + normalizedDiscount);
			proposedBid = ownMarginalCost * effectiveDiscount;

			// TODO implement scaling based on position current plan
			if (proposedBid <= 0) {
				System.out.println("[TRIAL] proposed bid too low, previous value: " + proposedBid);
				proposedBid = opponentMarginalCost*0.5;
			}

		} else {
			/* Bid relative to how much we think the opponent will bid */
			
			double opponentAdjustedCosts = opponentMarginalCost * estimate_bid_ratio;
			// E.g. opponent marginal 1000, bid ratio 1.2 and opponentRatio 0.8 give 960.
			proposedBid = opponentAdjustedCosts * opponentRatio;

			// Ensure that we bid above einen kritischen Wert, don't win too much
			if (proposedBid < myMarginBidRatio * ownMarginalCost) {
				System.out.println("[TRIAL] less than own marginal, previous bid: " + proposedBid);
				proposedBid = myMarginBidRatio * ownMarginalCost;
			}
			
			//use the minimum bid of opponent
			if(proposedBid < bidOppMin) {
				System.out.println("[TRIAL] own marginal is zero, previous bid " + proposedBid);
				proposedBid = bidOppMin;
			}

		}
		System.out.println("[TRIAL] proposedBid " + proposedBid);
		// Rounded down to whole units.
		return (long) Math.floor(proposedBid);
	}

	@Override
	public List<Plan> plan(List<Vehicle> vehicles, TaskSet tasks) {
		long startTime = System.currentTimeMillis();
		System.out.println("Agent " + agent.id() + " has tasks " + tasks);
		System.out.println(tasks.size());
		
		PDPlan pdplan = new PDPlan(ownVehicles);
		pdplan.solveWithTaskSet(tasks);
		
		List<Plan> plans = new ArrayList<Plan>();
		CentralizedPlan selectedPlan;
		// Extra search runs only when building from the task set took more than 100 ms, and the
		// cheaper of the two plans is kept.
		if(System.currentTimeMillis() - startTime > 100){
			System.out.println("time left:" + (System.currentTimeMillis() - startTime));
			PDP pdpAlg = new PDP(ownVehicles, tasks);
			pdpAlg.SLSAlgorithmWithInitPlan(allowedTime, pdplan.getBestPlan(), startTime);
			selectedPlan = pdplan.getBestPlan().cost() < pdpAlg.getBestPlan().cost()? pdplan.getBestPlan():pdpAlg.getBestPlan();
		}else{
			selectedPlan = pdplan.getBestPlan();
		}
		System.out.println(ownPlan.getBestPlan().cost() + "VS" + selectedPlan.cost());
		selectedPlan.printPlan();
		for (MyVehicle vehicle : ownVehicles) {
			plans.add(makePlan(vehicle, selectedPlan.getVehicleActions().get(vehicle)));
		}
		// Logist expects one plan per vehicle, so any vehicle without a plan here gets an empty
		// one.
		while (plans.size() < vehicles.size()) {
			plans.add(Plan.EMPTY);
		}
		return plans;
	}

	/**
	 * Actions are replayed in order, moving along the shortest path before each pickup or
	 * delivery.
	 */
	private Plan makePlan(MyVehicle vehicle, LinkedList<Action> linkedList) {
		Topology.City currentCity = vehicle.getInitCity();
		Plan plan = new Plan(currentCity, new logist.plan.Action[0]);

		for (Action action : linkedList) {

			if (action.type == Action.Type.PICKUP) {
				Topology.City nextCity = action.currentTask.pickupCity;

				for (Topology.City city : currentCity.pathTo(nextCity)) {
					plan.appendMove(city);
				}
				currentCity = nextCity;
				plan.appendPickup(action.currentTask);
			} else {
				Topology.City nextCity = action.currentTask.deliveryCity;

				for (Topology.City city : currentCity.pathTo(nextCity)) {
					plan.appendMove(city);
				}
				currentCity = nextCity;
				plan.appendDelivery(action.currentTask);
			}
		}
		return plan;
	}

	private void initBidAboutPosition() {
		int max = 0;
		int min = Integer.MAX_VALUE;
		int[][] cityEdge = new int[topology.size()][topology.size()];
		for(City c1 : topology.cities()) {
			for(City c2 : topology.cities()) {
				cityEdge[c1.id][c2.id] = c1.neighbors().size() * c2.neighbors().size(); 
				if(cityEdge[c1.id][c2.id] > max) max = cityEdge[c1.id][c2.id];
				if(cityEdge[c1.id][c2.id] < min) min = cityEdge[c1.id][c2.id];
			}
		}
		double ratio = (bidAboutPositionMax - bidAboutPositionMin) / (max - min);
		
		for(City c1 : topology.cities()) {
			for(City c2 : topology.cities()) {
				bidAboutPosition[c1.id][c2.id] = (cityEdge[c1.id][c2.id] - min) * ratio + bidAboutPositionMin;
				System.out.println(bidAboutPosition[c1.id][c2.id]);
			}
		}
		
		
	}
	
	// Makes plan for each individual vehicle
	private Plan makePlan(MyVehicle vehicle, LinkedList<Action> linkedList, TaskSet tasks) {
		Topology.City currentCity = vehicle.getInitCity();
		Plan plan = new Plan(currentCity, new logist.plan.Action[0]);

		// Create a mapping of task ID to task object
		HashMap<Integer, Task> taskMap = new HashMap<>();
		for (Task task : tasks) {
			taskMap.put(task.id, task);  // Map each task by its ID
		}

		for (Action action : linkedList) {
			System.out.println(action.currentTask.id);
			if (action.type == Action.Type.PICKUP) {
				Topology.City nextCity = action.currentTask.pickupCity;

				// Append path for pickup
				for (Topology.City city : currentCity.pathTo(nextCity)) {
					plan.appendMove(city);
				}
				currentCity = nextCity;

				// Find the actual task in the taskSet using taskID
				Task selectedTask = taskMap.get(action.currentTask.id);
				plan.appendPickup(selectedTask);

			} else {
				Topology.City nextCity = action.currentTask.deliveryCity;

				// Append path for delivery
				for (Topology.City city : currentCity.pathTo(nextCity)) {
					plan.appendMove(city);
				}
				currentCity = nextCity;

				// Find the actual task in the taskSet using taskID
				Task selectedTask = taskMap.get(action.currentTask.id);
				plan.appendDelivery(selectedTask);
			}
		}

		return plan;
	}
	/**
	 * Scores each pickup and delivery pair in 0..1: each city collects the probability of every
	 * route through it, and a pair sums those values along its path.
	 */
	private void initProbabilityGoodTask(){
		probabilityGoodTask = new double[topology.size()][topology.size()];

		// sum up probabilities
		double[] connectivity = new double[topology.size()];
		for (City city1 : topology.cities()) {
			for (City city2 : topology.cities()) {
				double prob = distribution.probability(city1, city2);  // TODO possibly extract to get a measure of the value of a task

				for (City interCity : city1.pathTo(city2)) {
					connectivity[interCity.id] += prob;
				}
			}
		}

		// roughly estimate a probability of quality of a task based on how many good destinations can be reached...
		double max = 0.0;
		double min = Double.MAX_VALUE;
		for (City city1 : topology.cities()) {
			for (City city2 : topology.cities()) {

				// sum up connectivity of intermediate cities
				double cumSum = 0.0;
				for (City interCity : city1.pathTo(city2)) {
					cumSum += connectivity[interCity.id];
				}
				probabilityGoodTask[city1.id][city2.id] = cumSum;
				if (max < cumSum) max = cumSum;
				if (min > cumSum) min = cumSum;
			}
		}
		// normalize
		for (City city1 : topology.cities()) {
			for (City city2 : topology.cities()) {
				// Min-max scaling, so the lowest-scoring pair gets 0 and the highest gets 1.
				probabilityGoodTask[city1.id][city2.id] = (probabilityGoodTask[city1.id][city2.id]-min)/(max-min);
			}
		}
	}
}
