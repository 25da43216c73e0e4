package template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;
import logist.task.Task;
import logist.topology.Topology.City;

public class AuctionTemplateTest {

	@Test
	public void auctionGetsABidForEveryTaskAndPlansDeliverEveryWonTask() throws Exception {
		// Both sides are AuctionTemplate; every task must get two bids and both plans must be
		// valid.
		Auction auction = LogistPlatform.load("config/auction.xml").run(new AuctionTemplate(), new AuctionTemplate());
		for (Long[] bids : auction.bids) {
			assertFalse(Arrays.asList(bids).contains(null));
		}
		assertNull(auction.problems[0], auction.problems[0]);
		assertNull(auction.problems[1], auction.problems[1]);
	}

	@Test
	public void bidFollowsTheScoreOfTheDeliveryCityNotOfThePickupCity() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		City geneve = auction.topology.cities().get(0);
		City lausanne = auction.topology.cities().get(1);
		AuctionTemplate agent = new AuctionTemplate();
		agent.setup(auction.topology, auction.distribution, auction.agents[0]);
		// on config/auction.xml few tasks start near Geneve and many near Lausanne, and the path between them
		// scores below the median: delivering into Lausanne bids 0.95 of the marginal cost, not 1.13.
		// The vehicle at Lausanne fetches the task from Geneve, at 5 per km.
		double marginalCost = 2 * lausanne.distanceTo(geneve) * 5;
		// Math.round matches the whole-number Long that askPrice returns; a distance of 60 gives
		// 10 × 60 = 600 and a bid of 570.
		assertEquals(Math.round(0.95 * marginalCost), (long) agent.askPrice(new Task(0, geneve, lausanne, 1000, 5)));
	}
}
