package me.pelvonia.messageremover.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import me.pelvonia.messageremover.ChatMessage;
import me.pelvonia.messageremover.MessageRemover;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ChatOutListener extends PacketAdapter {

	// Chat JSON that addDeleteButton could not parse as an object; printed in the report.
	public static int BUTTON_ERRORS = 0;

	private MessageRemover plugin;
	public ChatOutListener(MessageRemover plugin) {
		// MONITOR priority, and only outgoing chat packets.
		super(plugin, ListenerPriority.MONITOR, PacketType.Play.Server.CHAT);
		this.plugin = plugin;
	}

	@SuppressWarnings("unchecked")
	public void onPacketSending(PacketEvent event) {
		// Only runs while monitoring is on, and never touches packets another listener cancelled.
		if(plugin.isMonitoring() && !event.isCancelled()) {
			
			try {
				//Skip packet unless its position value is 0
				if(plugin.getPosField() != null && ((int) plugin.getPosField().get(event.getPacket().getHandle())) != 0) return;
			} catch (IllegalArgumentException | IllegalAccessException e) {
				e.printStackTrace();
			}
			
			WrappedChatComponent chat = event.getPacket().getChatComponents().read(0);
			// A packet without a chat component has no text to mark or record.
			if(chat == null || chat.getHandle() == null) return;
			
			String message = null;
			// Stays -1 when the text cannot be read; a real text can also hash to -1.
			int hash = -1;
			try {
				message = (String) plugin.getMessageMethod().invoke(chat.getHandle());
				hash = message != null ? message.hashCode() : -1;
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}
			
			ChatMessage lastChatMessage = plugin.getLastChatMessage();
			boolean paired = lastChatMessage != null && lastChatMessage.getHash() == hash;
			// In player-messages-only mode, the button is added only when this packet's hash
			// equals the last chat message's hash.
			if(!plugin.isPlayerMessagesOnly() || (plugin.isPlayerMessagesOnly() && paired)) {
				if(event.getPlayer().hasPermission("messageremover.removemessage")) {
					addDeleteButton(chat, hash);
					
					// The component was changed in place, so it is written back into the packet.
					event.getPacket().getChatComponents().write(0, chat);
				}
			}
			
			// Recorded for every viewer, with or without permission; the sender comes from the
			// last chat message when the hashes match, or is null.
			if(message != null) 
				plugin.recordMessage(event.getPlayer(), new ChatMessage(chat, paired ? lastChatMessage.getSender() : null, message, hash));
			
			// Kept while the packets carry the chat message's hash, one for each viewer, and
			// cleared by the first other chat packet.
			if(lastChatMessage != null && !paired) plugin.setLastChatMessage(null);
		}
	}
	
	/**
	 * Appends a red " [X]" whose click runs "/removemessage hash <hash>"; hash 12345 gives
	 * "/removemessage hash 12345". JSON that is unparsable or not an object leaves the chat
	 * unchanged and is counted in BUTTON_ERRORS.
	 */
	@SuppressWarnings("unchecked")
	public void addDeleteButton(WrappedChatComponent chat, int hash) {
		try {
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = null;
			try {
				jsonObject = (JSONObject) parser.parse(chat.getJson());
			} catch (ParseException | ClassCastException e) { BUTTON_ERRORS++; return; }
	        // A component without an "extra" array gets one for the button.
	        JSONArray extra = (JSONArray) jsonObject.get("extra");
	        if(extra == null) {
	        	extra = new JSONArray();
	        	jsonObject.put("extra", extra);
	        }
	        
	
	        Map<String, Object> entry = new HashMap<String, Object>();
	        entry.put("text", " [X]");
	        entry.put("color", "red");
	
	        Map<String, Object> clickEvent = new HashMap<String, Object>();
	        clickEvent.put("action", "run_command");
	        clickEvent.put("value", "/removemessage hash " + hash);
	        entry.put("clickEvent", clickEvent);
	
	        Map<String, Object> hoverEvent = new HashMap<String, Object>();
	        hoverEvent.put("action", "show_text");
	        Map<String, Object> value = new HashMap<String, Object>();
	        value.put("text", "");
	        JSONArray hoverExtra = new JSONArray();
	        Map<String, Object> hoverExtras = new HashMap<String, Object>();
	        hoverExtras.put("text", "Remove Message");
	        hoverExtras.put("color", "red");
	        hoverExtra.add(hoverExtras);
	        value.put("extra", hoverExtra);
	        hoverEvent.put("value", value);
	        entry.put("hoverEvent", hoverEvent);
	        
	        extra.add(entry);
	        chat.setJson(jsonObject.toJSONString());
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
