/*
 * Runs PreviewImageGenerator in a separate JVM through the Runner base class and rebuilds its
 * results from the lines that process prints. The heap size follows the configured world size, and
 * the arguments carry the config and directories. Each output line is sorted: tagged lines fill
 * worldId, tileset and images, and other INFO lines queue up until getLogEntries drains them.
 */
package net.elvolin.server.worldgen.procedural.client.runner;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.elvolin.client.Client;
import net.elvolin.client.runner.Runner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewImageGeneratorRunner extends Runner implements Runnable {
	/**
	 * Keyed by image key such as rawData or terrain; each value is the object logImage built,
	 * holding image and name.
	 */
	private JSONObject images										= null;
	private JSONObject tileset										= null;
	private JSONObject config										= null;
	private String worldId											= null;
	private ConcurrentLinkedQueue logEntries						= null;
	
	public PreviewImageGeneratorRunner(String instanceId, JSONObject config) {
		super(instanceId);
		
		this.setServerModsToClasspath(true);
		
		this.config								= config;
		this.images								= new JSONObject();
		this.logEntries							= new ConcurrentLinkedQueue();
	}
	
	/**
	 * Heap limit from the world.cfg size: 16384 or more gives 4096m, 8192 or more gives 2048m,
	 * 4096 or more gives 1024m, and anything smaller gives 512m; a missing key or config also
	 * gives 512m.
	 */
	protected String getXmx() {
		String xmx		= "512m";
		
		try {
			JSONObject worldCfg	= config.getJSONObject("world.cfg");
			int worldSize		= 0;
			
			if((worldSize=worldCfg.getInt("net.elvolin.server.worldgen.procedural.world.size"))>=16384) {
				xmx		= "4096m";
			}
			else if(worldSize>=8192) {
				xmx		= "2048m";
			}
			else if(worldSize>=4096) {
				xmx		= "1024m";
			}
		}
		catch(Exception e) {
		}
		
		return xmx;
	}
	
	protected void populateRunnerArguments(JSONObject args) {
		args.put("config", config);
		// PreviewImageGenerator.main needs both appDir and config in its argument object and exits
		// with code 1 without either; backslashes become slashes, so a base of C:\app\ gives
		// C:/app/dat/.
		args.put("appDir", (Client.getAppDir() + "dat/").replace("\\", "/"));
		args.put("logDir", Client.getAppDir().replace("\\", "/"));
	}
	
	protected void handleProcessOutput(String oneLine) {
		try {
			if(oneLine.startsWith("INFO: :: ")) {
				if(oneLine.startsWith("INFO: :: TERRAIN_IMAGE")) {
					// Limit 3 keeps any | inside the JSON, so a line ending in
					// TERRAIN_IMAGE|biomes|{...} gives the key biomes and the whole object.
					String[] itemizedData			= oneLine.split("\\|", 3);
					
					this.images.put(itemizedData[1], new JSONObject(itemizedData[2]));
				}
				else if(oneLine.startsWith("INFO: :: TILESET")) {
					// 16 is the length of "INFO: :: TILESET", so the rest of the line is the
					// tileset JSON; 17 below does the same for WORLD_ID.
					this.tileset					= new JSONObject(oneLine.substring(16));
				}
				else if(oneLine.startsWith("INFO: :: WORLD_ID")) {
					this.worldId					= oneLine.substring(17);
				}
			}
			else if(oneLine.startsWith("INFO: ")) {
				this.logEntries.add(oneLine.substring(6));
			}
		}
		catch(JSONException e) {
		}
	}
	
	protected void handleProcessOutput(String oneLine, String errorLine) {
	}
	
	protected String getRunnerClass() {
		return "net.elvolin.server.worldgen.procedural.client.runner.PreviewImageGenerator";
	}
	
	public JSONObject getImages() {
		return this.images;
	}
	
	public JSONObject getTileset() {
		return this.tileset;
	}
	
	public String getWorldId() {
		return this.worldId;
	}
	
	public JSONArray getLogEntries() {
		JSONArray entries			= new JSONArray();
		
		// Polling takes each entry off as it is read, so one added meanwhile waits for the next call.
		for(Object obj;(obj = this.logEntries.poll()) != null;) {
			entries.put((String)obj);
		}
		
		return entries;
	}
}
