// Stand-in for the Bukkit API (not the real one): whoever typed a command.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	boolean isOp();

	boolean hasPermission(String name);
}
