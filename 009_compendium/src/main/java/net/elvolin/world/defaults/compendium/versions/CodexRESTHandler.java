/*
 * Answers a GET request by building one JSON report that describes the running server. The report
 * holds the server version, the world's loaded mods, the server mods, and every registered world
 * and server property definition with its current value. Each array is attached to the result
 * before it is filled, so entries added later still show up in the output. Data is read from the
 * State singleton's world and from static Server methods, and nothing is kept between calls.
 */
package net.elvolin.world.defaults.compendium.versions;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import net.elvolin.Server;
import net.elvolin.server.PropertyDefinition;
import net.elvolin.server.mod.ServerMod;
import net.elvolin.state.State;
import net.elvolin.state.compendium.rest.BaseCodexRESTHandler;
import net.elvolin.state.mod.Mod;
import net.elvolin.util.credit.Credit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodexRESTHandler extends BaseCodexRESTHandler {

	@Override
	public String getName() {
		return "Version Information";
	}
	
	@Override
	public String getDescription() {
		return "Provides a complete accounting of all server version information.";
	}
	
	@Override
	protected JSONObject handleGet(String path, HttpServletRequest request) {
		JSONObject		result		= new JSONObject();
		
		JSONArray		mods			= new JSONArray();
		JSONArray		serverMods		= new JSONArray();
		JSONArray		worldProperties	= new JSONArray();
		JSONArray		serverProperties= new JSONArray();
		JSONObject		server			= new JSONObject();

		// The server object is attached while still empty, and the version added next appears in
		// it because the result holds that same object.
		result.put("server",server);
		
		server.put("version",Server.getVersion());
		
		
		result.put("mods",mods);
		
		Mod				mod;
		JSONObject		jo;
		JSONArray		jaMC;
		
		for(Iterator<Mod> i=State.instance().getWorld().getModCache().listMods().iterator();i.hasNext();) {
			jo	= new JSONObject();

			mod	= i.next();
			
			jo.put("id",			mod.getId());
			jo.put("name",			mod.getName());
			jo.put("description",	mod.getDescription());
			jo.put("version",		mod.getVersion());
			
			// When a mod has no credit list, the "credits" key is left out entirely. An empty list
			// still gives an empty array.
			if(mod.getCredits()!=null) {
				jaMC		= new JSONArray();
				
				for(Iterator<Credit> ic=mod.getCredits().iterator();ic.hasNext();) {
					jaMC.put(ic.next().toJSONObject());
				}
				
				jo.put("credits",jaMC);
			}
			
			mods.put(jo);
		}
		
		// Dotted names such as "server.mods" are plain literal keys, not nested paths.
		result.put("server.mods",serverMods);
		
		ServerMod		serverMod;
		JSONObject		sJo;
		JSONArray		sJaMC;
		
		for(Iterator<ServerMod> i=Server.getServerModCache().listServerMods().iterator();i.hasNext();) {
			sJo	= new JSONObject();

			serverMod	= i.next();
			
			sJo.put("id",			serverMod.getId());
			sJo.put("name",			serverMod.getName());
			sJo.put("description",	serverMod.getDescription());
			sJo.put("version",		serverMod.getVersion());
			
			if(serverMod.getCredits()!=null) {
				sJaMC		= new JSONArray();
				
				for(Iterator<Credit> ic=serverMod.getCredits().iterator();ic.hasNext();) {
					sJaMC.put(ic.next().toJSONObject());
				}
				
				sJo.put("credits",sJaMC);
			}
			
			serverMods.put(sJo);
		}
		
		result.put("world.properties",worldProperties);
		
		PropertyDefinition	def;
		JSONObject			defJO;
		
		for(Iterator<PropertyDefinition> i=Server.listRegisteredWorldProperties().iterator();i.hasNext();) {
			// The inline assignment keeps the definition in def so its key can be used for the
			// value lookup below.
			defJO	= (def=i.next()).toJSONObject();
			
			// "value" is added only when the world config has a non-null setting. Unset properties
			// carry just their definition.
			if(State.instance().getWorld().getWorldConfigProperty(def.getKey())!=null)
				defJO.put("value",State.instance().getWorld().getWorldConfigProperty(def.getKey()));
			
			worldProperties.put(defJO);
		}


		result.put("server.properties",serverProperties);
		
		for(Iterator<PropertyDefinition> i=Server.listRegisteredServerProperties().iterator();i.hasNext();) {
			defJO	= (def=i.next()).toJSONObject();
			
			// This works the same way as for world properties, but reads the server's own property
			// store.
			if(Server.getServerProperty(def.getKey())!=null)
				defJO.put("value",Server.getServerProperty(def.getKey()));
			
			serverProperties.put(defJO);
		}
		
		return result;
	}
}
