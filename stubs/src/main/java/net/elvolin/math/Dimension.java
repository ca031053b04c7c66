// Stand-in for the engine's Dimension: a width and a height; it is not the engine's code.
package net.elvolin.math;

import org.json.JSONObject;

public class Dimension {
    private int w;
    private int h;

    public Dimension(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public Dimension(JSONObject json) {
        this(json.getInt("w"), json.getInt("h"));
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }
}
