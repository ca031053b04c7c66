package net.elvolin.server.worldgen.procedural.client.runner;

import java.io.File;

import javax.xml.bind.DatatypeConverter;

import net.elvolin.server.mod.ServerModCache;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.server.worldgen.procedural.ProceduralWorldGen;
import net.elvolin.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class that is invoked as a standalone JVM process to generate a preview of procedural world generation output.
 * 
 */
public class PreviewImageGenerator {
	public static final int EXIT_SUCCESS								= 0;
	public static final int EXIT_FAIL_INVALID_CONFIG					= 1;
	public static final int EXIT_FAIL_WORLD_GEN_ERROR					= 2;
	
	private static JSONObject config									= null;
	private static String appDir										= null;
	
	private static Logger logger										= null;

	/**
	 * A process that can be invoked to generate a procedural world.
	 * 
	 * An example (VERBOSE) use may look like this:
	 * 
	 * <pre>
	 * java -cp [MY_CLASS_PATH] net.elvolin.server.worldgen.procedural.client.runner.PreviewImageGenerator "{
	 *     \"appDir\": \"[PATH_TO_ELVOLIN_APP_DIR]\",
	 *     \"config\": {
	 *         &quot;world.cfg&quot;: {
	 *             &quot;net.elvolin.server.worldgen.procedural.world.seed&quot;:0,
	 *             &quot;net.elvolin.server.worldgen.procedural.world.size&quot;:1024,
	 *             ...
	 *         }
	 *     }
	 * }"
	 * </pre>
	 * 
	 * An example (1-LINER) use may look like this:
	 * 
	 * <pre>
	 * java -cp [MY_CLASS_PATH] net.elvolin.server.worldgen.procedural.client.runner.PreviewImageGenerator "eyJhcHBEaXIiOiJbR0VOX0RJUl0iLCJjb25maWciOnsid29ybGQuY2ZnIjp7Im5ldC5sdWdkdW5vbi5zZXJ2ZXIud29ybGRnZW4ucHJvY2VkdXJhbC53b3JsZC5zZWVkIjowfX19"
	 * </pre>
	 * 
	 * @param args configuration Json for world generation should either be a base64 encoded string of a JSON Object, or a JSON Object representing the configuration
	 */
	public static void main(String[] args) {
		// Stays at EXIT_FAIL_INVALID_CONFIG unless exactly one argument parses and yields both
		// appDir and config.
		int code						= EXIT_FAIL_INVALID_CONFIG;
		JSONObject argsJson				= null;
		
		if(args.length==1) {
			try {
				// Tries Base64-encoded JSON first. If decoding or parsing throws, the raw argument
				// is handed to FileUtils.getJSONObject instead.
				argsJson	= new JSONObject(new String(DatatypeConverter.parseBase64Binary(args[0])));
			}
			catch(Exception e) {
				argsJson	= FileUtils.getJSONObject(args[0], true);
			}
			
			if(argsJson!=null) {
				try {
					appDir			= argsJson.has("appDir")?argsJson.getString("appDir"):null;
					// Throws when "config" is absent. The catch below then leaves code at the
					// failure value.
					config			= argsJson.getJSONObject("config");
					
					if(appDir!=null && config!=null) {
						code		= EXIT_SUCCESS;
					}
				}
				catch(Exception e) {
					//	Retries loading the argument as a JSON file
					FileUtils.getJSONObject(args[0], true);
				}
			}			
		}
		
		// Wrong argument count, unparseable input or a missing field all exit with code 1.
		if(code!=EXIT_SUCCESS) {
			System.exit(EXIT_FAIL_INVALID_CONFIG);
		}
		
		if(appDir!=null) {
			FileUtils.setBaseFilePath(appDir);
		}
		
		logger				= LoggerFactory.getLogger(PreviewImageGenerator.class);
		
		try {
			WorldGenerator.setServerModCache(new ServerModCache());
			
			WorldGenerator.getServerModCache().init();
			
			ProceduralWorldGen pwg			= new ProceduralWorldGen();
			
			pwg.setConfiguration(config);
			// The current time in milliseconds names the world. The same id names the directory
			// deleted after generation.
			pwg.setWorldId(String.valueOf(System.currentTimeMillis()));
			
			try {
				// Lines starting with ":: " are parsed by PreviewImageGeneratorRunner at fixed
				// offsets. "INFO: :: WORLD_ID" is 17 characters, so nothing may be inserted before
				// the id.
				logger.info(new StringBuilder(":: WORLD_ID").append(pwg.getWorldId()).toString());
				
				pwg.generateTerrainData(true);
				
				logger.info(new StringBuilder(":: TILESET").append(pwg.getTileset().getTilesetInfo().toString()).toString());
				
				logImage("rawData",   pwg);
				logImage("elevation", pwg);
				logImage("biomes",	  pwg);
				logImage("terrain",	  pwg);
			}
			catch(Exception e) {
				// The world folder is still removed below; the run then exits with code 2.
				code		= EXIT_FAIL_WORLD_GEN_ERROR;
			}
			
			FileUtils.removeRecursive(new File(FileUtils.getActualPath(pwg.getWorldId())));
		}
		catch(Exception e) {
			// Failures in mod cache setup, configuration or cleanup give exit code 2 too.
			code		= EXIT_FAIL_WORLD_GEN_ERROR;
		}
		
		System.exit(code);
	}
	
	/**
	 * Logs ":: TERRAIN_IMAGE|key|json". The runner splits on the first two pipes only, so the key
	 * must not contain '|'. If a put fails, whatever was added is still logged.
	 */
	public static void logImage(String key, ProceduralWorldGen pwg) {
		JSONObject info		= new JSONObject();
		
		try {
			info.put("image", pwg.getImageAsDataURL(key));
			info.put("name", pwg.getImageName(key));
		}
		catch(JSONException e) {
		}
		
		logger.info(new StringBuilder(":: TERRAIN_IMAGE|").append(key).append("|").append(info.toString()).toString());
	}
}
