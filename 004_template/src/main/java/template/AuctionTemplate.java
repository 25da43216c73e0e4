/*
 * Runs a sealed-bid auction agent for delivery tasks: setup builds two New_Plan schedules, one for
 * our won tasks and one for the opponent's. askPrice prices each task against both schedules.
 * auctionResult then adds the task to whichever schedule won and updates running statistics that
 * later bids read. plan hands the platform the schedule built from our won tasks.
 */
package template;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import logist.LogistPlatform;
import logist.LogistSettings;
import logist.agent.Agent;
import logist.behavior.AuctionBehavior;
import logist.config.Parsers;
import logist.plan.Plan;
import logist.simulation.Vehicle;
import logist.task.DefaultTaskDistribution;
import logist.task.Task;
import logist.task.TaskDistribution;
import logist.task.TaskSet;
import logist.topology.Topology;

/*
 * Bids the larger of our own estimated marginal cost (plus a margin) and the
 * estimated marginal cost of the opponent, corrected by how far the opponent's
 * winning bids have been from our earlier estimates.
 */
public class AuctionTemplate implements AuctionBehavior {

	private Topology topology;
	private DefaultTaskDistribution distribution;
	private Agent agent;
	private int number_of_bids;
	private int weight;
	private int taken_tasks;
	/**
	 * Both schedules are built from our own vehicles, so the opponent is modelled with our fleet.
	 */
	private New_Plan plan;
	private New_Plan opp_plan;
	private long timeout_setup;
	private long timeout_bid;
	private long timeout_plan;
	private Random random;
	private int opp_task_taken;
	private long opp_last_estimate;
	/**
	 * Sum of (opponent's winning bid minus our raw estimate of its cost), over tasks it won.
	 */
	private long opp_bids_delta;


	@Override
	public void setup(Topology topology, TaskDistribution distribution,
			Agent agent) {
		opp_task_taken = 0;
		opp_bids_delta = 0;
		opp_last_estimate = 0;
		this.topology = topology;
		this.distribution = (DefaultTaskDistribution)distribution;
		this.agent = agent;
		long seed = -9019554669489983951L * agent.id();
		this.random = new Random(seed);
		number_of_bids = 0;
		// Starts at 1 and grows by each auctioned task's weight; randomTasks divides it by
		// number_of_bids+1.
		weight = 1;
		taken_tasks = 0;
		plan = new New_Plan(agent.vehicles());
		opp_plan = new New_Plan(agent.vehicles());

		LogistSettings ls = null;

        try {
            ls = Parsers.parseSettings("config" + File.separator + "settings_auction.xml");
        }
        catch (Exception exc) {
            System.out.println("There was a problem loading the configuration file.");
        }

        // the setup method cannot last more than timeout_setup milliseconds
        final long timeout_margin = 200;
        timeout_setup = LogistPlatform.getSettings().get(LogistSettings.TimeoutKey.SETUP) - timeout_margin;
        timeout_bid = LogistPlatform.getSettings().get(LogistSettings.TimeoutKey.BID) - timeout_margin;
        timeout_plan = LogistPlatform.getSettings().get(LogistSettings.TimeoutKey.PLAN) - timeout_margin;

        System.out.println("Agent " + agent.id() + ": timeout_setup: " + timeout_setup +
        		", timeout_bid: " + timeout_bid +
        		", timeout_plan: " + timeout_plan);
	}

	@Override
	public void auctionResult(Task previous, int winner, Long[] bids) {
		if (winner == agent.id()) {
			plan.assignTask(previous);
			System.out.println("You won task: "+previous.id);
			taken_tasks += 1;
		}
		else {
			opp_plan.assignTask(previous);
			opp_task_taken +=1;
			// Indexing with 1 - id assumes exactly two agents with ids 0 and 1.
			opp_bids_delta += (bids[1 - agent.id()] - opp_last_estimate);
			System.out.println("Opponent won task: "+ previous.id);
		}
		weight += previous.weight;
		number_of_bids += 1;
	}

	@Override
	public Long askPrice(Task task) {
		// At 0 bids e^0 = 1, so the bid uses only the random-task average; after 10 bids e^-1 ≈
		// 0.37 goes to the average and 0.63 to this task's cost.
		double damping_coeff = 0.1;
		System.out.println("Auctioning task: "+ task);
		//the weight shifts from the average cost of random tasks towards this task's own marginal cost as more bids are made
		int cost = (int) (plan.lowestMarginalCost(task)*(1-Math.pow(Math.E, -damping_coeff*number_of_bids))+plan.averageLowestMarginalCost(randomTasks())*Math.pow(Math.E, -damping_coeff*number_of_bids));
		// randomTasks is called again here, drawing fresh cities, so the opponent's average uses a
		// different sample from ours.
		int opp_cost = (int) (opp_plan.lowestMarginalCost(task)*(1-Math.pow(Math.E, -damping_coeff*number_of_bids))+opp_plan.averageLowestMarginalCost(randomTasks())*Math.pow(Math.E, -damping_coeff*number_of_bids));
		// Stored before the correction below, so auctionResult measures the error of the raw
		// estimate.
		opp_last_estimate = opp_cost;
		// The count check prevents division by zero before the opponent has won anything.
		if (opp_bids_delta != 0 && opp_task_taken != 0){
			opp_cost += (opp_bids_delta/opp_task_taken);
		}
		// Example: cost 200 and opp_cost 180 give max(180, 250, 10) = 250.
		return (long) Math.max(Math.max(opp_cost, cost+50), 10);
	}

	 private List<Task> randomTasks(){
	        final int number_of_tasks = 10;
	        List<Task> tasks = new ArrayList<Task>();
	        //Generate n tasks
	        for(int i = 0; i < number_of_tasks; i++){
	            int pickups = random.nextInt(topology.cities().size());
	            int deliveries = random.nextInt(topology.cities().size());
	            // Example: after 3 bids with weights 3, 5 and 7, weight is 16 and 16/4 gives 4.
	            int average_weight = weight/(number_of_bids+1);
	            // Ids start after taken_tasks, and reward 1 is a placeholder the cost estimate
	            // does not read.
	            int id = taken_tasks + i + 1;
	            long reward = 1;
	            tasks.add(new Task(id, topology.cities().get(pickups), topology.cities().get(deliveries), reward, average_weight));
	        }
	        return tasks;
	    }

	@Override
	public List<Plan> plan(List<Vehicle> vehicles, TaskSet tasks) {
		// Returns the plans held by the schedule filled through auctionResult.
		return plan.getPlans();
	}
}
