// Stand-in for the engine's Location: a point in an instance; it is not the engine's code.
package net.elvolin.math;

public class Location {
    private final long instanceId;
    private final Point location;

    public Location(long instanceId, Point p) {
        this.instanceId = instanceId;
        this.location = p;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public Point getLocation() {
        return location;
    }
}
