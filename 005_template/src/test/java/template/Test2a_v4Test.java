/*
 * Checks Test2a_v4 in a full auction between two instances, and that it makes no bid on a task
 * heavier than its first vehicle can carry.
 */
package template;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;
import logist.task.Task;

public class Test2a_v4Test {

	@Test
	public void auctionGetsABidForEveryTaskAndPlansDeliverEveryWonTask() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml").run(new Test2a_v4(), new Test2a_v4());
		for (Long[] bids : auction.bids) {
			assertFalse(Arrays.asList(bids).contains(null));
		}
		assertNull(auction.problems[0], auction.problems[0]);
		assertNull(auction.problems[1], auction.problems[1]);
	}

	@Test
	public void taskHeavierThanTheFirstVehicleGetsNoBid() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		Test2a_v4 agent = new Test2a_v4();
		agent.setup(auction.topology, auction.distribution, auction.agents[0]);
		// Agent 0 is the seat the agent was set up in; capacity + 1 is the lightest weight its
		// vehicle 0 cannot take.
		int capacity = auction.agents[0].vehicles().get(0).capacity();
		// The cities and the reward of 1000 are arbitrary, and a null price is how askPrice
		// declines to bid.
		assertNull(agent.askPrice(new Task(0, auction.topology.cities().get(0), auction.topology.cities().get(1), 1000, capacity + 1)));
	}
}
