/*
 * Tests AuctionTemplate on the map and tasks of config/auction.xml. The first test plays two
 * instances against each other. The second gives one agent a made-up result for the first task and
 * compares its bid on the second task.
 */
package template;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;
import logist.task.Task;

public class AuctionTemplateTest {

	@Test
	public void auctionGetsABidForEveryTaskAndPlansDeliverEveryWonTask() throws Exception {
		// Both seats hold AuctionTemplate, so each instance is bidder and opponent at once; run
		// returns the same Auction with bids and problems filled in.
		Auction auction = LogistPlatform.load("config/auction.xml").run(new AuctionTemplate(), new AuctionTemplate());
		for (Long[] bids : auction.bids) {
			// A null entry means an agent passed on that task.
			assertFalse(Arrays.asList(bids).contains(null));
		}
		// The problem text is also the assertion message, so a failure shows what Auction.check
		// found wrong.
		assertNull(auction.problems[0], auction.problems[0]);
		assertNull(auction.problems[1], auction.problems[1]);
	}

	@Test
	public void opponentWinningBelowOurEstimateLowersTheNextBidAndAboveItRaisesIt() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml");
		long[] nextBids = new long[2];
		// In both runs the opponent (winner 1) takes the first task, once for 1 and once for
		// 100000, so the winning price is the only difference the agent sees.
		long[] opponentBids = { 1, 100000 };
		for (int i = 0; i < 2; i++) {
			AuctionTemplate agent = new AuctionTemplate();
			agent.setup(auction.topology, auction.distribution, auction.agents[0]);
			Task first = auction.tasks.get(0);
			agent.auctionResult(first, 1, new Long[] { agent.askPrice(first), opponentBids[i] });
			nextBids[i] = agent.askPrice(auction.tasks.get(1));
		}
		assertTrue(nextBids[0] + " < " + nextBids[1], nextBids[0] < nextBids[1]);
	}
}
