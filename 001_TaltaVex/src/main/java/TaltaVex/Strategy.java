package TaltaVex;

/**
 * An estimated bidding strategy of the opponent; the auction agent only keeps
 * a table of them.
 */
public class Strategy {
}
