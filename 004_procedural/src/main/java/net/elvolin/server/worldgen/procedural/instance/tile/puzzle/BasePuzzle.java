package net.elvolin.server.worldgen.procedural.instance.tile.puzzle;

import net.bytten.metazelda.Room;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;

/**
 * A puzzle of a tile-based room. The constructor only reads the definition; init gives it its room
 * id and instance at run time.
 */
public abstract class BasePuzzle {
    private String id;
    private boolean externallyLinkable;
    protected String uiComponent;

    protected int roomId;
    protected Instance instance;

    public BasePuzzle(JSONObject puzzleDef) {
        this.id = puzzleDef.getString("id");
        this.externallyLinkable = puzzleDef.optBoolean("externallyLinkable", false);
        this.uiComponent = puzzleDef.optString("uiComponent", null);
    }

    public String getId() {
        return id;
    }

    public void init(int roomId, Instance instance) {
        this.roomId = roomId;
        this.instance = instance;
    }

    public void playerEnteredRoom(PlayerCharacter pc) {
    }

    public void playerLeftRoom(PlayerCharacter pc) {
    }

    public void update(long delta) {
    }

    public void generate(PlaceableItemCache cache, JSONObject dungeonMetadata, Room room) {
    }

    public boolean isExternallyLinkable() {
        return externallyLinkable;
    }
}
