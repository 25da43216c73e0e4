/* Stand-in for the Logist platform: a vehicle of an agent. */
package logist.simulation;

import logist.topology.Topology.City;

public class Vehicle {

	private final int capacity;
	private final int costPerKm;
	private final City homeCity;

	public Vehicle(int capacity, int costPerKm, City homeCity) {
		this.capacity = capacity;
		this.costPerKm = costPerKm;
		this.homeCity = homeCity;
	}

	public int capacity() {
		return capacity;
	}

	public int costPerKm() {
		return costPerKm;
	}

	public City homeCity() {
		return homeCity;
	}

	/** Nothing moves before the plans are made: the vehicle is at home. */
	public City getCurrentCity() {
		return homeCity;
	}
}
