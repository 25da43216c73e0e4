/*
 * Bids in a two-agent pickup-and-delivery task auction and routes the won tasks. For each offered
 * task it re-solves its own routing with SLS to get a marginal cost, does the same for several
 * guessed opponent fleets, projects both costs into a bid window anchored on an estimated cost per
 * task (MCPT), and scales the blend by an adaptive factor. askPrice advances the shared index
 * proposed and appends one entry to the per-task lists; the matching auctionResult appends the
 * outcome, reweights the guessed fleets by how steady the opponent's bid-to-cost ratio is, and
 * retunes the window and factor.
 */
package TaltaVex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import logist.LogistSettings;
import logist.agent.Agent;
import logist.behavior.AuctionBehavior;
import logist.config.Parsers;
import logist.plan.Action;
import logist.plan.Plan;
import logist.simulation.Vehicle;
import logist.task.Task;
import logist.task.TaskDistribution;
import logist.task.TaskSet;
import logist.topology.Topology;
import logist.topology.Topology.City;

/**
 * Each askPrice must be followed by its auctionResult before the next askPrice, because each of
 * the pair reads list entries that the other one appended.
 */
public class TaltaVex_2 implements AuctionBehavior {

	private Topology topology;
	private TaskDistribution distribution;
	private Agent agent;
	private Random random;

	private MyVehicle biggestVehicle;
	private MyVehicle smallestVehicle;
	private long timeout_setup;
	private long timeout_plan;
	private long time_start;
	private long timeout_bid;

	/**
	 * Our vehicles wrapped as MyVehicle, in the order agent.vehicles() returns them; plan rebuilds
	 * it.
	 */
	private List vehiclesList;
	private SLS sls;
	private Astar astar;
	
	/**
	 * Built by adding capacity / Nv for each vehicle with integer division, so each term is
	 * truncated first: capacities 30 and 45 with Nv = 2 give 15 + 22 = 37.
	 */
	private int meanCapa; 

	private int nA = 2; // number of agents
	private int Nv; // number of vehicle 
	private int id; 
	/**
	 * Index of the task currently under auction. It starts at -1, so the first accepted askPrice
	 * makes it 0, and it only advances for tasks we bid on.
	 */
	private int proposed = -1;
	
	private int Nst = 36; // number of strategies considered in the algorithm
	private int Nconf = 3; // number of configurations set
	
	/**
	 * Total number of tasks assumed for the whole auction when estimating MCPT; generated tasks
	 * fill the gap up to it.
	 */
	private int expectedNumberOfTasks = 15;
	/**
	 * Number of generated padding tasks for the baselines in computeMarginalCost; the padding
	 * branch runs only while proposed + 1 does not exceed it.
	 */
	private int numberOfTasksToAdd = 0;
	private int carriedSize1 = 0;
	private int carriedSize2 = 0;

	/**
	 * Estimated cost per task, already scaled by ratioMeanCost; it sets the bottom of the bid
	 * window and the point that bidMax grows from.
	 */
	private double MCPT;
	private double bidMin;
	private double bidMax;
	private double bidInterval;
	/**
	 * Exponent used in projectOnBidInterval; a value above 1 keeps low marginal costs near bidMin
	 * and bends upward toward bidMax.
	 */
	private double power = 1.5;
	
	/**
	 * Marginal costs of us (M1) and of the opponent estimate (M2) after projection into the bid
	 * window, one entry per task.
	 */
	private ArrayList M1 = new ArrayList();
	private ArrayList M2 = new ArrayList();

	private ArrayList MC1Table = new ArrayList();
	private ArrayList MC2Table = new ArrayList();
	/**
	 * Twice the longest city-to-city distance times the costPerKm of our smallest-capacity
	 * vehicle; it is the top of the marginal-cost scale.
	 */
	private double MMC = 0;

	/**
	 * After auction k (for k up to 10) the lower ratio is 1 - 0.04k and the upper ratio is 0.05k,
	 * so the window widens from [MCPT, MCPT] to [0.6 MCPT, MCPT + 0.5 (MMC - MCPT)].
	 */
	private double ratioLowerBoundSlope = 0.04;
	private double ratioUpperBoundSlope = 0.05;
	private ArrayList ratioLowerBound = new ArrayList();
	private ArrayList ratioUpperBound = new ArrayList();

	/**
	 * Multiplier applied to the raw per-task SLS cost in computeMCPT.
	 */
	private double ratioMeanCost = 1.2;

	/**
	 * Weights of M1 and M2 in the bid; equal values make the bid their plain mean.
	 */
	private double a = 0.5;
	private double b = 0.5;
	/**
	 * Scale applied to the blended bid; it is retuned after each auction and kept within
	 * [minBidFactor, maxBidFactor].
	 */
	private double bidFactor = 0.9;
	private double minBidFactor = 0.5;
	private double maxBidFactor = 2;
	
	/**
	 * Running sums of winning bids for us and for the opponent. Each starts with a 0.0 entry, so
	 * entry k + 1 holds the total after auction k.
	 */
	private ArrayList totalReward1 = new ArrayList();
	private ArrayList totalReward2 = new ArrayList();
	private ArrayList bidFactorTable = new ArrayList();

