/* Stand-in for the Logist platform: what one vehicle does, from the city where it starts. */
package logist.plan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import logist.task.Task;
import logist.topology.Topology.City;

public class Plan implements Iterable<Action> {

	/** A plan with no actions. */
	public static final Plan EMPTY = new Plan(null);

	private final City initialCity;
	private final List<Action> actions = new ArrayList<>();

	public Plan(City initialCity, Action... actions) {
		this.initialCity = initialCity;
		this.actions.addAll(Arrays.asList(actions));
	}

	public void appendMove(City city) {
		actions.add(new Action(Action.Kind.MOVE, city, null));
	}

	public void appendPickup(Task task) {
		actions.add(new Action(Action.Kind.PICKUP, null, task));
	}

	public void appendDelivery(Task task) {
		actions.add(new Action(Action.Kind.DELIVERY, null, task));
	}

	public City initialCity() {
		return initialCity;
	}

	public double totalDistance() {
		double distance = 0;
		City city = initialCity;
		for (Action action : actions) {
			if (action.kind == Action.Kind.MOVE) {
				distance += city.distanceTo(action.city);
				city = action.city;
			}
		}
		return distance;
	}

	@Override
	public Iterator<Action> iterator() {
		return actions.iterator();
	}
}
