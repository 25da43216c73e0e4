package template;

import logist.topology.Topology;

/**
 * An action is a pickup or deliver
 * It contains a {@link logist.topology.Topology.City City} and a type variable (pickup or deliver)
 * as well as the amount of freight to pick up and an unique id,
 * note that the entire freight will always be delivered
 */
public class PD_Action {
    private enum actionType { PICKUP, DELIVER }

    private actionType aType;
    private Topology.City city;
    private int weight;
    public int id;

    /**
     * Constructs an action,
     * signifies whether or not an action is a pickup or delivery.
     * Note that the entire freight will be delivered.
     * @param isPickup true for a pickup, false for a delivery
     * @param city The city in which an action takes place
     * @param weight The weight to handle
     * @param id The task id this action is related to
     */
    public PD_Action(boolean isPickup, Topology.City city, int weight, int id){
        this.aType = (isPickup) ? actionType.PICKUP : actionType.DELIVER;
        this.city = city;
        this.weight = weight;
        this.id = id;
    }

    public Topology.City getCity(){
        return this.city;
    }

    /**
     * Negative value if this is a delivery, positive if this is a pickup
     * @return the amount of weight needed
     */
    public int getWeight() {
        if(aType == actionType.PICKUP){
            return weight;
        } 
        //Else (if DELIVERY)
        else{
        	return -weight;
        }
    }

    public boolean isPickup(){
        return this.aType == actionType.PICKUP;
    }

    public boolean isDeliver(){
        return this.aType == actionType.DELIVER;
    }
}
