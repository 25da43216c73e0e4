package TaltaVex;

import java.util.ArrayList;
import java.util.List;

import logist.simulation.Vehicle;
import logist.topology.Topology.City;

/**
 * A vehicle as the agent models it: one of its own, or one of a guessed
 * configuration of the opponent.
 */
public class MyVehicle {

	private int capacity;
	private int costPerKm;
	private City home;
	private int id;

	public MyVehicle(int capacity, int costPerKm, City home, int id) {
		this.capacity = capacity;
		this.costPerKm = costPerKm;
		this.home = home;
		this.id = id;
	}

	/**
	 * The agent's vehicles, in the same order
	 */
	public static List<MyVehicle> transform(List<Vehicle> vehicles) {
		List<MyVehicle> list = new ArrayList<MyVehicle>();
		for (int i = 0; i < vehicles.size(); i++) {
			Vehicle v = vehicles.get(i);
			list.add(new MyVehicle(v.capacity(), v.costPerKm(), v.getCurrentCity(), i));
		}
		return list;
	}

	public int capacity() {
		return capacity;
	}

	public int costPerKm() {
		return costPerKm;
	}

	public City getCurrentCity() {
		return home;
	}

	@Override
	public String toString() {
		return "Vehicle " + id + " (capacity " + capacity + ", cost per km " + costPerKm + ", in " + home + ")";
	}
}