	// table numeric of utility values
	private ArrayList mc1 = new ArrayList();
	/**
	 * One list per opponent configuration, with one marginal-cost entry per task.
	 */
	private ArrayList[] mc2 = new ArrayList[Nconf];
	/**
	 * Our route cost with the offered task added, one entry per task.
	 */
	private ArrayList last1 = new ArrayList();
	private ArrayList[] last2 = new ArrayList[Nconf];
	/**
	 * Our route cost before each offered task. It is seeded with 0.0, then extended after every
	 * auction with either the new cost (on a win) or the previous one (on a loss), so
	 * best1.get(proposed) always exists when askPrice runs.
	 */
	private ArrayList best1 = new ArrayList();
	private ArrayList[] best2 = new ArrayList[Nconf];
	
	// table of tasks for each agent
	private ArrayList tasks1 = new ArrayList(); //my tasks
	private ArrayList tasks2 = new ArrayList();	//other agent tasks

	// other informations
	private ArrayList proposedTasks = new ArrayList();
	private ArrayList listWinner = new ArrayList(); // id of the winner of each
													// auctioned task

	// table of computing bids
	private ArrayList bid1 = new ArrayList();
	private ArrayList bid2 = new ArrayList();
	/**
	 * For each configuration, the opponent's actual bid divided by that configuration's predicted
	 * marginal cost (floored at 1). A configuration whose ratio stays steady is taken as the
	 * better model.
	 */
	private ArrayList[] ratio = new ArrayList[Nconf];

	// table of estimated strategies of other agents
	private ArrayList[][] allBid1 = new ArrayList[Nconf][Nst]; // estimated
	private Strategy[][] strategies = new Strategy[Nconf][Nst];
	ArrayList allPossibleTasks = new ArrayList();

	// configs
	List[] configs = new List[Nconf];

	// weight the different assumption
	private double[][] weights = new double[Nconf][Nst];
	/**
	 * Weight of each configuration in the opponent marginal-cost average; each starts at Nconf /
	 * 2.0 = 1.5.
	 */
	private double[] weightConf = new double[Nconf];
	/**
	 * History of weightConf, with the initial snapshot followed by one snapshot per update.
	 */
	private ArrayList[] tableWeightConf = new ArrayList[Nconf];
	// bid computation
	private double bestBid1;
	private double bestMc2;
	private ArrayList tableBestBid = new ArrayList();
	private ArrayList tableBestMc2 = new ArrayList();

	@Override
	public void setup(Topology topology, TaskDistribution distribution, Agent agent) {

		// variables
		this.topology = topology;
		this.distribution = distribution;
		this.agent = agent;
		this.id = agent.id();
		this.vehiclesList = MyVehicle.transform(agent.vehicles());
		this.Nv = vehiclesList.size();
		// Both extremes start at the first vehicle, and the loop replaces them only on strictly
		// larger or smaller capacity, so ties keep the earlier vehicle.
		this.biggestVehicle = ((MyVehicle) (vehiclesList.get(0)));
		this.smallestVehicle = ((MyVehicle) (vehiclesList.get(0)));
		Iterator iterator = vehiclesList.iterator();
		while (iterator.hasNext()) {
			MyVehicle v = (MyVehicle) iterator.next();
			if (v.capacity() > biggestVehicle.capacity()) {
				this.biggestVehicle = v;
			}
			if (v.capacity() < smallestVehicle.capacity()) {
				this.smallestVehicle = v;
			}
			this.meanCapa += v.capacity() / Nv;
			
		}

		long seed = -9019554669489983951L * this.biggestVehicle.hashCode() * agent.id();
		this.random = new Random(seed);

		// Algorithm
		this.sls = new SLS(topology, distribution, agent);
		this.astar = new Astar(topology, distribution, agent);
		LogistSettings ls = null;
		try {
			ls = Parsers.parseSettings("config/settings_auction.xml");
		} catch (Exception exc) {
			print("There was a problem loading the configuration file.");
		}

		// the setup method cannot last more than timeout_setup milliseconds
		this.timeout_setup = ls.get(LogistSettings.TimeoutKey.SETUP);
		this.timeout_plan = ls.get(LogistSettings.TimeoutKey.PLAN); 
		this.timeout_bid = ls.get(LogistSettings.TimeoutKey.BID); 
		print("TIMEOUT_BID =" + timeout_bid);

		/***********************************************************/

		setupStructures(); // init arrays and tables
		createMostProbableTasks();
		print("");
		// The initial MCPT comes from solving expectedNumberOfTasks generated tasks for our own
		// fleet, with no won tasks.
		this.MCPT = computeMCPT(vehiclesList, null, expectedNumberOfTasks, timeout_setup);

		/*** Add first cost informations ( case the set of task is empty ) ***/
		totalReward1.add(0.0);
		totalReward2.add(0.0);
		ratioLowerBound.add(1.0);
		ratioUpperBound.add(0.0);
		updateIntervalBiding(); //  update bidMin et bidMax 
		bidFactorTable.add(bidFactor);

	}

	/**
	 * init arrays, table... and create differents configs
	 */
	public void setupStructures() {
		// Seeds the cost baseline before the first task, so best1 and every best2 hold one entry
		// more than the number of settled auctions.
		best1.add(0.0);
		ArrayList cities = this.generateCities();
		for (int i = 0; i < this.Nconf; i++) {
			// All configurations start equally weighted; they share one shuffled city list and
			// take different blocks of it.
			weightConf[i] = Nconf / 2.0;
			ratio[i] = new ArrayList();
			tableWeightConf[i] = new ArrayList();
			mc2[i] = new ArrayList();
			last2[i] = new ArrayList();
			best2[i] = new ArrayList();
			best2[i].add(0.0);
			ArrayList capacities = this.generateCapacities(i, Nconf);
			this.configs[i] = this.generateRandomVehicles(cities, capacities, i);
			for (int j = 0; j < Nst; j++) {
				this.allBid1[i][j] = new ArrayList();
			}
		}
		this.updateTableWeightConf();
	}

	
	
