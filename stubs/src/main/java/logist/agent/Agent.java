/* Stand-in for the Logist platform: an agent's id and vehicles. */
package logist.agent;

import java.util.Collections;
import java.util.List;

import logist.simulation.Vehicle;

public class Agent {

	private final int id;
	private final List<Vehicle> vehicles;

	public Agent(int id, List<Vehicle> vehicles) {
		this.id = id;
		this.vehicles = Collections.unmodifiableList(vehicles);
	}

	public int id() {
		return id;
	}

	public List<Vehicle> vehicles() {
		return vehicles;
	}
}
