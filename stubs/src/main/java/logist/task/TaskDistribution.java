/* Stand-in for the Logist platform: how tasks appear between two cities. */
package logist.task;

import logist.topology.Topology.City;

public interface TaskDistribution {

	/** Probability that a task goes from one city to the other (0 from a city to itself). */
	double probability(City from, City to);

	long reward(City from, City to);

	int weight(City from, City to);
}
