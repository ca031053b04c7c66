// Stand-in for the engine's FastMath: plain integer, bit and random helpers; it is not the engine's code.
package net.elvolin.util;

import java.util.Random;

import net.elvolin.math.Point;

import org.json.JSONObject;

public class FastMath {
    private static final Random RANDOM = new Random();

    public static int wrap(int v, int size) {
        return ((v % size) + size) % size;
    }

    public static Point wrap(Point p, int size) {
        return new Point(wrap(p.getX(), size), wrap(p.getY(), size));
    }

    /** X-major: x * size + y, the layout the terrain arrays use. */
    public static int pointToIndex(Point p, int size) {
        return p.getX() * size + p.getY();
    }

    public static Point indexToPoint(int index, int size) {
        return new Point(index / size, index % size);
    }

    /** {"exact": n} gives n; {"low": a, "high": b} gives a value in [a, b]. */
    public static int valueFromRandomDefinition(JSONObject def) {
        if (def.has("exact")) {
            return def.getInt("exact");
        }

        int low = def.getInt("low");
        int high = def.getInt("high");

        return low + RANDOM.nextInt(high - low + 1);
    }

    public static long seedToLong(Object seed) {
        if (seed == null) {
            return 0;
        }

        if (seed instanceof Number) {
            return ((Number) seed).longValue();
        }

        try {
            return Long.parseLong(seed.toString());
        } catch (NumberFormatException e) {
            return seed.toString().hashCode();
        }
    }

    public static Random randomFromSeed(Object seed) {
        return new Random(seedToLong(seed));
    }

    public static void shuffle(Object[] array, Random r) {
        for (int i = array.length - 1; i > 0; i--) {
            int j = r.nextInt(i + 1);
            Object t = array[i];
            array[i] = array[j];
            array[j] = t;
        }
    }

    public static <T> T randomItemFrom(T[] array) {
        return array[RANDOM.nextInt(array.length)];
    }

    public static int and(int a, int b) {
        return a & b;
    }

    public static int or(int a, int b) {
        return a | b;
    }

    public static int nand(int a, int b) {
        return ~(a & b);
    }

    public static int nor(int a, int b) {
        return ~(a | b);
    }

    public static int eor(int a, int b) {
        return a ^ b;
    }

    public static int enor(int a, int b) {
        return ~(a ^ b);
    }

    /** The low bits of v as an unsigned value: 4 bits of ~0b0110 give 0b1001. */
    public static int fixUnsigned(int v, int bits) {
        return v & ((1 << bits) - 1);
    }

    public static boolean bitAsBoolean(int v, int bit) {
        return ((v >> bit) & 1) != 0;
    }

    public static int diff(int a, int b) {
        return Math.abs(a - b);
    }
}