	/**
	 * Replaces configuration 0 with copies of our own vehicles (capacity, cost per km, home city),
	 * modelling an opponent identical to us.
	 */
	public void setSameConfigAsOurAgent() {
		List vl = new ArrayList();
		print("SAME CONFIG: ");
		for (int i = 0; i < Nv; i++) {
			Vehicle v = (Vehicle) agent.vehicles().get(i);			
			MyVehicle randV = new   MyVehicle (v.capacity(), v.costPerKm(), v.homeCity(), i);
			vl.add(randV);
			print(randV.toString());
		}
		print("SAME CONFIG END");
		this.configs[0] = vl;
	}

	/***************************************************************************
	 * MAIN FUNCTION (Adapt the loads using SLS)
	 **************************************************************************/
	@Override
	public List plan(List vcls, TaskSet tasksSet) {
		print("");
		print("====================== AUCTION AGENT 5 FINAL PLAN ======================================================================");

		vehiclesList = MyVehicle.transform(agent.vehicles());
		Task[] tasks = tasksSet.toArray(new Task[tasksSet.size()]); // put the
																	// tasks in
																	// an array
		if (vcls.size() == 0) {
			List plans = new ArrayList<Plan>();
			return plans;
		}

		// With no won tasks, each vehicle gets an empty plan starting at its current city, in
		// vehiclesList order.
		if (tasksSet.size() == 0) {
			print("TASKS SIZE == 0");
			List plans = new ArrayList<Plan>();
			for (int v = 0; v < Nv; v++) {
				Topology.City current = ((MyVehicle) vehiclesList.get(v)).getCurrentCity();
				Plan plan = new Plan(current, new Action[] {});
				plans.add(plan);
			}
			return plans;
		}

		// compute the complete solution which optimize our loads
		NodePD bestSolution = this.sls.RunSLS(vehiclesList, tasks, timeout_plan, null);

		List plans = this.sls.computeFinalPlan(bestSolution); // get the plans

		// print information
		int totalCost = 0;
		int totalDist = 0;
		int v = 0;
		Iterator iterator = plans.iterator();
		while (iterator.hasNext()) {
			Plan plan = (Plan) iterator.next();
			totalDist += plan.totalDistance();
			totalCost += plan.totalDistance() * ((MyVehicle) vehiclesList.get(v)).costPerKm();
			v++;
		}
		print("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" );
		print("AUCTION AGENT 5 : number of tasks = " + tasksSet.size());
		print("FINAL DISTANCE = " + totalDist);
		print("FINAL COST = "+ bestSolution.getOValue());
		print("FINAL REWARD = " + tasksSet.rewardSum());
		print("FINAL PROFIT = " + (tasksSet.rewardSum() - totalCost));
		print("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" );
		printInfoAgent();
		print("");
		print("FINAL BIDS AUCTION AGENT 5: ");
		for (int b = 0; b < bid1.size(); b++) {
			print(" T" + b + ":" + bid1.get(b));
		}
		print("");
		for (int b = 0; b < bid2.size(); b++) {
			print(" T" + b + ":" + bid2.get(b));
		}
		print("");
		
		print("");

		return plans;
	}

	/***************************************************************************
	 * BIDING
	 **************************************************************************/

	@Override
	public Long askPrice(Task task) {
		// Tasks heavier than our largest vehicle get no bid (null) and do not advance proposed.
		// auctionResult sees the null bid and skips them, which keeps every per-task list aligned.
		if (task.weight > this.biggestVehicle.capacity()) {
			return null;
		}
		this.proposed += 1;
		print("----- AUCTION AGENT 5 ASK PRICE: T"+ proposed+ "="+ task+ " id = " +agent.id() + " -----");
		long actualTime = System.currentTimeMillis();

		// our bid's
		double b = 0;

		// These calls must run in this order: computeMarginalCost appends mc1 and mc2 entries at
		// index proposed, updateBestMc2 reads them to append tableBestMc2, and computeBiding reads
		// both.
		this.computeMarginalCost(task); // compute MC
		this.updateBestMc2(); // MC2 = average

		b = this.computeBiding(); // compute bid

		long duration = System.currentTimeMillis() - actualTime;
		print("----- AUCTION AGENT 5 : BIDDING TASK " + task.id + ", Bid = " + Math.round(b) + ", in " + duration + " sec");
		print("");
		// The cast truncates toward zero, so 288.9 is bid as 288.
		return (long) b;
	}

	/***
	 * RETURN THE BID TO THE CURRENT TASK
	 */
	private double computeBiding() {

		// MC1 & MC2
		double MC1 = (double) this.mc1.get(proposed);
		double MC2 = (double) this.tableBestMc2.get(proposed);
		this.MC2Table.add(MC2);

		// M1 & M2
		M1.add(this.projectOnBidInterval(MC1));
		M2.add(this.projectOnBidInterval(MC2));

		// bid:
		double bid = (a * (double) M1.get(proposed) + b * (double) M2.get(proposed)) / (a + b);

		print("MC1=" + MC1 + ", MC2=" + MC2 + ", M1=" + M1.get(proposed) + ", M2=" + M2.get(proposed) + ", bid=" + bid + ", bidFactor=" + bidFactor);
		print("ratioLowerBound=" + ratioLowerBound.get(proposed) + ", ratioUpperBound=" + ratioUpperBound .get(proposed));

		return Math.max(bidFactor * bid, bidMin);
	}

