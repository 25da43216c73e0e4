/*
 * Bids in a task auction and builds the final vehicle plans, using CentralizedPlan's stochastic
 * local search to estimate costs. setup reads the time limits and precomputes two scores from the
 * task distribution: one per city and one per ordered city pair, each with its maximum and median.
 * For each offered task, askPrice plans the won tasks plus the offered one and keeps the cheapest
 * of several runs as auctionCandidate. It passes that cost minus the last accepted candidate's
 * cost to getBid. auctionResult must follow askPrice for the same task: on a win it records the
 * task and promotes auctionCandidate to previousCandidate. plan searches again at the end and
 * reuses previousCandidate's plans when they are cheaper.
 */
package template;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

@SuppressWarnings("unused")
public class AuctionTemplate implements AuctionBehavior {
	private Topology topology;
	private TaskDistribution distribution;
	private Agent agent;
	private Random random;
	private List<Vehicle> vehicles;
	/**
	 * Time limits in milliseconds from the settings file; the plan and bid limits are stored 200
	 * ms below the configured values.
	 */
	private long timeout_setup;
	private long timeout_plan;
	private long timeout_bid;

	/**
	 * Cheapest candidate found while bidding for the last won task; its cost is the baseline for
	 * marginal costs, and plan reuses it when it is cheaper.
	 */
	private Candidate previousCandidate;
	private int previousIterationNumber;
	/**
	 * Best candidate of the latest askPrice call, covering the won tasks plus the offered one; it
	 * only matters if that auction is won.
	 */
	private Candidate auctionCandidate;
	/**
	 * Tasks won so far, in auction order; each askPrice plans these plus the offered task.
	 */
	private ArrayList<Task> wonTasks = new ArrayList<Task>();

	/**
	 * Starts at 1 and grows by one per auctionResult, so during the k-th auction it equals k.
	 */
	private double rounds = 1;
	private double p_planning;
	private double p_bidding;

	//1. Score of delivery cities
	private HashMap<City, Double> deliveryScoresHashmap;
	/**
	 * Largest and median per-city delivery score, filled by setupScoreDelivery.
	 */
	private double maxDeliveryScore;
	private double medianDeliveryScore;

	//2. Score of path between two cities
	private HashMap<Pair<City, City>, Double> pathScoresHashmap;
	/**
	 * Largest and median score over all ordered city pairs, filled by setupScorePath.
	 */
	private double maxPathScore;
	private double medianPathScore;

	/**
	 * Largest bids array length seen in auctionResult, taken as the number of bidders; it is 0
	 * until the first result.
	 */
	private double nb_bidders;

	/**
	 * Sums, over each neighbour of city, the probability of a task from that neighbour to every
	 * city, measuring how many tasks appear right next to city.
	 */
	private double getNeighborDeliveryScore(City city, Topology topology, TaskDistribution distribution) {
		double scoreNeighbor = 0;
		for (City neighbor : city.neighbors()) {
			for (City deliveryCity : topology.cities()) {
				scoreNeighbor += distribution.probability(neighbor, deliveryCity);
			}
		}
		return scoreNeighbor;
	}

	/**
	 * For each city, adds getNeighborDeliveryScore of each of its neighbours, so cities with busy
	 * two-hop surroundings score higher; it also tracks the maximum and takes the median.
	 */
	private void setupScoreDelivery(Topology topology, TaskDistribution distribution) {
		deliveryScoresHashmap = new HashMap<City, Double>();
		maxDeliveryScore = 0;
		for (City city : topology.cities()) {
			double deliveryScore = 0.0;
			for(City neighbor : city.neighbors()) {
				deliveryScore += getNeighborDeliveryScore(neighbor, topology, distribution);
			}
			if(deliveryScore > maxDeliveryScore) {
				maxDeliveryScore = deliveryScore;
			}
			deliveryScoresHashmap.put(city, deliveryScore);
		}
		// computeMedian sorts the copied list in place, leaving the map untouched.
		medianDeliveryScore = computeMedian(new ArrayList<Double>(deliveryScoresHashmap.values()));
	}

