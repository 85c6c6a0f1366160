// Stand-in for the Bukkit API (not the real one): the server a plug-in talks to.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

	CommandSender getConsoleSender();

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	void broadcastMessage(String message);
}
