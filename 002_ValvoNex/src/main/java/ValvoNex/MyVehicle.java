package ValvoNex;

import logist.simulation.Vehicle;
import logist.topology.Topology.City;

/**
 * A vehicle as the agent plans with it: one of its own, or one of the modelled
 * opponent, whose city is a guess.
 */
public class MyVehicle {

	private City initCity;
	private int capacity;
	private int costPerKm;

	public MyVehicle(Vehicle vehicle) {
		this(vehicle, vehicle.homeCity(), vehicle.capacity(), vehicle.costPerKm());
	}

	/**
	 * @param vehicle the platform's vehicle, or null for a modelled one
	 */
	public MyVehicle(Vehicle vehicle, City initCity, int capacity, int costPerKm) {
		this.initCity = initCity;
		this.capacity = capacity;
		this.costPerKm = costPerKm;
	}

	public int getCapacity() {
		return capacity;
	}

	public int getCostPerKm() {
		return costPerKm;
	}

	public City getInitCity() {
		return initCity;
	}

	public void setInitCity(City initCity) {
		this.initCity = initCity;
	}
}
