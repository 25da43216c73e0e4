/*
 * Checks on the opponent's vehicles that a task kept pending stays out of the current plan, and
 * that it enters that plan once when the pending plan is applied.
 */
package ValvoNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;
import logist.simulation.Vehicle;
import logist.task.Task;

public class PDPlanTest {

	@Test
	public void lostAuctionLeavesTheTaskInTheOpponentPlanOnce() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		List<MyVehicle> vehicles = new ArrayList<MyVehicle>();
		for (Vehicle vehicle : auction.agents[1].vehicles()) {
			vehicles.add(new MyVehicle(vehicle));
		}
		PDPlan plan = new PDPlan(vehicles);
		Task task = auction.tasks.get(0);

		assertTrue(plan.solveWithNewTask(task).cost() > 0);
		assertEquals(0, plan.getBestPlan().cost(), 0);
		// what ValvoNex_2.auctionResult does when the opponent wins
		plan.updatePlan();
		plan.SLSAlgorithm(100, 1000, System.currentTimeMillis());
		// The first call cleared the pending plan, so this second one changes nothing and cannot
		// add the task again.
		plan.updatePlan();
		int actions = 0;
		for (LinkedList<Action> list : plan.getBestPlan().getVehicleActions().values()) {
			actions += list.size();
		}
		// One pickup and one delivery of the single task.
		assertEquals(2, actions);
	}
}
