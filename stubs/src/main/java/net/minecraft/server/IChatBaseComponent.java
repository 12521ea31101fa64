/*
 * Stand-in for the Minecraft server's chat component (not Minecraft's code): holds the component
 * as JSON; c() gives its plain text, which the plugin calls by reflection.
 */
package net.minecraft.server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class IChatBaseComponent {

	private final String json;

	public IChatBaseComponent(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

	/**
	 * The component's text, then the text of its extra parts, in order.
	 */
	public String c() {
		try {
			return text(new JSONParser().parse(json));
		} catch(ParseException e) {
			throw new IllegalArgumentException("Not a chat component: " + json, e);
		}
	}

	private static String text(Object part) {
		if(part instanceof JSONObject) {
			return text(((JSONObject) part).get("text")) + text(((JSONObject) part).get("extra"));
		}
		if(part instanceof JSONArray) {
			StringBuilder text = new StringBuilder();
			for(Object child : (JSONArray) part) {
				text.append(text(child));
			}
			return text.toString();
		}
		return part == null ? "" : part.toString();
	}
}
