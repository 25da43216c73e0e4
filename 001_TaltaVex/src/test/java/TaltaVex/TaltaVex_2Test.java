package TaltaVex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;
import logist.task.Task;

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
	public void taskHeavierThanTheBiggestVehicleGetsNoBid() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		TaltaVex_2 agent = new TaltaVex_2();
		agent.setup(auction.topology, auction.distribution, auction.agents[0]);
		int biggest = auction.agents[0].vehicles().stream().mapToInt(v -> v.capacity()).max().getAsInt();
		assertNull(agent.askPrice(new Task(0, auction.topology.cities().get(0), auction.topology.cities().get(1), 1000, biggest + 1)));
	}
}