	/**
	 * PROJECTION FUNCTION
	 */
	private double projectOnBidInterval(double MC) {
		return bidMin + Math.pow(MC / MMC, power) * bidInterval;
	}

	/***
	 * update bid parameters depends if we won the bids or not
	 */
	private void updateParameters(Task previous, int winner, Long[] bids) {

		// Bids are read by agent id, which assumes the two ids are 0 and 1.
		double b1 = bids[agent.id()];
		double b2 = bids[1 - agent.id()];
		double factor = bidFactor;

		// update parameters
		if (proposed < 10) {
			ratioLowerBound.add(1 - (proposed + 1) * ratioLowerBoundSlope);
			ratioUpperBound.add((proposed + 1) * ratioUpperBoundSlope);
		} else {
			ratioLowerBound.add((double) ratioLowerBound.get(ratioLowerBound.size() - 1));
			ratioUpperBound.add((double) ratioUpperBound.get(ratioUpperBound.size() - 1));
		}

		// update bidFactor
		if (winner == agent.id()) {			
			if (b1 / b2 < 0.8) {
				factor = bidFactor + (0.8 - b1 / b2) * bidFactor;
			} else {
				factor = b1 / b2 * bidFactor;
			}
		} else {
			if (b2 / b1 > 0.7) {
				factor = b2 / b1 * bidFactor - 0.01;				
			} else if ( bidFactor > 1){
				factor = b2 / b1 * bidFactor - 0.01;
			}
		}
		// Clamps the factor into [0.5, 2].
		bidFactor = factor;
		if (factor < minBidFactor) {
			bidFactor = minBidFactor;
		}
		
		if (factor > maxBidFactor) {
			bidFactor = maxBidFactor;
		}

		bidFactorTable.add(bidFactor);
	}

	private void updateIntervalBiding() {
		// bidMin = lower·MCPT and bidMax = MCPT + upper·(MMC - MCPT). Both lists grow together, so
		// the lower list's size also indexes the upper list. Example: MCPT 300, MMC 2000, bounds
		// 0.6 and 0.5 give 180 to 1150.
		bidMin = (double) ratioLowerBound.get(ratioLowerBound.size() - 1) * MCPT;
		bidMax = MCPT + (double) ratioUpperBound.get(ratioLowerBound.size() - 1)
				* (MMC - MCPT);
		bidInterval = bidMax - bidMin;
		print("##### MCPT=" + MCPT + ", bidMin=" + bidMin + ", bidMax=" + bidMax
				+ ", bidInterval=" + bidInterval + ", MMC=" + MMC);
	}

	/***
	 * update tables
	 * 
	 * compare the biding with the one of this agent doing another hypothesize
	 */
	@Override
	public void auctionResult(Task previous, int winner, Long[] bids) {
		if (bids[agent.id()] == null) {
			return; // a task that no vehicle of ours can carry is not one of the proposed tasks
		}
		print("----- AuctionResult: T" + proposed+ ", agent is " + agent.id() + " -----");
		// Order matters: updateStuctures appends the ratios that updateWeightConf reads, and
		// updateParameters appends the bounds that updateIntervalBiding reads.
		this.updateStuctures(previous, winner, bids);
		this.updateWeightConf();
		this.updateParameters(previous, winner, bids);
		this.updateIntervalBiding();

		print("");
	}

	/***************************************************************************
	 * ADD TASK AND COMPUTE ITS MARGINAL COST etc
	 **************************************************************************/

