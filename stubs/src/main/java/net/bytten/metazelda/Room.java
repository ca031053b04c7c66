// Stand-in for the metazelda library's Room: it holds its cells, edges, item, key level, flags and intensity; it is not the library's code.
package net.bytten.metazelda;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.bytten.metazelda.util.Coords;

public class Room {
    public int id;

    private final Set<Coords> coords = new LinkedHashSet<Coords>();
    private final List<Edge> edges = new ArrayList<Edge>();
    private final Precond precond;
    private Symbol item;
    private boolean start, goal, boss, isSwitch;
    private double intensity;

    public Room(int id, Coords coords, Precond precond) {
        this.id = id;
        this.coords.add(coords);
        this.precond = precond;
    }

    public Set<Coords> getCoords() {
        return coords;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    public Symbol getItem() {
        return item;
    }

    public void setItem(Symbol item) {
        this.item = item;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public boolean isGoal() {
        return goal;
    }

    public void setGoal(boolean goal) {
        this.goal = goal;
    }

    public boolean isBoss() {
        return boss;
    }

    public void setBoss(boolean boss) {
        this.boss = boss;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean isSwitch) {
        this.isSwitch = isSwitch;
    }

    public double getIntensity() {
        return intensity;
    }

    public void setIntensity(double intensity) {
        this.intensity = intensity;
    }

    public Precond getPrecond() {
        return precond;
    }
}
