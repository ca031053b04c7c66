// Stand-in for the engine's Rect: a position and a size; it is not the engine's code.
package net.elvolin.math;

public class Rect {
    private final Point position;
    private final Dimension size;

    public Rect(int x, int y, int w, int h) {
        this.position = new Point(x, y);
        this.size = new Dimension(w, h);
    }

    public Dimension getSize() {
        return size;
    }

    public Point getPosition() {
        return position;
    }

    public int getX() {
        return position.getX();
    }

    public int getY() {
        return position.getY();
    }

    public int getW() {
        return size.getW();
    }

    public int getH() {
        return size.getH();
    }
}
