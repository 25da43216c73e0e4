/*
 * Plays ValvoNex_2 against itself on config/auction.xml and checks that every task gets a bid and
 * no plan raises a problem, that a task too heavy for agent 0 gets no bid, and that a given task
 * set is planned without problems.
 */
package ValvoNex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;
import logist.task.Task;
import logist.task.TaskSet;
import logist.topology.Topology.City;

public class ValvoNex_2Test {

	@Test
	public void auctionGetsABidForEveryTaskAndPlansDeliverEveryWonTask() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml").run(new ValvoNex_2(), new ValvoNex_2());
		for (Long[] bids : auction.bids) {
			assertFalse(Arrays.asList(bids).contains(null));
		}
		assertNull(auction.problems[0], auction.problems[0]);
		assertNull(auction.problems[1], auction.problems[1]);
	}

	@Test
	public void taskHeavierThanTheBiggestVehicleGetsNoBid() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		ValvoNex_2 agent = new ValvoNex_2();
		agent.setup(auction.topology, auction.distribution, auction.agents[0]);
		// The test expects weight 41 to exceed the biggest vehicle of agent 0, so askPrice gives
		// null instead of a price.
		assertNull(agent.askPrice(new Task(0, auction.topology.cities().get(0), auction.topology.cities().get(1), 1000, 41)));
	}

	@Test
	public void planPicksUpBeforeDeliveringWithinCapacity() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		ValvoNex_2 agent = new ValvoNex_2();
		agent.setup(auction.topology, auction.distribution, auction.agents[0]);
		City geneve = auction.topology.cities().get(0);
		City zurich = auction.topology.cities().get(8);
		// carrying all three at once would be cheapest, but no vehicle holds two of them
		TaskSet tasks = new TaskSet();
		for (int id = 0; id < 3; id++) {
			tasks.add(new Task(id, id == 2 ? zurich : geneve, id == 2 ? geneve : zurich, 1000, 25));
		}
		// agent.plan is called after setup alone, with no auction run, on tasks it never bid for.
		assertNull(Auction.check(agent.plan(auction.agents[0].vehicles(), tasks), auction.agents[0].vehicles(), tasks));
	}
}
