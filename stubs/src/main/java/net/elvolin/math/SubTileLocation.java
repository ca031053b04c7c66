// Stand-in for the engine's SubTileLocation: a fractional x and y within tiles; it is not the engine's code.
package net.elvolin.math;

public class SubTileLocation {
    private double x;
    private double y;

    public SubTileLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public SubTileLocation(SubTileLocation other) {
        this(other.x, other.y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void addX(double dx) {
        x += dx;
    }

    public void addY(double dy) {
        y += dy;
    }
}
