/* Stand-in for the Logist platform: the cities and the roads between them. */
package logist.topology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Topology {

	private final List<City> cities = new ArrayList<>();
	private final double[][] distance;
	private final int[][] next;

	/** Cities at (x, y); each road joins two of them by index and is as long as the straight line. */
	public Topology(String[] names, double[][] positions, int[][] roads) {
		int n = names.length;
		distance = new double[n][n];
		next = new int[n][n];
		for (int i = 0; i < n; i++) {
			cities.add(new City(i, names[i], positions[i][0], positions[i][1]));
			for (int j = 0; j < n; j++) {
				distance[i][j] = i == j ? 0 : Double.POSITIVE_INFINITY;
				next[i][j] = j;
			}
		}
		for (int[] road : roads) {
			City a = cities.get(road[0]);
			City b = cities.get(road[1]);
			a.neighbors.add(b);
			b.neighbors.add(a);
			distance[a.id][b.id] = distance[b.id][a.id] = Math.hypot(a.x - b.x, a.y - b.y);
		}
		// shortest roads between every two cities (Floyd-Warshall)
		for (int k = 0; k < n; k++) {
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++) {
					if (distance[i][k] + distance[k][j] < distance[i][j]) {
						distance[i][j] = distance[i][k] + distance[k][j];
						next[i][j] = next[i][k];
					}
				}
			}
		}
	}

	public List<City> cities() {
		return Collections.unmodifiableList(cities);
	}

	public int size() {
		return cities.size();
	}

	public class City {
		public final int id;
		private final String name;
		private final double x;
		private final double y;
		private final List<City> neighbors = new ArrayList<>();

		private City(int id, String name, double x, double y) {
			this.id = id;
			this.name = name;
			this.x = x;
			this.y = y;
		}

		/** Length of the shortest road path to the other city. */
		public double distanceTo(City other) {
			return distance[id][other.id];
		}

		/** The cities after this one on the shortest road path to the other city, in a new list. */
		public List<City> pathTo(City other) {
			List<City> path = new ArrayList<>();
			for (int c = id; c != other.id; c = next[c][other.id]) {
				path.add(cities.get(next[c][other.id]));
			}
			return path;
		}

		public List<City> neighbors() {
			return Collections.unmodifiableList(neighbors);
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
