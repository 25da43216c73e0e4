/*
 * Runs a time-bounded stochastic local search over Candidate assignments of tasks to vehicles and
 * turns a candidate into logist plans. plan starts from Candidate.SelectInitialSolution and, until
 * its time budget is spent, replaces the current candidate with LocalChoice over its neighbours.
 * It then returns the plans built by PlanFromSolution together with the last candidate.
 * PlanFromSolution walks each vehicle's pickup and delivery actions in order and can swap in
 * matching Task objects from another set.
 */
package template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import logist.plan.Action;
import logist.plan.Plan;
import logist.simulation.Vehicle;
import logist.task.Task;
import logist.topology.Topology.City;

public class CentralizedPlan {
    /**
     * timeout_plan is in milliseconds; p goes to LocalChoice on every step.
     */
    public static Pair<List<Plan>, Candidate> plan(List<Vehicle> vehicles, ArrayList<Task> tasks, Random random, long timeout_plan, double p) {
        long time_start = System.currentTimeMillis();
        // prepare to iterate
        List<Task> task_list = new ArrayList<>(tasks);
        // get initial solution and calculate cost
        Candidate current = Candidate.SelectInitialSolution(random, vehicles, task_list);

        // With no tasks, the initial candidate is returned without any search.
        if (tasks.size() == 0) {
            // No tasks therefore just return the constructed  list of plans.
            return (new Pair<List<Plan>, Candidate> (PlanFromSolution(current), current));
        }

        // loop that runs until timeout is reached, we keep improving the solution within this timeout
        boolean timeout_reached = false;
        // The clock is checked only after a full step, so the search can run past the budget by
        // one step; the result is the last candidate, not necessarily the cheapest one seen.
        while (!timeout_reached) {
            // iterate
            // get neighbours of the iteration
            Candidate previous = current;
            List<Candidate> neighbours = previous.ChooseNeighbours(random);
            current = LocalChoice(neighbours, previous, random, p);

            // check if timeout has been reached, stop if so
            long current_time = System.currentTimeMillis();
            if ((current_time - time_start) > timeout_plan) {
                timeout_reached = true;
            }
        }

        List<Plan> plan = PlanFromSolution(current);
        return (new Pair<List<Plan>, Candidate> (plan, current));
    }

    /**
     * Ties go to the first cheapest neighbour, which is returned even if it costs more than
     * current. An empty neighbours list throws unless current is kept.
     */
    public static Candidate LocalChoice(List<Candidate> neighbours, Candidate current, Random random, double p) {
        // With probability p keep the current candidate, otherwise take the cheapest neighbour
        if (random.nextFloat() < p) {
            return current;
        }
        int best_cost_index = 0;
        double best_cost = neighbours.get(best_cost_index).cost;
        for (int n_ind = 1; n_ind < neighbours.size(); n_ind++) {
            if (neighbours.get(n_ind).cost < best_cost) {
                best_cost_index = n_ind;
                best_cost = neighbours.get(best_cost_index).cost;
            }
        }
        return neighbours.get(best_cost_index);
    }

    /**
     * Builds plans from the candidate's own Task objects.
     */
    public static List<Plan> PlanFromSolution(Candidate solution) {
        return PlanFromSolution(solution, null, null);
    }
    /**
     * Builds one plan per vehicle, reading solution.vehicles and solution.plans as parallel lists.
     * With mapping lists, each candidate task is replaced by the mapping_to task with the same id,
     * reward, delivery city and weight.
     */
    public static List<Plan> PlanFromSolution(Candidate solution, ArrayList<Task> mapping_from, ArrayList<Task> mapping_to) {
        boolean mapping = !(mapping_from == null);
        HashMap<Integer, Task> mappingHashMap = new HashMap<>();
        if (mapping) {
            for (Task task : mapping_from) {
                for (Task task1 : mapping_to) {
                    if (
                            task.reward == task1.reward &&
                                    task.id == task1.id &&
                                    task.pickupCity.toString().equals(task.pickupCity.toString()) &&
                                    task.deliveryCity.toString().equals(task1.deliveryCity.toString()) &&
                                    task.weight == task1.weight
                    ) {
                        mappingHashMap.put(task.id, task1);
                    }
                }
            }
            // Every task in mapping_to needs a match; for example, 3 won tasks against a final set
            // of 4 returns null.
            if (mappingHashMap.keySet().size() != mapping_to.size()) {
                // If a task isn't found, it means we can't re use this plan in the future.
                return null;
            }
        }
        List<Plan> plan_list = new ArrayList<>();
        for (int vehicle_ind = 0; vehicle_ind < solution.vehicles.size(); vehicle_ind++) {
            Vehicle v = solution.vehicles.get(vehicle_ind);
            List<PD_Action> plan = solution.plans.get(vehicle_ind);
            City current_city = v.getCurrentCity();
            // Each plan starts at the vehicle's current city, which is also where the first move
            // begins.
            Plan v_plan = new Plan(current_city, new Action[] {});

            for (PD_Action act : plan) {
                Task task = act.task;
                if (mapping) {
                    if (!mappingHashMap.containsKey(task.id)) {
                        return null;
                    }
                    task = mappingHashMap.get(task.id);
                }
                City next_city;
                if (act.is_pickup) {
                    next_city = task.pickupCity;
                } else {
                    next_city = task.deliveryCity;
                }
                // pathTo gives the cities after current_city up to next_city, each appended as one
                // move; if the vehicle is already there, no move is added.
                for (City move_city : current_city.pathTo(next_city)) {
                    v_plan.appendMove(move_city);
                }
                if (act.is_pickup) {
                    v_plan.appendPickup(task);
                } else {
                    v_plan.appendDelivery(task);
                }
                current_city = next_city;
            }
            plan_list.add(v_plan);
        }
        return plan_list;
    }
}
