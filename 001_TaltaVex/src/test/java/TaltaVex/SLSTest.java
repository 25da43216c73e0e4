/*
 * Runs the local search for agent 0 of config/auction.xml and checks that its solution turns into
 * plans that pass Auction.check and cost what the solution reports, and that a task no vehicle can
 * carry gives no solution.
 */
package TaltaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;
import logist.agent.Agent;
import logist.plan.Plan;
import logist.task.Task;
import logist.task.TaskSet;
import logist.topology.Topology.City;

public class SLSTest {

	@Test
	public void solutionPicksUpBeforeDeliveringWithinCapacityAndCostsItsPlans() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		Agent agent = auction.agents[0];
		City geneve = auction.topology.cities().get(0);
		City zurich = auction.topology.cities().get(8);
		// carrying all three at once would be cheapest, but no vehicle holds two of them
		TaskSet tasks = new TaskSet();
		for (int id = 0; id < 3; id++) {
			tasks.add(new Task(id, id == 2 ? zurich : geneve, id == 2 ? geneve : zurich, 1000, 25));
		}
		SLS sls = new SLS(auction.topology, auction.distribution, agent);
		// With a null start the search begins from all tasks in the biggest vehicle, one after
		// another, then moves tasks for 200 ms.
		NodePD node = sls.RunSLS(MyVehicle.transform(agent.vehicles()), tasks.toArray(new Task[3]), 200, null);
		List<Plan> plans = sls.computeFinalPlan(node);

		assertNull(Auction.check(plans, agent.vehicles(), tasks));
		double cost = 0;
		for (int v = 0; v < plans.size(); v++) {
			// Priced like getOValue, distance times cost per km for each vehicle, so both sums
			// must agree.
			cost += plans.get(v).totalDistance() * agent.vehicles().get(v).costPerKm();
		}
		assertEquals(cost, node.getOValue(), 1e-6);
	}

	@Test
	public void noSolutionWhenATaskFitsNoVehicle() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		Agent agent = auction.agents[0];
		Task[] tasks = { new Task(0, auction.topology.cities().get(0), auction.topology.cities().get(1), 1000, 41) };
		// firstSolution returns null for weight 41, which the test expects to be above every
		// vehicle's capacity, and RunSLS passes that null on.
		assertNull(new SLS(auction.topology, auction.distribution, agent).RunSLS(MyVehicle.transform(agent.vehicles()), tasks, 50, null));
	}
}
