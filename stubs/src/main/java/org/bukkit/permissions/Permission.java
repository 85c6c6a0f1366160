// Stand-in for the Bukkit API (not the real one): a permission node.
package org.bukkit.permissions;

public class Permission {

	private final String name;

	public Permission(String name) {
		this.name = name;
	}
}
