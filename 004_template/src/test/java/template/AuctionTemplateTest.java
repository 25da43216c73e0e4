package template;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import logist.Auction;
import logist.LogistPlatform;

public class AuctionTemplateTest {

	@Test
	public void auctionGetsABidForEveryTaskAndPlansDeliverEveryWonTask() throws Exception {
		Auction auction = LogistPlatform.load("config/auction.xml").run(new AuctionTemplate(), new AuctionTemplate());
		for (Long[] bids : auction.bids) {
			assertFalse(Arrays.asList(bids).contains(null));
		}
		assertNull(auction.problems[0], auction.problems[0]);
		assertNull(auction.problems[1], auction.problems[1]);
	}
}
