// Stand-in for the engine's Account: a player's account, its active character, editor view and connection; it is not the engine's code.
package net.elvolin.state;

import net.elvolin.math.Point;
import net.elvolin.net.Connection;
import net.elvolin.state.character.PlayerCharacter;

public class Account {
    private final String accountName;
    private final int screenW;
    private final int screenH;
    private final Point editingLocation = new Point();
    private final Connection connection = new Connection(this);
    private PlayerCharacter activeCharacter;
    private int gameMode;

    public Account(String accountName, int screenW, int screenH) {
        this.accountName = accountName;
        this.screenW = screenW;
        this.screenH = screenH;
    }

    public PlayerCharacter getActiveCharacter() {
        return activeCharacter;
    }

    public void setActiveCharacter(PlayerCharacter pc) {
        this.activeCharacter = pc;
    }

    public Point getEditingLocation() {
        return editingLocation;
    }

    public int getScreenW() {
        return screenW;
    }

    public int getScreenH() {
        return screenH;
    }

    public Connection getConnection() {
        return connection;
    }

    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public String getAccountName() {
        return accountName;
    }
}
