/* Stand-in for the Logist platform: the task distribution that the platform draws its tasks from. */
package logist.task;

import java.util.Random;

import logist.topology.Topology;
import logist.topology.Topology.City;

public class DefaultTaskDistribution implements TaskDistribution {

	private final Topology topology;
	private final double[][] probability;
	private final long[][] reward;
	private final int[][] weight;

	/** Random odds, rewards (growing with the distance) and weights (1 to maxWeight) for each two cities. */
	public DefaultTaskDistribution(Topology topology, int maxWeight, Random random) {
		int n = topology.size();
		this.topology = topology;
		probability = new double[n][n];
		reward = new long[n][n];
		weight = new int[n][n];
		double sum = 0;
		for (City from : topology.cities()) {
			for (City to : topology.cities()) {
				if (from != to) {
					probability[from.id][to.id] = random.nextDouble();
					reward[from.id][to.id] = Math.round(from.distanceTo(to) * (5 + 10 * random.nextDouble()));
					weight[from.id][to.id] = 1 + random.nextInt(maxWeight);
					sum += probability[from.id][to.id];
				}
			}
		}
		for (double[] row : probability) {
			for (int j = 0; j < n; j++) {
				row[j] /= sum;
			}
		}
	}

	@Override
	public double probability(City from, City to) {
		return probability[from.id][to.id];
	}

	@Override
	public long reward(City from, City to) {
		return reward[from.id][to.id];
	}

	@Override
	public int weight(City from, City to) {
		return weight[from.id][to.id];
	}

	/** A task between two cities drawn by their probability. */
	public Task createTask(int id, Random random) {
		double left = random.nextDouble();
		City from = null;
		City to = null;
		for (City a : topology.cities()) {
			for (City b : topology.cities()) {
				if (probability(a, b) > 0 && left >= 0) {
					from = a;
					to = b;
					left -= probability(a, b);
				}
			}
		}
		return new Task(id, from, to, reward(from, to), weight(from, to));
	}
}
