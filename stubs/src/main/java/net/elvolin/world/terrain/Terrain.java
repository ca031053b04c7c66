// Stand-in for the engine's Terrain: it holds the layer arrays (x-major, x * size + y) and writes them to files; it is not the engine's code.
package net.elvolin.world.terrain;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.IntUnaryOperator;

import net.elvolin.command.ResponseOut;
import net.elvolin.math.Point;
import net.elvolin.state.Account;
import net.elvolin.state.item.IPlacementStrategy;
import net.elvolin.util.FastMath;
import net.elvolin.world.biome.Biome;

import org.json.JSONArray;
import org.json.JSONObject;

public class Terrain {
    public static final int CHUNK_UPDATE_MODE_NO_PI = 1;
    public static final int TERRAIN_EDIT_MODE_EXCAVATE = 2;

    /** Chunks are CHUNK_SIZE x CHUNK_SIZE tiles, numbered row by row. */
    public static final int CHUNK_SIZE = 16;

    private final long instanceId;
    private final short[] layers;
    private final byte[] elevation;
    private final byte[] biomeIds;
    private final Tileset tileset;
    private final JSONObject worldDef;
    private final Object seed;
    private final short size;
    private final Map biomes;
    private final Map<Integer, Chunk> chunks = new HashMap<Integer, Chunk>();
    private IPlacementStrategy placementStrategy;

    public Terrain(long instanceId, short[] layers, byte[] elevation, byte[] biomeIds, Tileset tileset, JSONObject worldDef, Object seed) {
        this.instanceId = instanceId;
        this.layers = layers;
        this.elevation = elevation;
        this.biomeIds = biomeIds;
        this.tileset = tileset;
        this.worldDef = worldDef;
        this.seed = seed;
        this.size = (short) Math.round(Math.sqrt(elevation.length));
        this.biomes = initBiomes(worldDef);
    }

    /** Biomes of worldDef's "biomes" array, keyed by their byte id. */
    public static Map initBiomes(JSONObject worldDef) {
        Map biomes = new LinkedHashMap();
        JSONArray a = worldDef == null ? null : worldDef.optJSONArray("biomes");

        for (int i = 0; a != null && i < a.length(); i++) {
            Biome b = new Biome(a.getJSONObject(i));
            biomes.put(b.getId(), b);
        }

        return biomes;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public short getSize() {
        return size;
    }

    public byte[] getElevationData() {
        return elevation;
    }

    public void setElevationData(int index, byte elevation) {
        this.elevation[index] = elevation;
    }

    public short[] getTerrainData() {
        return layers;
    }

    public byte[] getBiomeData() {
        return biomeIds;
    }

    public byte getElevationAt(int x, int y) {
        return elevation[index(x, y)];
    }

    /** The highest set bit of the tile's layer composite (0 when none is set). */
    public int getTopmostLayerAt(int x, int y) {
        int v = layers[index(x, y)] & 0xffff;
        return v == 0 ? 0 : 31 - Integer.numberOfLeadingZeros(v);
    }

    public Chunk getChunkForCoord(int x, int y) {
        int perRow = (size + CHUNK_SIZE - 1) / CHUNK_SIZE;
        int id = (FastMath.wrap(y, size) / CHUNK_SIZE) * perRow + FastMath.wrap(x, size) / CHUNK_SIZE;

        Chunk c = chunks.get(id);

        if (c == null) {
            chunks.put(id, c = new Chunk(id));
        }

        return c;
    }

    /** Writes the chunk id, then layer (short), elevation and biome (bytes) of each of its tiles, row by row. */
    public void getTerrainChunk(int chunkId, ResponseOut out) {
        int perRow = (size + CHUNK_SIZE - 1) / CHUNK_SIZE;
        int x0 = (chunkId % perRow) * CHUNK_SIZE;
        int y0 = (chunkId / perRow) * CHUNK_SIZE;

        out.writeInt(chunkId);

        for (int y = y0; y < Math.min(y0 + CHUNK_SIZE, size); y++) {
            for (int x = x0; x < Math.min(x0 + CHUNK_SIZE, size); x++) {
                out.writeShort(layers[index(x, y)]);
                out.write(elevation[index(x, y)]);
                out.write(biomeIds[index(x, y)]);
            }
        }
    }

    public void recomputeImpassabilityFlags() {
        for (Chunk c : chunks.values()) {
            c.recomputeImpassabilityFlags();
        }
    }

    public Biome getBiome(byte id) {
        return (Biome) biomes.get(id);
    }

    public byte getBiomeAt(int x, int y) {
        return biomeIds[index(x, y)];
    }

    public Collection<Byte> listBiomeIds() {
        return (Set<Byte>) biomes.keySet();
    }

    public int[] getSpawnableIndicesForBiome(byte biome) {
        List<Integer> found = new ArrayList<Integer>();

        for (int i = 0; i < biomeIds.length; i++) {
            if (biomeIds[i] == biome) {
                found.add(i);
            }
        }

        int[] indices = new int[found.size()];

        for (int i = 0; i < indices.length; i++) {
            indices[i] = found.get(i);
        }

        return indices;
    }

    /** True when a tile whose squared distance from p is at most dist2 (wrapped) has another elevation than p. */
    public boolean elevationChangeInRangeOf(Point p, int dist2) {
        return changeInRangeOf(p, dist2, i -> elevation[i]);
    }

    /** True when a tile whose squared distance from p is at most dist2 (wrapped) has another layer composite than p. */
    public boolean terrainChangeInRangeOf(Point p, int dist2) {
        return changeInRangeOf(p, dist2, i -> layers[i]);
    }

    private boolean changeInRangeOf(Point p, int dist2, IntUnaryOperator valueAt) {
        int v = valueAt.applyAsInt(index(p.getX(), p.getY()));
        int r = (int) Math.sqrt(dist2);

        for (int y = -r; y <= r; y++) {
            for (int x = -r; x <= r; x++) {
                if (x * x + y * y <= dist2 && valueAt.applyAsInt(index(p.getX() + x, p.getY() + y)) != v) {
                    return true;
                }
            }
        }

        return false;
    }

    /** Loaded from worldDef's "placementStrategy" {"class", "args"} on first use; none gives null. */
    public IPlacementStrategy getPlacementStrategy() {
        if (placementStrategy == null && worldDef != null && worldDef.has("placementStrategy")) {
            JSONObject def = worldDef.getJSONObject("placementStrategy");

            try {
                placementStrategy = (IPlacementStrategy) Terrain.class.getClassLoader().loadClass(def.getString("class")).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }

            placementStrategy.init(def.optJSONObject("args"));
        }

        return placementStrategy;
    }

    /** Returns the id of the chunk holding (x, y). */
    public Collection updateLayers(Account account, int a, int x, int y, int mode) {
        Set<Integer> updated = new TreeSet<Integer>();
        updated.add(getChunkForCoord(x, y).getId());
        return updated;
    }

    /** Writes instance id, size, then the layers (shorts), elevation and biome ids (bytes). */
    public void saveTerrainData(File f) throws IOException {
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }

        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeLong(instanceId);
            out.writeShort(size);

            for (short l : layers) {
                out.writeShort(l);
            }

            out.write(elevation);
            out.write(biomeIds);
        }
    }

    public Object getLayerImageData() {
        return new JSONArray(layers);
    }

    public Object getElevationImageData() {
        return new JSONArray(elevation);
    }

    public Object getBiomeImageData() {
        return new JSONArray(biomeIds);
    }

    private int index(int x, int y) {
        return FastMath.wrap(x, size) * size + FastMath.wrap(y, size);
    }
}
