/*
 * Stand-in for the Logist platform: the start. It runs one auction between two agents
 * on config/auction.xml, each agent loaded from its module's classes with a class loader of its own.
 */
package logist;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import logist.agent.Agent;
import logist.behavior.AuctionBehavior;
import logist.config.Parsers;
import logist.simulation.Vehicle;
import logist.task.DefaultTaskDistribution;
import logist.task.Task;
import logist.topology.Topology;

public class LogistPlatform {

	private static LogistSettings settings;

	/** The settings that the platform runs with, read from config/settings_auction.xml. */
	public static synchronized LogistSettings getSettings() {
		if (settings == null) {
			try {
				settings = Parsers.parseSettings("config" + File.separator + "settings_auction.xml");
			} catch (Exception e) {
				throw new IllegalStateException("cannot read config/settings_auction.xml", e);
			}
		}
		return settings;
	}

	/** Arguments: the module folder and class name of each of the two agents. */
	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("usage: LogistPlatform <module folder> <agent class> <module folder> <agent class>");
			System.exit(2);
		}
		getSettings();
		Auction auction = load("config" + File.separator + "auction.xml");
		auction.run(loadAgent(args[0], args[1]), loadAgent(args[2], args[3])).print(System.out);
	}

	static AuctionBehavior loadAgent(String folder, String className) throws Exception {
		URL classes = new File(folder, "target" + File.separator + "classes").toURI().toURL();
		ClassLoader loader = new URLClassLoader(new URL[] { classes }, LogistPlatform.class.getClassLoader());
		return (AuctionBehavior) loader.loadClass(className).getDeclaredConstructor().newInstance();
	}

	/** Reads the cities, roads, agents' vehicles, number of tasks and seed, and draws the tasks. */
	public static Auction load(String path) throws Exception {
		Element root = Parsers.parseXml(path);
		NodeList cityNodes = root.getElementsByTagName("city");
		String[] names = new String[cityNodes.getLength()];
		double[][] positions = new double[names.length][];
		for (int i = 0; i < names.length; i++) {
			Element city = (Element) cityNodes.item(i);
			names[i] = city.getAttribute("name");
			positions[i] = new double[] { Double.parseDouble(city.getAttribute("x")), Double.parseDouble(city.getAttribute("y")) };
		}
		List<String> index = Arrays.asList(names);
		NodeList roadNodes = root.getElementsByTagName("road");
		int[][] roads = new int[roadNodes.getLength()][];
		for (int i = 0; i < roads.length; i++) {
			Element road = (Element) roadNodes.item(i);
			roads[i] = new int[] { index.indexOf(road.getAttribute("from")), index.indexOf(road.getAttribute("to")) };
		}
		Topology topology = new Topology(names, positions, roads);

		NodeList agentNodes = root.getElementsByTagName("agent");
		Agent[] agents = new Agent[agentNodes.getLength()];
		int minCapacity = Integer.MAX_VALUE;
		for (int a = 0; a < agents.length; a++) {
			NodeList vehicleNodes = ((Element) agentNodes.item(a)).getElementsByTagName("vehicle");
			List<Vehicle> vehicles = new ArrayList<>();
			for (int v = 0; v < vehicleNodes.getLength(); v++) {
				Element vehicle = (Element) vehicleNodes.item(v);
				int capacity = Integer.parseInt(vehicle.getAttribute("capacity"));
				vehicles.add(new Vehicle(capacity, Integer.parseInt(vehicle.getAttribute("cost-per-km")),
						topology.cities().get(index.indexOf(vehicle.getAttribute("home")))));
				minCapacity = Math.min(minCapacity, capacity);
			}
			agents[a] = new Agent(a, vehicles);
		}

		Random random = new Random(Long.parseLong(root.getAttribute("seed")));
		DefaultTaskDistribution distribution = new DefaultTaskDistribution(topology, minCapacity, random);
		List<Task> tasks = new ArrayList<>();
		for (int i = 0; i < Integer.parseInt(root.getAttribute("tasks")); i++) {
			tasks.add(distribution.createTask(i, random));
		}
		return new Auction(topology, distribution, agents, tasks);
	}
}
