// Stand-in for the engine's achievement definitions: it keeps the listeners registered per character; it is not the engine's code.
package net.elvolin.state.achievement;

import java.util.ArrayList;
import java.util.List;

import net.elvolin.state.character.PlayerCharacter;
import net.elvolin.state.metric.IMetricListener;

public class AchievementDefinitions {
    private final List<Object[]> registrations = new ArrayList<Object[]>();

    public void checkForMissingAchievements(PlayerCharacter pc) {
    }

    public void registerAchievements(PlayerCharacter pc, IMetricListener listener) {
        registrations.add(new Object[] { pc, listener });
    }

    public void checkAchievements(String metricId, Object value, Object applier, PlayerCharacter pc) {
    }
}