	/**
	 * update the table of marginal cost by solving an SLS with the given task
	 * (plus supplementary tasks) for our vehicles and for each estimated
	 * configuration of the other agent.
	 * 
	 * @param task
	 */
	private void computeMarginalCost(Task task) {


		// Timeout 
		long timeout_agent =  timeout_bid/ nA/2 ;
		long timeout_opponent = timeout_bid /nA/Nconf ; 

		ArrayList supp = this.createSuppTasks(numberOfTasksToAdd);

		// Add previous task
		ArrayList tasks1Clone = (ArrayList) this.tasks1.clone();

		int totalTasks = this.proposed + 1;
		// Half of the padding slots still open; e.g. 10 padding tasks at the third auction
		// (totalTasks 3) give (10 - 3) / 2 = 3.
		int NtoAdd = (numberOfTasksToAdd - totalTasks) / 2;
		
	
		// While few tasks have been auctioned, the baseline is re-solved with padding, so the runs
		// with and without the task share the same extra tasks. The budget is halved because an
		// extra SLS run is made.
		if (totalTasks <= numberOfTasksToAdd) {
			// we must adapt the timeouts ( because we add supp tasks )
			timeout_agent = timeout_agent/2; 
			
			// previous task
			addSuppTasks(tasks1Clone, supp, NtoAdd);

			// init solution
			NodePD bestSolution1 = this.sls.RunSLS(vehiclesList, (Task[]) tasks1Clone.toArray(new Task[tasks1Clone.size()]), timeout_agent, null);
			double bestValue = 0;
			if (bestSolution1 != null) {
				bestValue = bestSolution1.getOValue();
			}
			// Overwrites this index's baseline with the padded cost.
			best1.set(proposed, bestValue);
		} 

		
		// new task
		tasks1Clone.add(task);		
		NodePD lastSolution1 = this.sls.RunSLS(vehiclesList, (Task[]) tasks1Clone.toArray(new Task[tasks1Clone.size()]), timeout_agent, null);
		
		double lastValue1 = 0;
		if (lastSolution1 != null) {
			lastValue1 = lastSolution1.getOValue();
		}
		last1.add(lastValue1);

		// compute mc1
		double margCost1 = Math.max((double) last1.get(proposed)- (double) best1.get(proposed), 0);
		mc1.add(margCost1);

		// compute MCPT again as number of tasks has been updated
		// and update bid Interval
		this.MCPT = computeMCPT(vehiclesList, tasks1Clone, expectedNumberOfTasks
				- tasks1Clone.size(), timeout_agent);
		// Refreshes the window with the new MCPT, using the bounds from the last auction.
		updateIntervalBiding();

		// TASK FOR ENNEMY and BEST (MC2) and LAST (mc2)
		for (int j = 0; j < Nconf; j++) {

 
			// account for ennemy
			List vl = configs[j];
			ArrayList tasks2Clone = (ArrayList) this.tasks2.clone();

			// Best Solution Case
			if (totalTasks <= numberOfTasksToAdd) {
				this.addSuppTasks(tasks2Clone, supp, NtoAdd);

				// best ennemy Solution
				NodePD bestSolution2 = this.sls.RunSLS(vl, (Task[]) tasks2Clone.toArray(new Task[tasks2Clone.size()]),timeout_opponent/2, null);

				// task+ennemy Solution
				tasks2Clone.add(task);	 
				NodePD lastSolution2 = this.sls.RunSLS(vl, (Task[]) tasks2Clone.toArray(new Task[tasks2Clone.size()]),timeout_opponent/2, null);
				

				// compute & store best agent 2
				double bestValue = 0;
				if (bestSolution2 != null) {
					bestValue = bestSolution2.getOValue();
				}
				best2[j].set(proposed, bestValue);

				// compute & store last agent 2
				double lastValue2 = 0;
				if (lastSolution2 != null) {
					lastValue2 = lastSolution2.getOValue();
				}
				last2[j].add(lastValue2); // ennemy

				// compute mc2
				double margCost2 = Math.max((double) last2[j].get(proposed) - (double) best2[j].get(proposed), 0);
				mc2[j].add(margCost2);
			} 

			// SOLUTION CASE
			else {

				// we don't change the timeout this time

				// task+ennemy Solution
				tasks2Clone.add(task);		
				 
				// Without padding, the baseline best2[j].get(proposed) comes from the previous
				// auction's outcome, so only the run with the task is needed, and it gets the full
				// opponent budget.
				NodePD lastSolution2 = this.sls.RunSLS(vl, (Task[]) tasks2Clone.toArray(new Task[tasks2Clone.size()]),timeout_opponent,null);

				// compute & store last agent 2
				double lastValue2 = 0;
				if (lastSolution2 != null) {
					lastValue2 = lastSolution2.getOValue();
				}
				last2[j].add(lastValue2); // ennemy

				

				// compute mc2
				double margCost2 = Math.max((double) last2[j].get(proposed) - (double) best2[j].get(proposed), 0);
				mc2[j].add(margCost2);
				
			}
		}
	}

	/***************************************************************************
	 * FUNCTIONS FOR ENNEMY STRATEGY
	 **************************************************************************/

	private ArrayList generateCities() {

		// Returns every city once in shuffled order. Collections.shuffle uses its own default
		// randomness, not the seeded random field, so the order differs between runs.
		ArrayList cities = new ArrayList();
		ArrayList list = new ArrayList();
		List cl = topology.cities();
		for (int i = 0; i < cl.size(); i++) {
			list.add(i);
		}
		Collections.shuffle(list);
		for (int i = 0; i < cl.size(); i++) {
			Topology.City c = (City) cl.get((Integer) list.get(i));
			cities.add(c);
		}
		return cities;
	}

	private ArrayList generateCapacities(int j, int num) {
		ArrayList capacities = new ArrayList();
		// Spreads capacities symmetrically around meanCapa with relative half-width delta = 0.6·j
		// / (num - 1), so for three configurations delta is 0, 0.3 and 0.6. Example: meanCapa 40,
		// Nv 3, j 2 gives 16, 40, 64 before int truncation. With one vehicle, every capacity is
		// meanCapa.
		double maxDiff = 0.6;
		double delta = 0;
		if (num > 1) {
			delta = maxDiff * j / (num-1);
		}
		for (int i = 0; i < Nv; i++) {
			double capa = meanCapa  + meanCapa* (delta * (Nv > 1 ? 2.0 * i / (Nv - 1) - 1 : 0));
			capacities.add( (int) capa);
		}
		return capacities;
	}

	/**
	 * Generate Vehicles for ennemy agent
	 * 
	 * @param cities
	 * @param capacities
	 * @param n
	 * @return
	 */
	private List generateRandomVehicles(ArrayList cities, ArrayList capacities,
			int n) {
		List vl = new ArrayList();
		print("CONFIG " + n);
		for (int i = 0; i < Nv; i++) {
			// Each vehicle copies the biggest vehicle's cost per km. Configuration n takes cities
			// at positions Nv·n + i, wrapping around, so with Nv 2 configuration 1 uses shuffled
			// cities 2 and 3.
			MyVehicle randV = new MyVehicle( (int) (capacities.get(i)),
					this.biggestVehicle.costPerKm(),
					(City) cities.get((Nv * n + i) % cities.size()), i);
			vl.add(randV);
			print(randV.toString());
		}
		return vl;
	}

