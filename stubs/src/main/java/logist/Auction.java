/* Stand-in for the Logist platform: one auction of tasks between two agents, and its outcome. */
package logist;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logist.agent.Agent;
import logist.behavior.AuctionBehavior;
import logist.plan.Action;
import logist.plan.Plan;
import logist.simulation.Vehicle;
import logist.task.DefaultTaskDistribution;
import logist.task.Task;
import logist.task.TaskSet;
import logist.topology.Topology;
import logist.topology.Topology.City;

public class Auction {

	public final Topology topology;
	public final DefaultTaskDistribution distribution;
	public final Agent[] agents;
	public final List<Task> tasks;

	/* The outcome: each task's bids (by agent id) and winner; each agent's tasks, plans, and what is wrong with them (null when nothing). */
	public final List<Long[]> bids = new ArrayList<>();
	public final List<Integer> winners = new ArrayList<>();
	public final TaskSet[] won;
	public final List<List<Plan>> plans = new ArrayList<>();
	public final String[] problems;
	private final String[] names;

	public Auction(Topology topology, DefaultTaskDistribution distribution, Agent[] agents, List<Task> tasks) {
		this.topology = topology;
		this.distribution = distribution;
		this.agents = agents;
		this.tasks = tasks;
		won = new TaskSet[agents.length];
		problems = new String[agents.length];
		names = new String[agents.length];
	}

	/** Sets both agents up, auctions each task to the lowest bid, then asks for and checks their plans. */
	public Auction run(AuctionBehavior first, AuctionBehavior second) {
		AuctionBehavior[] behaviors = { first, second };
		for (int a = 0; a < behaviors.length; a++) {
			behaviors[a].setup(topology, distribution, agents[a]);
			names[a] = behaviors[a].getClass().getName();
			won[a] = new TaskSet();
		}
		for (Task task : tasks) {
			Long[] offers = new Long[behaviors.length];
			int winner = -1;
			for (int a = 0; a < behaviors.length; a++) {
				offers[a] = behaviors[a].askPrice(task);
				if (offers[a] != null && (winner < 0 || offers[a] < offers[winner])) {
					winner = a;
				}
			}
			bids.add(offers);
			winners.add(winner);
			if (winner < 0) {
				continue;
			}
			won[winner].add(task);
			for (AuctionBehavior behavior : behaviors) {
				behavior.auctionResult(task, winner, offers);
			}
		}
		for (int a = 0; a < behaviors.length; a++) {
			plans.add(behaviors[a].plan(agents[a].vehicles(), won[a]));
			problems[a] = check(plans.get(a), agents[a].vehicles(), won[a]);
		}
		return this;
	}

	/** What is wrong with the plans of these vehicles for the won tasks, or null when they are valid. */
	public static String check(List<Plan> plans, List<Vehicle> vehicles, Set<Task> won) {
		if (plans == null || plans.size() != vehicles.size()) {
			return "not one plan for each vehicle";
		}
		Set<Task> picked = new HashSet<>();
		Set<Task> delivered = new HashSet<>();
		for (int v = 0; v < vehicles.size(); v++) {
			Plan plan = plans.get(v);
			City city = vehicles.get(v).getCurrentCity();
			if (plan != Plan.EMPTY && plan.initialCity() != city) {
				return "vehicle " + v + " starts in " + plan.initialCity() + ", not in " + city;
			}
			Set<Task> carried = new HashSet<>();
			int load = 0;
			for (Action action : plan) {
				Task task = action.task;
				if (action.kind == Action.Kind.MOVE) {
					if (!city.neighbors().contains(action.city)) {
						return "vehicle " + v + ": no road from " + city + " to " + action.city;
					}
					city = action.city;
				} else if (action.kind == Action.Kind.PICKUP) {
					if (!won.contains(task) || !picked.add(task) || city != task.pickupCity) {
						return "vehicle " + v + " cannot pick up " + task + " in " + city;
					}
					carried.add(task);
					load += task.weight;
					if (load > vehicles.get(v).capacity()) {
						return "vehicle " + v + " is over its capacity with " + task;
					}
				} else {
					if (!carried.remove(task) || city != task.deliveryCity) {
						return "vehicle " + v + " cannot deliver " + task + " in " + city;
					}
					load -= task.weight;
					delivered.add(task);
				}
			}
		}
		return delivered.size() == won.size() ? null : delivered.size() + " of " + won.size() + " won tasks delivered";
	}

	/** Each task with its bids and winner, then each agent's tasks won, revenue, cost, profit and plans. */
	public void print(PrintStream out) {
		for (int t = 0; t < tasks.size(); t++) {
			out.println(tasks.get(t) + ": bids " + Arrays.toString(bids.get(t)) + ", winner " + winners.get(t));
		}
		for (int a = 0; a < agents.length; a++) {
			long revenue = 0;
			for (int t = 0; t < tasks.size(); t++) {
				if (winners.get(t) == a) {
					revenue += bids.get(t)[a];
				}
			}
			double cost = 0;
			for (int v = 0; problems[a] == null && v < plans.get(a).size(); v++) {
				cost += plans.get(a).get(v).totalDistance() * agents[a].vehicles().get(v).costPerKm();
			}
			out.printf("Agent %d (%s): %d tasks won, revenue %d, cost %.1f, profit %.1f, plans %s%n", a, names[a], won[a].size(),
					revenue, cost, revenue - cost, problems[a] == null ? "valid" : "invalid: " + problems[a]);
		}
	}
}
