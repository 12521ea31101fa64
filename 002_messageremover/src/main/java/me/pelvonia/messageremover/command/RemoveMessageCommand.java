package me.pelvonia.messageremover.command;

import java.util.ArrayList;
import java.util.List;

import me.pelvonia.messageremover.MessageRemover;
import me.pelvonia.messageremover.remover.ContainsMessageRemover;
import me.pelvonia.messageremover.remover.HashMessageRemover;
import me.pelvonia.messageremover.remover.PlayerMessageRemover;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class RemoveMessageCommand implements CommandExecutor {

	private MessageRemover plugin;
	
	public RemoveMessageCommand(MessageRemover plugin) {
		this.plugin = plugin;
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(sender.hasPermission("messageremover.removemessage")) {
			// Fewer than two arguments shows the usage list; an unknown subcommand with enough
			// arguments does nothing and sends no reply.
			if(args.length >= 2) {
				switch(args[0].toLowerCase()) {
					case "hash":
						List<Integer> hashes = new ArrayList<Integer>();
						for(int i = 1 ; i < args.length ; i++) {
							// Non-numeric arguments are skipped without notice, so "hash abc"
							// still calls removeMessages, with an empty list that matches nothing.
							try {
								hashes.add(Integer.parseInt(args[i]));
							}catch(NumberFormatException e) { }
						}
						plugin.removeMessages(new HashMessageRemover(hashes));
						break;
					case "player":
						List<String> players = new ArrayList<String>();
						for(int i = 1 ; i < args.length ; i++) {
							players.add(args[i]);
						}
						plugin.removeMessages(new PlayerMessageRemover(players));
						break;
					case "contains":
						List<String> parts = new ArrayList<String>();
						for(int i = 1 ; i < args.length ; i++) {
							parts.add(args[i]);
						}
						plugin.removeMessages(new ContainsMessageRemover(parts));
						break;
				}
			}else {
				sender.sendMessage(ChatColor.WHITE + "            --- " + ChatColor.YELLOW + plugin.getDescription().getName() + "'s Commands" + ChatColor.WHITE + " ---");
				// The hash form is the command that the red [X] button sends when clicked.
				sender.sendMessage(ChatColor.GRAY + "/" + ChatColor.YELLOW + label + " hash <arguments (number)...>" + ChatColor.GRAY + " - " + ChatColor.BLUE + "Removes specific messages (called by clicking " + ChatColor.RED + "[X]" + ChatColor.BLUE + ").");
				sender.sendMessage(ChatColor.GRAY + "/" + ChatColor.YELLOW + label + " player <arguments (player names)...>" + ChatColor.GRAY + " - " + ChatColor.BLUE + "Removes all the players' messages.");
				sender.sendMessage(ChatColor.GRAY + "/" + ChatColor.YELLOW + label + " contains <arguments (text)...>" + ChatColor.GRAY + " - " + ChatColor.BLUE + "Removes all the messages that contain the arguments.");
			}
		}else {
			// Without the permission, the sender gets either the credits line or the denial
			// message, depending on the plugin setting.
			if(plugin.isCreditsMessageOnCommand()) 
				sender.sendMessage(ChatColor.YELLOW + plugin.getDescription().getName() + "(v" + plugin.getDescription().getVersion() + ") " + ChatColor.GRAY + "made by " + ChatColor.YELLOW + "examplecoder");
			else
				sender.sendMessage(ChatColor.RED + "You don't have permission to run this command!");
		}
		// Always true, so Bukkit never prints the command's usage text.
		return true;
	}

}