	/***
	 * create most probable tasks by choosing most probables cities to cities
	 */
	private void createMostProbableTasks() {
		// Builds one candidate per ordered pair of distinct cities, using the distribution's
		// reward, weight and probability, so N cities give N(N-1) candidates with ids 0 to
		// N(N-1)-1. The same pass raises MMC to the largest 2·distance·costPerKm.
		int i = 0;
		for (City c1 : topology.cities()) {
			for (City c2 : topology.cities()) {
				if (!c1.equals(c2)) {
					double distance = c1.distanceTo(c2);
					if (2 * distance * this.smallestVehicle.costPerKm() > this.MMC) {
						print("Maximal Marginal Cost = " + c1 + " to " + c2  + " with distance = "  + distance);
						this.MMC =  2 * distance * this.smallestVehicle.costPerKm();
					}

					double proba = this.distribution.probability(c1, c2);
					MyTask t = new MyTask(i, c1, c2, distribution
							.reward(c1, c2), distribution.weight(c1, c2), proba);
					this.allPossibleTasks.add(t);
					i = i + 1;
				}
			}
		}

		// Sorted by MyTask's natural order; createSuppTasks draws from the front of this list.
		Collections.sort(this.allPossibleTasks);
	}

	/***
	 * Create supplementary tasks, initialize by the first enter tasks
	 * @param n
	 * @return
	 */
	private ArrayList createSuppTasks(int n) {
		// Takes the first n candidates in sorted order that notIn reports as absent from
		// proposedTasks, with ids proposed + 1, proposed + 2 and so on, so they follow the current
		// task. An n below 1 yields an empty list.
		ArrayList tasks = new ArrayList();
		int i = 0;
		if (n < 1 ) { return tasks; }
		
		int count = 0;
		while (count != n) {
			MyTask t = (MyTask) this.allPossibleTasks.get(i);
			if (t.notIn(this.proposedTasks)) {
				Task tk = t.generateTask(this.proposed + 1 + count);
				tasks.add(tk);
				count += 1;
			}
			i += 1;
		}
		return tasks;
	}
	
	/***
	 * insert supp tasks in main tasks list
	 * @param tasks
	 * @param supp
	 * @param n
	 */
	private void addSuppTasks(ArrayList tasks , ArrayList supp,int n) {
		// Appends the first n generated tasks; n must not exceed supp.size().
		for (int i=0;i<n;i++) {
			tasks.add((Task) supp.get(i));
		}
	}
	
	
	/***
	 * generate random task to estimate marginal cost per task - using all possible task
	 */
	public double computeMCPT(List vehicles, ArrayList tasks,
			int expectedRemainingTasks, long timeout) {
		double costPerTasks = 0.0;

		ArrayList randTasks = this.createSuppTasks(expectedRemainingTasks);

		// optimal solution for expectedRemainingTasks tasks
		if (tasks == null) {
			NodePD estimate = this.sls.RunSLS(vehicles, (Task[]) randTasks.toArray(new Task[randTasks.size()]), timeout, null);
			costPerTasks = estimate.getOValue() / randTasks.size();
		}
		// optimal solution for tasks 1 + expectedRemainingTasks-1
		else {
			// This mutates the caller's list, and the cost is then averaged over the combined
			// count. toArray allocates a larger array when the list exceeds the passed length.
			tasks.addAll(randTasks);
			NodePD estimate = this.sls.RunSLS(vehicles, (Task[]) tasks.toArray(new Task[randTasks.size()]), timeout, null);
			costPerTasks = estimate.getOValue() / tasks.size();
		}

		return ratioMeanCost * costPerTasks;
	}

	/***
	 * WEIGHTED AVERAGE FOR MC2, BID, BID1...
	 */
	private void updateBestMc2() {

		// Weighted mean of the configurations' marginal costs for this task. The weight total
		// stays positive because every update adds 2.5 to the best configuration. Example: weights
		// 4, 0.75, 0.75 and costs 200, 300, 400 give 1325 / 5.5 ≈ 240.9.
		this.bestMc2 = 0;
		double sumWeights = 0;

		for (int conf = 0; conf < this.Nconf; conf++) {
			this.bestMc2 += this.weightConf[conf] * (double) this.mc2[conf].get(proposed);
			sumWeights += this.weightConf[conf];
		}

		this.bestMc2 /= sumWeights;
		this.tableBestMc2.add(this.bestMc2);
	}

	/**
	 * Moves from our cost toward the opponent estimate: halfway when ours is lower, 30% when it is
	 * higher. So 200 vs 400 gives 300, and 400 vs 200 gives 340.
	 */
	private void updateBestBid1() {
		double m1 = (double) mc1.get(proposed);
		double m2 = this.bestMc2;
		double factor1 = 0.5;
		double factor2 = 0.3;
		if (m1 <= m2) {
			this.bestBid1 = m1 + factor1 * (m2 - m1);
		} else {
			this.bestBid1 = m1 + factor2 * (m2 - m1);
		}
		this.tableBestBid.add(bestBid1);
	}

