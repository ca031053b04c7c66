// Stand-in for the engine's State: the singleton holding the world, game, interpreter, accounts and connected characters a host sets; it is not the engine's code.
package net.elvolin.state;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import net.elvolin.command.core.console.Interpreter;
import net.elvolin.state.character.PlayerCharacter;

public class State {
    private static final State INSTANCE = new State();

    /** Accounts kicked, as "accountName: message", in order. */
    public final List<String> kicks = new ArrayList<String>();

    private final Game game = new Game();
    private final Interpreter interpreter = new Interpreter();
    private final List<Account> accounts = new ArrayList<Account>();
    private final List<PlayerCharacter> characters = new ArrayList<PlayerCharacter>();
    private final List<IPlayerCharacterConnectionListener> listeners = new ArrayList<IPlayerCharacterConnectionListener>();
    private final Set<String> gms = new HashSet<String>();
    private final Set<String> superUsers = new HashSet<String>();
    private World world;
    private String assetsUrlBase = "";

    public static State instance() {
        return INSTANCE;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public Game getGame() {
        return game;
    }

    public Interpreter getInterpreter() {
        return interpreter;
    }

    public void addAccount(Account account) {
        accounts.add(account);
    }

    /** Connects a character and tells every connection listener. */
    public void addCharacter(PlayerCharacter pc) {
        characters.add(pc);

        for (IPlayerCharacterConnectionListener l : new ArrayList<IPlayerCharacterConnectionListener>(listeners)) {
            l.characterConnected(pc);
        }
    }

    /** Disconnects a character and tells every connection listener. */
    public void removeCharacter(PlayerCharacter pc) {
        characters.remove(pc);

        for (IPlayerCharacterConnectionListener l : new ArrayList<IPlayerCharacterConnectionListener>(listeners)) {
            l.characterDisconnected(pc);
        }
    }

    public List<PlayerCharacter> listActiveCharactersInInstance(long instanceId) {
        List<PlayerCharacter> found = new ArrayList<PlayerCharacter>();

        for (PlayerCharacter pc : characters) {
            if (pc.getInstanceId() == instanceId) {
                found.add(pc);
            }
        }

        return found;
    }

    public void setGm(String accountName, boolean gm) {
        if (gm) {
            gms.add(accountName);
        } else {
            gms.remove(accountName);
        }
    }

    public void setSuperUser(String accountName, boolean superUser) {
        if (superUser) {
            superUsers.add(accountName);
        } else {
            superUsers.remove(accountName);
        }
    }

    public boolean isSuperUser(String accountName) {
        return superUsers.contains(accountName);
    }

    public boolean isGm(String accountName) {
        return gms.contains(accountName);
    }

    /** Records the kick and drops the account. */
    public void kickAccount(String accountName, String message) {
        kicks.add(accountName + ": " + message);
        accounts.removeIf(a -> a.getAccountName().equals(accountName));
    }

    public void addPlayerCharacterConnectionListener(IPlayerCharacterConnectionListener l) {
        listeners.add(l);
    }

    public PlayerCharacter findCharacter(String name) {
        for (PlayerCharacter pc : characters) {
            if (pc.getName().equals(name)) {
                return pc;
            }
        }

        return null;
    }

    public String getAssetsUrlBase() {
        return assetsUrlBase;
    }

    public void setAssetsUrlBase(String base) {
        this.assetsUrlBase = base;
    }

    /**
     * Builds def["class"] through its (JSONObject) constructor, given def["args"] when present,
     * otherwise def itself.
     */
    public static Object makeObjectFromJSONDefinition(JSONObject def) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Class<?> type = State.class.getClassLoader().loadClass(def.getString("class"));

        try {
            return type.getConstructor(JSONObject.class).newInstance(def.has("args") ? def.getJSONObject("args") : def);
        } catch (NoSuchMethodException e) {
            throw new InstantiationException(e.toString());
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException)e.getCause();
            }

            throw new InstantiationException(String.valueOf(e.getCause()));
        }
    }

    public interface IPlayerCharacterConnectionListener {
        void characterConnected(PlayerCharacter pc);

        void characterDisconnected(PlayerCharacter pc);
    }
}
