/*
 * Accepts any file whose name ends in ".json", case-sensitively, whatever the directory.
 */
package net.elvolin.server.worldgen.procedural.instance.tile;

import java.io.File;
import java.io.FilenameFilter;

final class JsonFileFilter implements FilenameFilter {
	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".json");
	}
}