	private double getDeliveryScoreNormalized(City city) {
		// Scales to [0, 1] relative to the best city; city must be in the map and maxDeliveryScore
		// nonzero.
		return deliveryScoresHashmap.get(city) / maxDeliveryScore;
	}

	/**
	 * Sums the distribution probability for every ordered pair (earlier, later) of cities on the
	 * shortest route from city1 to city2, start included; for a route A, B, C that is p(A,B) +
	 * p(A,C) + p(B,C).
	 */
	private double getPathScore(City city1, City city2) {
		Pair<City, City> key = new Pair<>(city1, city2);
		// Returns the cached value once setupScorePath has stored it.
		if(pathScoresHashmap.containsKey(key)) {
			return pathScoresHashmap.get(key);
		}
		double scorePath = 0.0;
		List<City> pathCity = city1.pathTo(city2);
		// pathTo leaves out the start city, so it is prepended to count pairs that begin at city1.
		pathCity.add(0, city1);
		for (int i = 0; i < pathCity.size(); i++) {
			City startCity = pathCity.get(i);
			for (int j = i + 1; j < pathCity.size(); j++) {
				City endCity = pathCity.get(j);
				scorePath += distribution.probability(startCity, endCity);
			}
		}

		return scorePath;
	}

	/**
	 * Fills the cache for all ordered city pairs, including each city with itself, and records the
	 * maximum and median over them.
	 */
	private void setupScorePath(Topology topology, TaskDistribution distribution) {
		pathScoresHashmap = new HashMap<Pair<City, City>, Double>();
		maxPathScore = 0;
		for (City city1 : topology.cities()) {
			for (City city2 : topology.cities()) {
				Pair<City, City> key = new Pair<City, City>(city1, city2);
				double scorePath = getPathScore(city1, city2);
				if (scorePath > maxPathScore){
					maxPathScore = scorePath;
				}
				pathScoresHashmap.put(key, scorePath);
			}
		}
		medianPathScore = computeMedian(new ArrayList<Double>(pathScoresHashmap.values()));


	}

	private double getPathScoreNormalized(City city1, City city2) {
		return pathScoresHashmap.get(new Pair<City, City>(city1, city2)) / maxPathScore;
	}

	/**
	 * Sorts the list in place and returns the middle value, or the mean of the two middle ones for
	 * an even count: [1, 3, 5, 7] gives (3 + 5) / 2 = 4. An empty list throws because index 0 is
	 * read.
	 */
	private double computeMedian(ArrayList<Double> values) {
		// Sort the data
		Collections.sort(values);
		int nb_values = values.size();
		double median;
		if (nb_values % 2 == 0)
			median = (values.get(nb_values / 2) + values.get(nb_values / 2 - 1)) / 2.0;
		else
			median = values.get(nb_values / 2);
		return median;
	}

	/**
	 * Bounds x to [minX, maxX]; a value equal to a bound returns that bound.
	 */
	private double clip(double x, double minX, double maxX) {
		if (x>=maxX) { return maxX; }
		if (x<=minX) { return minX; }
		return x;
	}

