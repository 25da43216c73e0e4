package template;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import logist.simulation.Vehicle;
import logist.task.Task;
import logist.topology.Topology.City;

/**
 * One solution of the pickup and delivery problem: the ordered actions of each
 * vehicle, and what they cost. Every candidate is valid: each task is picked up
 * before it is delivered, and no vehicle is over its capacity.
 */
public class Candidate {
    public List<Vehicle> vehicles;
    public List<List<PD_Action>> plans;
    public double cost;

    public Candidate(List<Vehicle> vehicles, List<List<PD_Action>> plans) {
        this.vehicles = vehicles;
        this.plans = plans;
        this.cost = 0;
        for (int vehicle_ind = 0; vehicle_ind < vehicles.size(); vehicle_ind++) {
            City current_city = vehicles.get(vehicle_ind).getCurrentCity();
            for (PD_Action act : plans.get(vehicle_ind)) {
                City next_city = act.is_pickup ? act.task.pickupCity : act.task.deliveryCity;
                this.cost += current_city.distanceTo(next_city) * vehicles.get(vehicle_ind).costPerKm();
                current_city = next_city;
            }
        }
    }

    public static Candidate SelectInitialSolution(Random random, List<Vehicle> vehicles, List<Task> tasks) {
        List<List<PD_Action>> plans = new ArrayList<>();
        for (int vehicle_ind = 0; vehicle_ind < vehicles.size(); vehicle_ind++) {
            plans.add(new ArrayList<>());
        }
        // each task to a random vehicle that can carry it, after what that vehicle already does
        for (Task task : tasks) {
            List<Integer> fitting = new ArrayList<>();
            for (int vehicle_ind = 0; vehicle_ind < vehicles.size(); vehicle_ind++) {
                if (vehicles.get(vehicle_ind).capacity() >= task.weight) {
                    fitting.add(vehicle_ind);
                }
            }
            List<PD_Action> plan = plans.get(fitting.get(random.nextInt(fitting.size())));
            plan.add(new PD_Action(task, true));
            plan.add(new PD_Action(task, false));
        }
        return new Candidate(vehicles, plans);
    }

    /**
     * For a random task of a random vehicle: the task moved to the front of each
     * other vehicle that can carry it, and its pickup and delivery put at each
     * other place in its own vehicle that stays within capacity.
     */
    public List<Candidate> ChooseNeighbours(Random random) {
        List<Candidate> neighbours = new ArrayList<>();
        List<Integer> busy = new ArrayList<>();
        for (int vehicle_ind = 0; vehicle_ind < vehicles.size(); vehicle_ind++) {
            if (!plans.get(vehicle_ind).isEmpty()) {
                busy.add(vehicle_ind);
            }
        }
        if (busy.isEmpty()) {
            return neighbours;
        }
        int from = busy.get(random.nextInt(busy.size()));
        Task task = plans.get(from).get(random.nextInt(plans.get(from).size())).task;
        List<PD_Action> rest = new ArrayList<>(plans.get(from));
        rest.removeIf(act -> act.task == task);

        for (int to = 0; to < vehicles.size(); to++) {
            if (to != from && vehicles.get(to).capacity() >= task.weight) {
                List<PD_Action> moved = new ArrayList<>(plans.get(to));
                moved.add(0, new PD_Action(task, true));
                moved.add(1, new PD_Action(task, false));
                neighbours.add(withPlans(from, rest, to, moved));
            }
        }
        for (int pickup = 0; pickup <= rest.size(); pickup++) {
            for (int delivery = pickup + 1; delivery <= rest.size() + 1; delivery++) {
                List<PD_Action> reordered = new ArrayList<>(rest);
                reordered.add(pickup, new PD_Action(task, true));
                reordered.add(delivery, new PD_Action(task, false));
                if (fits(vehicles.get(from), reordered)) {
                    neighbours.add(withPlans(from, reordered, from, reordered));
                }
            }
        }
        return neighbours;
    }

    private Candidate withPlans(int first, List<PD_Action> first_plan, int second, List<PD_Action> second_plan) {
        List<List<PD_Action>> new_plans = new ArrayList<>(plans);
        new_plans.set(first, first_plan);
        new_plans.set(second, second_plan);
        return new Candidate(vehicles, new_plans);
    }

    private static boolean fits(Vehicle vehicle, List<PD_Action> plan) {
        int load = 0;
        for (PD_Action act : plan) {
            load += act.is_pickup ? act.task.weight : -act.task.weight;
            if (load > vehicle.capacity()) {
                return false;
            }
        }
        return true;
    }
}
