// Stand-in for the engine's Point: integer x and y; the arithmetic methods change this point and return it; it is not the engine's code.
package net.elvolin.math;

import org.json.JSONObject;

public class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this(p.x, p.y);
    }

    public Point(JSONObject json) {
        this(json.getInt("x"), json.getInt("y"));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void addX(int dx) {
        x += dx;
    }

    public void addY(int dy) {
        y += dy;
    }

    public Point set(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Point add(Point p) {
        return set(x + p.x, y + p.y);
    }

    public void add(int n) {
        set(x + n, y + n);
    }

    public void mult(int n) {
        set(x * n, y * n);
    }

    public Point sub(Point p) {
        return set(x - p.x, y - p.y);
    }

    public boolean equals(int x, int y) {
        return this.x == x && this.y == y;
    }

    public JSONObject toJSONObject() {
        return new JSONObject().put("x", x).put("y", y);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
