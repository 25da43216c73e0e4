/*
 * Plays TaltaVex_2 against itself on config/auction.xml and on fleets of one and four vehicles,
 * and drives one agent by hand through a task it cannot carry, checking that every bid is given
 * and that no agent's plans raise a problem.
 */
package TaltaVex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;
import logist.agent.Agent;
import logist.simulation.Vehicle;
import logist.task.Task;
import logist.task.TaskSet;
import logist.topology.Topology.City;

public class TaltaVex_2Test {

	@Test
	public void auctionGetsABidForEveryTaskAndPlansDeliverEveryWonTask() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml").run(new TaltaVex_2(), new TaltaVex_2());
		for (Long[] bids : auction.bids) {
			assertFalse(Arrays.asList(bids).contains(null));
		}
		assertNull(auction.problems[0], auction.problems[0]);
		assertNull(auction.problems[1], auction.problems[1]);
	}

	@Test
	public void taskHeavierThanTheBiggestVehicleGetsNoBidAndTheAuctionGoesOn() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		TaltaVex_2 agent = new TaltaVex_2();
		agent.setup(auction.topology, auction.distribution, auction.agents[0]);
		int biggest = auction.agents[0].vehicles().stream().mapToInt(v -> v.capacity()).max().getAsInt();
		// One unit over the biggest capacity, with an id past those of the configured tasks.
		Task heavy = new Task(auction.tasks.size(), auction.topology.cities().get(0), auction.topology.cities().get(1), 1000, biggest + 1);
		assertNull(agent.askPrice(heavy));
		// The opponent wins the heavy task, and the agent must still answer the next auction.
		agent.auctionResult(heavy, 1, new Long[] { null, 900L });

		Task task = auction.tasks.get(0);
		Long bid = agent.askPrice(task);
		// The agent wins with its own bid, one below the opponent's, so only this task goes into
		// its plan.
		agent.auctionResult(task, 0, new Long[] { bid, bid + 1 });
		TaskSet won = new TaskSet();
		won.add(task);
		assertNull(Auction.check(agent.plan(auction.agents[0].vehicles(), won), auction.agents[0].vehicles(), won));
	}

	@Test
	public void agentsWithOneOrFourVehiclesBidAndDeliver() throws Exception {
		Auction config = LogistPlatform.load("config/auction.xml");
		List<City> cities = config.topology.cities();
		Agent one = new Agent(0, Arrays.asList(new Vehicle(40, 5, cities.get(0))));
		Agent four = new Agent(1, Arrays.asList(new Vehicle(30, 5, cities.get(1)), new Vehicle(30, 5, cities.get(4)),
				new Vehicle(40, 5, cities.get(6)), new Vehicle(40, 5, cities.get(9))));
		// Only the first four configured tasks go to auction between the two fleets.
		Auction auction = new Auction(config.topology, config.distribution, new Agent[] { one, four }, config.tasks.subList(0, 4))
				.run(new TaltaVex_2(), new TaltaVex_2());
		assertNull(auction.problems[0], auction.problems[0]);
		assertNull(auction.problems[1], auction.problems[1]);
	}
}