	/**
	 * Scales the marginal cost by a factor chosen by comparing the task's raw path and delivery
	 * scores with their medians, so attractive tasks are bid near or below cost and unattractive
	 * ones above it.
	 */
	private double getBid(Task task, double marginalCost) {
		int NUMBER_PACKAGE_PER_AGENTS_ESTIMATE = 3;
		
		double scorePath = pathScoresHashmap.get(new Pair<City, City>(task.pickupCity, task.deliveryCity));
		double deliveryScore = deliveryScoresHashmap.get(task.deliveryCity);

		// Fraction of the expected auction already played, assuming 3 tasks per bidder: in round 4
		// with 2 bidders it is 4 / 6 ≈ 0.67. It stays 0 until more than one bidder has been seen.
		double roundImpactPercentage = (nb_bidders > 1) ? clip(rounds / (nb_bidders * NUMBER_PACKAGE_PER_AGENTS_ESTIMATE) , 0, 1) : 0;
		double final_factor;
		double factor;
		double obj;
		// Both scores at or above median: the factor rises from 0.9 toward 1 as rounds pass, e.g.
		// 0.9 + 0.1 * 0.67 ≈ 0.967.
		if(scorePath >= medianPathScore && deliveryScore >= medianDeliveryScore){
			factor = 0.9;
			obj = (1 - factor)*roundImpactPercentage;
			final_factor = marginalCost <= 0 ? 1 : factor+obj;
			// We want to make some profits on the paths we are interested in
			if(marginalCost <= 0) {
				// If the route of a won task, both ends included, passes both this task's pickup
				// and delivery city, the factor drops to 0.9, so a negative marginal cost becomes
				// less negative.
				for (Task wonTask : wonTasks) {
					City startCity = wonTask.pickupCity;
					City endCity = wonTask.deliveryCity;
					List<City> pathCity = startCity.pathTo(endCity);
					pathCity.add(0, startCity);
					pathCity.add(endCity);

					if (pathCity.contains(task.pickupCity) && pathCity.contains(task.deliveryCity)) {
						System.out.println("Make some profits on the interesting paths, bidding: " + marginalCost * 0.9 + " instead of " + marginalCost);
						final_factor = 0.9;
						break;
					}
				}
			}
		}
		else if(scorePath >= medianPathScore || deliveryScore >= medianDeliveryScore){
			// Only one score at or above median: the factor goes from 0.95 toward 1, and a
			// non-positive marginal cost gives a bid of 0.
			factor = 0.95;
			obj = (1 - factor)*roundImpactPercentage;
			final_factor = marginalCost <= 0 ? 0 : factor+obj;
		}
		else{
			// Both below median: a positive marginal cost is raised by 13%, e.g. 1000 becomes
			// 1130, and a non-positive one is multiplied by 0.87.
			factor = marginalCost > 0 ? 0.13 : -0.13;
			obj = 0;
			final_factor = 1+factor;
		}

		double bid = marginalCost*final_factor;
		System.out.println("Bid calculated: " + bid + " (final_factor: " + final_factor + ", obj: " + obj + ")");
		return bid;
	}

	@Override
	public void setup(Topology topology, TaskDistribution distribution, Agent agent) {
		Long time_start = System.currentTimeMillis();
		this.topology = topology;
		this.distribution = distribution;
		this.agent = agent;
		this.vehicles = agent.vehicles();
		this.random = new Random();
		LogistSettings ls = null;
		// Loading of the setting file. NOrmally here we don't need to modify anything,
		// values should be read from the file
		try {
			// The path is relative to the working directory.
			ls = Parsers.parseSettings("config" + File.separator + "settings_auction.xml");
		} catch (Exception exc) {
			System.out.println("There was a problem loading the configuration file.");
		}

		// the setup method cannot last more than timeout_setup milliseconds
		this.timeout_setup = ls.get(LogistSettings.TimeoutKey.SETUP);
		// the plan method cannot last more than timeout_plan milliseconds
		this.timeout_plan = ls.get(LogistSettings.TimeoutKey.PLAN) - 200;
		// the bid method cannot last more than timeout_bid milliseconds
		this.timeout_bid = ls.get(LogistSettings.TimeoutKey.BID) - 200;

		System.out.println("Timeout setup: " + timeout_setup);
		System.out.println("Timeout plan: " + timeout_plan);
		System.out.println("Timeout bid: " + timeout_bid);

		previousCandidate = null;
		auctionCandidate = null;
		// Chance per local search step of keeping the current candidate; bidding searches use the
		// higher value.
		this.p_planning = 0.10;
		this.p_bidding = 0.35;
		this.nb_bidders = 0;

		setupScoreDelivery(topology, distribution);
		setupScorePath(topology, distribution);
		Long time_end = System.currentTimeMillis();
		System.out.println("Max path: " + maxPathScore + " median path: " + medianPathScore);
		System.out.println("Median delivery score: " + maxDeliveryScore + " median delivery score: " + medianDeliveryScore);
		System.out.println("Setup in: " + (time_end - time_start) + " milliseconds");
	}

	@Override
	public void auctionResult(Task previous, int winner, Long[] bids) {
		rounds++;
		// nb_bidders keeps the largest bids array length seen.
		if (bids.length > nb_bidders) { nb_bidders = bids.length; }
		if (winner == agent.id()) {
			wonTasks.add(previous);
			// auctionCandidate was computed for exactly this task in the preceding askPrice, so it
			// now covers all won tasks and becomes the new baseline.
			previousCandidate = auctionCandidate;
		}
	}

