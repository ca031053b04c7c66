// Stand-in for the engine's metrics manager: it keeps every metric update and passes it to the listeners of that metric; it is not the engine's code.
package net.elvolin.state.metric;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetricsManager {
    /** Every metric update, in order. */
    public final List<Map.Entry<String, Object>> updates = new ArrayList<Map.Entry<String, Object>>();

    private final Map<String, List<IMetricListener>> listeners = new HashMap<String, List<IMetricListener>>();

    /** Listeners get the update's value both as the value and as the new value (no earlier value is kept). */
    public void handleMetricUpdate(String metricId, Object value) {
        updates.add(new AbstractMap.SimpleEntry<String, Object>(metricId, value));

        if (listeners.containsKey(metricId)) {
            for (IMetricListener l : new ArrayList<IMetricListener>(listeners.get(metricId))) {
                l.metricUpdated(metricId, value, value);
            }
        }
    }

    public void addListener(String metricId, IMetricListener l) {
        listeners.computeIfAbsent(metricId, k -> new ArrayList<IMetricListener>()).add(l);
    }

    public void removeListener(String metricId, IMetricListener l) {
        if (listeners.containsKey(metricId)) {
            listeners.get(metricId).remove(l);
        }
    }
}
