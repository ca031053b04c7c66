package net.elvolin.server.worldgen.procedural.instance.tile.puzzle;

import net.bytten.metazelda.Room;
import net.elvolin.command.CommandProperties;
import net.elvolin.command.ex.CommandNotSupportedException;
import net.elvolin.command.ex.IsNotServerInvokedCommand;
import net.elvolin.server.worldgen.procedural.instance.tile.puzzle.command.PuzzleStateUpdateCommand;
import net.elvolin.state.State;
import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.item.PlaceableItemCache;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;

/**
 * A puzzle of a tile-based room. The constructor only reads the definition ("id", optional
 * "externallyLinkable" and "uiComponent"); init gives it its room id and instance at run time.
 * With a uiComponent, a player entering the room gets PROCEDURAL.PUZZLE.STATE.UPDATE INIT and one
 * leaving it gets DESTRUCT.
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
        queueStateUpdate(PuzzleStateUpdateCommand.PUZZLE_STATE_MODE_INIT, pc, null);
    }

    public void playerLeftRoom(PlayerCharacter pc) {
        queueStateUpdate(PuzzleStateUpdateCommand.PUZZLE_STATE_MODE_DESTRUCT, pc, null);
    }

    public void update(long delta) {
    }

    public void generate(PlaceableItemCache cache, JSONObject dungeonMetadata, Room room) {
    }

    public boolean isExternallyLinkable() {
        return externallyLinkable;
    }

    /** Queues the state update for actor only, or for the whole instance when actor is null; nothing without a uiComponent. */
    protected void queueStateUpdate(int mode, PlayerCharacter actor, JSONObject state) {
        if (uiComponent == null) {
            return;
        }

        CommandProperties props = new CommandProperties();

        props.setInt("mode", mode);
        props.set("instanceId", instance.getInstanceId());
        props.set("roomId", (short) roomId);
        props.setString("puzzleId", id);
        props.setString("uiComponent", uiComponent);

        if (state != null) {
            props.set("state", state);
        }

        if (actor != null) {
            props.setPlayerCharacter("actor", actor);
        }

        try {
            State.instance().getGame().addIncomingRequest("PROCEDURAL.PUZZLE.STATE.UPDATE", props);
        } catch (CommandNotSupportedException e) {
        } catch (IsNotServerInvokedCommand e) {
        }
    }
}