	private void updateStuctures(Task previous, int winner, Long[] bids) {
		// Recorded so that createSuppTasks, through notIn, can skip tasks already offered.
		this.proposedTasks.add(previous);
		int ennemy = 0;
		// Our bid goes to bid1 and any other agent's bid to bid2; with two agents, bid2 gets one
		// entry per auction.
		for (int i=0;i<bids.length;i++) {
			if (i==agent.id()) {
				bid1.add((double) bids[agent.id()]);
			}
			else {
				ennemy = i;
				bid2.add((double) bids[i]);
			}
		}
		// On a win our baseline becomes last1[proposed] and every opponent baseline carries over.
		// On a loss it is the reverse: each configuration's baseline becomes its cost with the
		// task. This keeps best1 and every best2 one entry ahead of proposed.
		if (winner == agent.id()) {
			this.totalReward1.add((double) totalReward1.get(proposed) + bids[winner]) ;
			this.totalReward2.add((double) totalReward2.get(proposed));
			this.carriedSize1 += 1;
			this.best1.add(((double) this.last1.get(proposed)));
			for (int i = 0; i < this.Nconf; i++) {
				this.best2[i].add((double) this.best2[i].get(proposed));
			}
			this.tasks1.add(previous);
			this.listWinner.add(agent.id());
		} else {
			this.totalReward1 .add((double) totalReward1.get(proposed));
			this.totalReward2.add((double) totalReward2.get(proposed) + bids[winner]);
			this.carriedSize2 += 1;
			this.best1.add((double) this.best1.get(proposed));
			for (int i = 0; i < this.Nconf; i++) {
				this.best2[i].add((double) this.last2[i].get(proposed));
			}
			this.tasks2.add(previous);
			this.listWinner.add(ennemy);
		}
		
		// Ratio of the opponent's real bid to each configuration's predicted marginal cost, with
		// predictions below 1 treated as 1; a bid of 600 over a prediction of 400 gives 1.5.
		for (int conf = 0; conf < this.Nconf; conf++) {
			double div = (double) this.mc2[conf].get(proposed);
			if  (div < 1) {
				div = 1;
				this.ratio[conf].add( (double) this.bid2.get(proposed)/ div) ;
			}
			else {
				this.ratio[conf].add((double) this.bid2.get(proposed)/ div);
			}
		}
	}

	private void updateWeightConf() {
		// Skipped after the first auction, because the sample variance below divides by the ratio
		// count minus 1.
		if (proposed != 0) {
			int bestConf = 0;
			double bestVar = Double.MAX_VALUE;

			// means
			double[] mean = new double[this.Nconf];
			for (int conf = 0; conf < this.Nconf; conf++) {
				mean[conf] = 0;
			}

			// for chaque config
			for (int conf = 0; conf < this.Nconf; conf++) {
				// un ratio pour chaque tâches que l'on a vue passée
				for (int prop = 0; prop < this.ratio[conf].size(); prop++) {
					mean[conf] += (double) this.ratio[conf].get(prop);
				}
			}
			for (int conf = 0; conf < this.Nconf; conf++) {
				mean[conf] = mean[conf] / this.ratio[conf].size();
			}

			// calcul de variance
			double[] var = new double[this.Nconf];
			for (int conf = 0; conf < this.Nconf; conf++) {
				var[conf] = 0;
			}
			for (int conf = 0; conf < this.Nconf; conf++) {
				for (int prop = 0; prop < this.ratio[conf].size(); prop++) {
					double square = Math.pow(
							(double) this.ratio[conf].get(prop) - mean[conf], 2);
					var[conf] += square;
				}
			}

			// update la configuration gagnante
			for (int conf = 0; conf < this.Nconf; conf++) {
				var[conf] = var[conf] / (this.ratio[conf].size() - 1);
				if (var[conf] <= bestVar) {
					bestVar = var[conf];
					bestConf = conf;
				}
			}

			// mise à jour weightConf
			for (int conf = 0; conf < this.Nconf; conf++) {
				if (conf == bestConf) {
					this.weightConf[conf] += (Nconf / 2.0) + 1;
				} else {
					this.weightConf[conf] = this.weightConf[conf]
							- (Nconf / 2.0 / (Nconf - 1));
				}
				if (this.weightConf[conf] <= 0) {
					this.weightConf[conf] = 0;
				}
			}
			this.updateTableWeightConf();
		}
	}

	/**
	 * Appends one snapshot of every configuration's weight; called once in setup and after each
	 * weight update.
	 */
	public void updateTableWeightConf() {
		for (int conf = 0; conf < this.Nconf; conf++) {
			this.tableWeightConf[conf].add(this.weightConf[conf]);
		}
	}

	/***************************************************************************
	 * Debug Print
	 **************************************************************************/

	public void print(String s) {
	}

	/**
	 * All print overloads have empty bodies, so every log call in this class does nothing beyond
	 * building its argument.
	 */
	public void print(double s) {
	}

	public void print(int s) {
	}

	public void print(long d) {
	}

	/**
	 * Lists each configuration's per-task opponent marginal costs.
	 */
	public void printMc2() {
		print("");
		print("TABLE MC2:");
		for (int conf = 0; conf < Nconf; conf++) {
		    print("configuration " + conf);
		    print(mc2[conf].toString());
		}
	}
	
	public void printMc1() {
		print("");
	}

	public void printRatio() {
		print("");
		print("TABLE RATIO");
		for (int conf = 0; conf < Nconf; conf++) {
		    print("configuration " + conf);
		    print(ratio[conf].toString());
		}
	}
	
	public void printWeightConf() {
		print("");
	}
	
	public void printTableBestBid() {
		print("");
		print("TABLE TableBestBid:");
		print(this.tableBestBid.toString());
	}
	
	public void printbid1() {
		print("");
		print("TABLE BID1:");
		print(this.bid1.toString());
	}
	
	public void printbid2() {
		print("");
		print("TABLE BID2:");
		print(this.bid2.toString());
	}
	
	
	public void printTableBestMc2() {
		print("");
		print("TABLE TableBestBid:");
		print(this.tableBestMc2.toString());
	}
	
