// Stand-in for the engine's IMetricListener: the metric update callback; it is not the engine's code.
package net.elvolin.state.metric;

public interface IMetricListener {
    void metricUpdated(String metricId, Object value, Object applier);
}
