// Stand-in for the Bukkit API (not the real one): the command that the host hands to onCommand.
package org.bukkit.command;

public class Command {
}
