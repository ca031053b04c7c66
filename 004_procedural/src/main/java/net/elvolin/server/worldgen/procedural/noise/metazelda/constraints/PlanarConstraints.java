/*
 * Limits dungeon generation to a grid around the origin and to counts of spaces, keys and
 * switches, and converts those limits to and from JSON. The constructors cap the space count at
 * width times height. validRoomCoords rejects any coordinate outside the width and height bounds.
 */
package net.elvolin.server.worldgen.procedural.noise.metazelda.constraints;

import net.bytten.metazelda.constraints.CountConstraints;
import net.bytten.metazelda.util.Coords;
import net.elvolin.io.JSONObjectSerializable;

import org.json.JSONObject;

public class PlanarConstraints extends CountConstraints implements JSONObjectSerializable {
	public static final int DEFAULT_MAX_KEYS = 4;
	public static final int DEFAULT_MAX_SWITCHES = 1;
	
	private int maxWidth, maxHeight;
	
	public PlanarConstraints(JSONObject tag) {
		// All five keys are required; getInt throws if any one is missing.
		this(tag.getInt("maxWidth"),tag.getInt("maxHeight"),tag.getInt("maxSpaces"),tag.getInt("maxKeys"),tag.getInt("maxSwitches"));
	}
	
    public PlanarConstraints(int w, int h, int maxSpaces) {
        this(w, h, maxSpaces, DEFAULT_MAX_KEYS, DEFAULT_MAX_SWITCHES);
    }

    public PlanarConstraints(int w, int h, int maxSpaces, int maxKeys, int maxSwitches) {
        // For w 4, h 3 and maxSpaces 20, the inherited space limit becomes 12.
        super(Math.min(maxSpaces, w*h), maxKeys, maxSwitches);
        this.maxWidth = w;
        this.maxHeight = h;
    }

    @Override
    protected boolean validRoomCoords(Coords c) {
        // Accepts x in (-w/2, w/2] with integer division. For w 5 that is -1 to 2, four columns,
        // and for w 4 it is also -1 to 2.
        if(c.x <= -(maxWidth/2) || c.x > maxWidth / 2) {
            return false;
        }
        
        if( c.y <= -(maxHeight / 2) || c.y > maxHeight / 2 ) {
            return false;
        }
        
        return true;
    }

	@Override
	public void fromJSONObject(JSONObject json) {
		this.maxWidth = json.getInt("maxWidth");
		this.maxHeight = json.getInt("maxHeight");
		this.maxSpaces = json.getInt("maxSpaces");
		this.maxKeys = json.getInt("maxKeys");
		this.maxSwitches = json.getInt("maxSwitches");
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		json.put("maxWidth",this.maxWidth);
		json.put("maxHeight",this.maxHeight);
		json.put("maxSpaces",this.maxSpaces);
		json.put("maxKeys",this.maxKeys);
		json.put("maxSwitches",this.maxSwitches);
		return json;
	}
}
