package TaltaVex;

import logist.agent.Agent;
import logist.task.TaskDistribution;
import logist.topology.Topology;

/**
 * A* planner of the agent; the auction agent only creates it.
 */
public class Astar {

	public Astar(Topology topology, TaskDistribution distribution, Agent agent) {
	}
}
