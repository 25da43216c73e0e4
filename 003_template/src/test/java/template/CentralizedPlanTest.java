/*
 * Checks the centralized planner on agent 0's vehicles from config/auction.xml: its plans pass
 * Auction.check and match the cost of the Candidate returned with them, and plans rebuilt from a
 * Candidate onto copied tasks pass too.
 */
package template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;
import logist.plan.Plan;
import logist.simulation.Vehicle;
import logist.task.Task;
import logist.topology.Topology.City;

public class CentralizedPlanTest {

	@Test
	public void planPicksUpBeforeDeliveringWithinCapacityAndCostsItsCandidate() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		List<Vehicle> vehicles = auction.agents[0].vehicles();
		City geneve = auction.topology.cities().get(0);
		City zurich = auction.topology.cities().get(8);
		// carrying all three at once would be cheapest, but no vehicle holds two of them
		ArrayList<Task> tasks = new ArrayList<>();
		for (int id = 0; id < 3; id++) {
			tasks.add(new Task(id, id == 2 ? zurich : geneve, id == 2 ? geneve : zurich, 1000, 25));
		}
		// A fixed seed makes the random choices of the search repeat from run to run.
		Pair<List<Plan>, Candidate> plan = CentralizedPlan.plan(vehicles, tasks, new Random(1), 200, 0.1);

		assertNull(Auction.check(plan.x, vehicles, new HashSet<>(tasks)));
		double cost = 0;
		for (int v = 0; v < vehicles.size(); v++) {
			cost += plan.x.get(v).totalDistance() * vehicles.get(v).costPerKm();
		}
		// Candidate sums distance times cost per km from each vehicle's current city, so this
		// matches only if the plans' moves follow the candidate's action order.
		assertEquals(cost, plan.y.cost, 1e-6);
	}

	@Test
	public void planFromSolutionMapsTheCandidateTasksOntoTheGivenOnes() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		List<Vehicle> vehicles = auction.agents[0].vehicles();
		ArrayList<Task> planned = new ArrayList<>(auction.tasks);
		ArrayList<Task> given = new ArrayList<>();
		for (Task task : planned) {
			// Copies with the same fields but new objects, so the check sees tasks the candidate
			// never held.
			given.add(new Task(task.id, task.pickupCity, task.deliveryCity, task.reward, task.weight));
		}
		Candidate candidate = CentralizedPlan.plan(vehicles, planned, new Random(1), 50, 0.1).y;

		assertNull(Auction.check(CentralizedPlan.PlanFromSolution(candidate, planned, given), vehicles, new HashSet<>(given)));
	}
}
