/*
 * Weather information handler that takes all its behaviour from the string information provider
 * base.
 */
package net.elvolin.world.defaults.environment.item.arc.handler.information;

import net.elvolin.state.item.arc.handler.information.StringInformationProviderArcHandler;

public class WeatherInformationProviderArcHandler extends StringInformationProviderArcHandler {
}
