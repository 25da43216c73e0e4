/*
 * Tests the route costs of New_Vehicle and how New_Plan assigns tasks, on the cities of
 * config/auction.xml. The vehicles are built by hand with capacity 40 and cost 5 per km. The
 * expected costs come from topology distances.
 */
package template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;
import logist.plan.Plan;
import logist.simulation.Vehicle;
import logist.task.Task;
import logist.topology.Topology.City;

public class New_PlanTest {

	private final List<City> cities;
	private final City geneve;
	private final City lausanne;
	private final City bern;
	private final City zurich;

	/**
	 * Cities are taken by their place in config/auction.xml, so reordering the cities there
	 * changes what these fields hold.
	 */
	public New_PlanTest() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		cities = auction.topology.cities();
		geneve = cities.get(0);
		lausanne = cities.get(1);
		bern = cities.get(5);
		zurich = cities.get(8);
	}

	@Test
	public void taskGoesInAtItsCheapestPlaceAfterItsPickupAndWithinCapacity() {
		New_Vehicle vehicle = new New_Vehicle(geneve, 40, 5);
		// Weight 25 leaves 15 of the 40 capacity free along the whole Geneve to Zurich route.
		vehicle.addTask(new Task(0, geneve, zurich, 1000, 25));
		// Lausanne and then Bern lie on the way from Geneve to Zurich
		assertEquals(0, vehicle.marginalCost(new Task(1, lausanne, bern, 1000, 15)), 1e-9);
		// Weight 16 makes 25 + 16 = 41, over 40, so this task cannot share the trip and must add
		// distance.
		assertTrue(vehicle.marginalCost(new Task(1, lausanne, bern, 1000, 16)) > 0);
		// Against the direction of travel, the vehicle has to drive Bern to Lausanne and back
		// again, which costs 2 × distance × 5 per km.
		assertEquals(2 * 5 * bern.distanceTo(lausanne), vehicle.marginalCost(new Task(1, bern, lausanne, 1000, 1)), 1e-9);
	}

	@Test
	public void marginalCostOfSeveralTasksAddsThemAllAndLeavesTheRoute() {
		New_Vehicle vehicle = new New_Vehicle(geneve, 40, 5);
		Task far = new Task(0, geneve, zurich, 1000, 25);
		double trip = 5 * geneve.distanceTo(zurich);
		// The Lausanne to Bern task rides along on the far task's trip, so the two together cost
		// just that trip.
		assertEquals(trip, vehicle.marginalCost(Arrays.asList(far, new Task(1, lausanne, bern, 1000, 15))), 1e-9);
		// Asking about the far task alone still gives the trip, which shows the list call left no
		// tasks in the vehicle.
		assertEquals(trip, vehicle.marginalCost(far), 1e-9);
	}

	@Test
	public void planGivesTheTaskToTheVehicleWhereItCostsLeast() {
		List<Vehicle> vehicles = Arrays.asList(new Vehicle(40, 5, geneve), new Vehicle(40, 5, zurich));
		New_Plan plan = new New_Plan(vehicles);
		// The task starts where the second vehicle is, so the Geneve vehicle should get nothing.
		Task task = new Task(0, zurich, cities.get(7), 1000, 25);
		plan.assignTask(task);
		List<Plan> plans = plan.getPlans();
		assertFalse(plans.get(0).iterator().hasNext());
		// Auction.check confirms each plan starts at its vehicle's home, follows roads and
		// delivers the one task within capacity.
		assertNull(Auction.check(plans, vehicles, Collections.singleton(task)));
	}
}