	@Override
	public Long askPrice(Task task) {
		double previous_cost = 0.0;
		if (previousCandidate != null) {
			previous_cost = previousCandidate.cost;
		}

		ArrayList<Task> tasksToPlan = new ArrayList<>(wonTasks);
		tasksToPlan.add(task);

		int nb_retry = 4;
		// Splits the bid time over 4 independent searches, e.g. 29800 ms gives 7450 ms each; if a
		// share would be 100 ms or less, one search gets the whole budget.
		long retry_milliseconds = (long) Math.floor(timeout_bid/nb_retry);
		if (retry_milliseconds <= 100) {
			retry_milliseconds = timeout_bid;
			nb_retry = 1;
		}
		double lowest_cost = Double.POSITIVE_INFINITY;
		Candidate lowest_auctionCandidate = null;
		System.out.println("Running " + nb_retry + " times with " + retry_milliseconds + " each.");
		for (int i = 0; i < nb_retry; i++) {
			Pair<List<Plan>, Candidate> plan_cost = CentralizedPlan.plan(vehicles, tasksToPlan, random, retry_milliseconds, this.p_bidding);
			double plan_cost_value = plan_cost.y.cost;
			if (plan_cost_value < lowest_cost) {
				lowest_cost = plan_cost_value;
				lowest_auctionCandidate = plan_cost.y;
			}
			auctionCandidate = plan_cost.y;
			System.out.println("[Bidding] Computed plan: " + plan_cost_value);
		}
		// The cheapest run is kept so that a win promotes it in auctionResult.
		auctionCandidate = lowest_auctionCandidate;
		System.out.println("Final plan cost: " + auctionCandidate.cost);

		double transportation_cost = auctionCandidate.cost;
		double marginal_cost = transportation_cost - previous_cost;

		// Rounded to the nearest whole unit for the auction.
		Long bid = Math.round(getBid(task, marginal_cost));
		System.out.println("[Negative] Bid: " + bid);
		return bid;
	}

	@Override
	public List<Plan> plan(List<Vehicle> vehicles, TaskSet tasks) {
		ArrayList<Task> tasksList = new ArrayList<>(tasks);
		// Split the available planning time over several retries
		int nb_retry = 2;
		// Same split as in askPrice, but into 2 runs.
		long retry_milliseconds = (long) Math.floor(timeout_plan/nb_retry);
		if (retry_milliseconds <= 100) {
			retry_milliseconds = timeout_plan;
			nb_retry = 1;
		}
		double lowest_cost = Double.POSITIVE_INFINITY;
		Candidate lowest_candidate = null;
		List<Plan> lowest_plan = null;
		System.out.println("[Planning] Running " + nb_retry + " times with " + retry_milliseconds + " each.");
		for (int i = 0; i < nb_retry; i++) {
			Pair<List<Plan>, Candidate> plan_cost = CentralizedPlan.plan(vehicles, tasksList, random, retry_milliseconds, this.p_planning);
			List<Plan> plan = plan_cost.x;
			double plan_cost_value = plan_cost.y.cost;
			if (plan_cost_value < lowest_cost) {
				lowest_cost = plan_cost_value;
				lowest_candidate = plan_cost.y;
				lowest_plan = plan;
			}
			System.out.println("Computed plan: " + plan_cost_value);
		}
		System.out.println("Final plan cost: " + lowest_candidate.cost);
		Candidate candidate = lowest_candidate;
		List<Plan> plan = lowest_plan;
		// previousCandidate holds Task objects from the auctions, so the second PlanFromSolution
		// call maps them onto tasksList by matching fields.
		if (previousCandidate != null && (candidate.cost > previousCandidate.cost)) {
			List<Plan> planFromBefore = CentralizedPlan.PlanFromSolution(previousCandidate);
			if (planFromBefore != null) {
				System.out.println("Saved for :" + (candidate.cost - previousCandidate.cost));
				return CentralizedPlan.PlanFromSolution(previousCandidate, wonTasks, tasksList);
			}
		}
		return plan;
	}
}
