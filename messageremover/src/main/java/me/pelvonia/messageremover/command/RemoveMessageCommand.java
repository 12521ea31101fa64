/*
 * Handles the removemessage command for senders with the removemessage permission. Its hash,
 * player and contains subcommands build the matching RemoveChecker and pass it to
 * MessageRemover.removeMessages. The report subcommand, for operators only, writes a diagnostic
 * text file to the plugin folder. Senders without the permission see either a credits line or a
 * refusal, depending on the config.
 */
package me.pelvonia.messageremover.command;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import me.pelvonia.messageremover.MessageRemover;
import me.pelvonia.messageremover.packet.ChatOutListener;
import me.pelvonia.messageremover.remover.ContainsMessageRemover;
import me.pelvonia.messageremover.remover.HashMessageRemover;
import me.pelvonia.messageremover.remover.PlayerMessageRemover;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class RemoveMessageCommand implements CommandExecutor {

	private MessageRemover plugin;

	public RemoveMessageCommand(MessageRemover plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		if(sender.hasPermission("messageremover.removemessage")) {

			// Every subcommand, report included, needs at least one argument after it. Anything
			// shorter shows the help text.
			if(args.length >= 2) {

				// An unknown subcommand with enough arguments does nothing.
				switch(args[0].toLowerCase()) {
				case "hash": {

					List<Integer> hashes = new ArrayList<>();
					// Arguments that are not numbers are skipped. For example, "hash 12 x 7"
					// removes hashes 12 and 7.
					for(int arg = 1; arg < args.length; arg++) {
						try {
							hashes.add(Integer.parseInt(args[arg]));
						} catch(NumberFormatException e) {}
					}
					plugin.removeMessages(new HashMessageRemover(hashes));

					break;
				}
				case "player": {

					List<String> players = new ArrayList<>();
					for(int arg = 1; arg < args.length; arg++) {
						players.add(args[arg]);
					}
					plugin.removeMessages(new PlayerMessageRemover(players));

					break;
				}
				case "contains": {

					List<String> parts = new ArrayList<>();
					for(int arg = 1; arg < args.length; arg++) {
						parts.add(args[arg]);
					}
					plugin.removeMessages(new ContainsMessageRemover(parts));

					break;
				}
				case "report": {

					if(sender.isOp()) {

						// The file name uses args[0] as typed. For example, "REPORT now" writes
						// REPORT.txt, while "report now" writes report.txt.
						File report = new File(plugin.getDataFolder(), new StringBuilder(args[0]).append(".txt").toString());

						if(!report.exists()) {
							try {
								report.createNewFile();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}

						try {
							// Opening a PrintWriter truncates any earlier report of the same name.
							PrintWriter fw = new PrintWriter(report);


							fw.println(new StringBuilder("Version: ").append(plugin.getDescription().getVersion()).toString());
							fw.println();
							fw.println();


							fw.println("Depend on ProtocolLib:");

							for(Plugin p : plugin.getServer().getPluginManager().getPlugins()) {
								// Lists each plugin whose declared hard dependencies include
								// ProtocolLib.
								if(p.getDescription().getDepend().contains("ProtocolLib")) {
									fw.println(new StringBuilder("- ").append(p.getName()).toString());
								}
							}

							fw.println();
							fw.println();

							
							fw.println("Listen to AsyncPlayerChatEvent on EventPriority Monitor:");

							HandlerList handlerList = AsyncPlayerChatEvent.getHandlerList();
							Field handlerSlotsField = HandlerList.class.getDeclaredField("handlerslots");
							handlerSlotsField.setAccessible(true);

							@SuppressWarnings("unchecked")
							ArrayList<RegisteredListener> monitorRegisteredListeners = ((EnumMap<EventPriority, ArrayList<RegisteredListener>>) handlerSlotsField.get(handlerList)).get(EventPriority.MONITOR);
							
							for(RegisteredListener rl : monitorRegisteredListeners) {
								fw.println(new StringBuilder("- ").append(rl.getPlugin().getName()).toString());
							}
							
							fw.println();
							fw.println();
							
							
							fw.println(new StringBuilder("Button JSON Parse Error Count: ").append(ChatOutListener.BUTTON_ERRORS).toString());
							
							

							fw.close();

							sender.sendMessage(ChatColor.RED + "Succesfully created report file: " + report.getPath());

						} catch (IOException | NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
							sender.sendMessage(ChatColor.RED + "Error making report file!");
						}

					} else {
						sender.sendMessage(ChatColor.RED + "You must be an OP to make a report file!");
					}

					break;
				}
				}

			} else {

				sender.sendMessage(ChatColor.WHITE + "            --- " + ChatColor.YELLOW + plugin.getDescription().getName() + "'s Commands" + ChatColor.WHITE + " ---");
				sender.sendMessage(ChatColor.GRAY + "/" + ChatColor.YELLOW + label + " hash <arguments (number)...>" + ChatColor.GRAY + " - " + ChatColor.BLUE + "Removes specific messages (called by clicking " + ChatColor.RED + "[X]" + ChatColor.BLUE + ").");
				sender.sendMessage(ChatColor.GRAY + "/" + ChatColor.YELLOW + label + " player <arguments (player names)...>" + ChatColor.GRAY + " - " + ChatColor.BLUE + "Removes all the players' messages.");
				sender.sendMessage(ChatColor.GRAY + "/" + ChatColor.YELLOW + label + " contains <arguments (text)...>" + ChatColor.GRAY + " - " + ChatColor.BLUE + "Removes all the messages that contain the arguments.");

			}

		} else {
			// The credits-message-on-command option makes a refused sender see the credits line in
			// place of the permission message.
			if(plugin.isCreditsMessageOnCommand()) {
				sender.sendMessage(ChatColor.YELLOW + plugin.getDescription().getName() + "(v" + plugin.getDescription().getVersion() + ") " + ChatColor.GRAY + "made by " + ChatColor.YELLOW + "exampledev");
			} else {
				sender.sendMessage(ChatColor.RED + "You don't have permission to run this command!");
			}
		}
		// Always returns true, so Bukkit never prints the command's usage string.
		return true;
	}

}