	public void printTableWeightConf() {
		print("");
		print("TABLE WeightConf:");
		for (int conf = 0; conf < Nconf; conf++) {
		    print("configuration " + conf);
		    print(tableWeightConf[conf].toString());
		}	
		
	}
	
	/**
	 * Dumps the per-auction tables for both sides through the silent print overloads.
	 */
	public void printInfoAgent() {
		print("------------------------------------------------------------------------------");
		print("AUCTION AGENT 5 " + agent.id() + " INFORMATIONS :");
		
		print("Tasks");
		for (int a = 0; a < listWinner.size(); a++) {
			print(", T" + a + ":" + listWinner.get(a)); 
		}	
		
		
		print("");
		print("last1");
		for (int a = 0; a < last1.size(); a++) {
			print(", T" + a + ":" + (int) (double) last1.get(a));
		}
		

		print("");
		print("best1");
		for (int a = 0; a < best1.size(); a++) {
			print(", T" + a + ":" + (int) (double) best1.get(a));
		}


		print("");
		print("mc1");
		for (int a = 0; a < mc1.size(); a++) {
			print(", T" + a + ":" + (int) (double) mc1.get(a));
		}
 

		print("");
		print("bid1");
		for (int a = 0; a < bid1.size(); a++) {
			print(", T" + a + ":" + bid1.get(a));
		}

		print("");
		print("totalReward1");
		for (int a = 0; a < totalReward1.size(); a++) {
			print(", T" + a + ":" + totalReward1.get(a));
		}
		
		print("");
		print("##################################################################################");
		


		print("mc1");
		for (int a = 0; a < mc1.size(); a++) {
			print(", T" + a + ":" + (int) (double) mc1.get(a));
		}

		print("");
		print("mc2");
		for (int a = 0; a < tableBestMc2.size(); a++) {
			print(", T" + a + ":" + (int) (double) tableBestMc2.get(a));
		}

		print("");
		print("m1");
		for (int a = 0; a < mc1.size(); a++) {
			print(", T" + a + ":" + (int) (double) M1.get(a));
		}

		print("");
		print("m2");
		for (int a = 0; a < tableBestMc2.size(); a++) {
			print(", T" + a + ":" + (int) (double) M2.get(a));
		}
			
		print("");
		print("bid1");
		for (int a = 0; a < bid1.size(); a++) {
			print(", T" + a + ":" + bid1.get(a));
		}

		print("");
		print("bid2:");
		// bid2 is walked with bid1's size, which holds because both gain one entry per auction
		// when there are two agents.
		for (int a = 0; a < bid1.size(); a++) {
			print(", T" + a + ":" + bid2.get(a));
		}
		
		print("");
		print("ratioLowerBound:");
		for (int a = 0; a < ratioLowerBound.size(); a++) {
			print(", T" + a + ":" + ratioLowerBound.get(a));
		}

		print("");
		print("ratioUpperBound:");
		for (int a = 0; a < ratioUpperBound.size(); a++) {
			print(", T" + a + ":" + ratioUpperBound.get(a));
		}

		print("");
		print("MC1:");
		for (int a = 0; a < mc1.size(); a++) {
			print(", T" + a + ":" + mc1.get(a));
		}

		print("");
		print("MC2:");
		for (int a = 0; a < MC2Table.size(); a++) {
			print(", T" + a + ":" + MC2Table.get(a));
		}

		
		print("");
		print("M1:");
		for (int a = 0; a < M1.size(); a++) {
			print(", T" +a + ":" + M1.get(a));
		}

		
		print("");
		print("M2:");
		for (int a = 0; a < M2.size(); a++) {
			print(", T" +a + ":" + M2.get(a));
		}
		
		print("");
		print("bidFactorTable:");
		for (int a = 0; a < bidFactorTable.size(); a++) {
			print(", T" +a + ":" + bidFactorTable.get(a));
		}

		print("");
		print("##################################################################################");

		print("------------------------------------------------------------------------------");
		print("------------------------------------------------------------------------------");
		
		print("OTHER AGENT " + (1 - agent.id()) + " INFORMATIONS :");
		for (int a = 0; a < listWinner.size(); a++) {
			print("");
		}

		for (int i = 0; i < Nconf; i++) {
			print(i + ": ");
			// Opponent rows are indexed by our own lists' sizes: last2 and mc2 grow once per task
			// like last1 and mc1, and best2 grows like best1.
			for (int a = 0; a < last1.size(); a++) {
				print(", T" + a + ":" + (int) (double) last2[i].get(a));
			}
			print("");
		}
		
		print("");
		print("best2:");
		for (int i = 0; i < Nconf; i++) {
			print(i + ": ");
			for (int a = 0; a < best1.size(); a++) {
				print(", T" + a + ":" + (int) (double) best2[i].get(a));
			}
			print("");
		}
		
		print("");
		print("mc2:");
		for (int i = 0; i < Nconf; i++) {
			print(i + ": ");
			for (int a = 0; a < mc1.size(); a++) {
				print(", T" + a + ":" + (int) (double) mc2[i].get(a));
			}
			print("");
		}
		
		print("");
		print("bid2:");
		for (int a = 0; a < bid1.size(); a++) {
			print(", T" + a + ":" + bid2.get(a));
		} 

		

		print("totalReward2");
		for (int a = 0; a < totalReward2.size(); a++) {
			print(", T" + a + ":" + totalReward2.get(a));
		}


		print("");
		print("");
		
		print("------------------------------------------------------------------------------");
	}
}
