// Stand-in for the Bukkit API (not the real one): where plug-ins register their permissions.
package org.bukkit.plugin;

import org.bukkit.permissions.Permission;

public interface PluginManager {

	void addPermission(Permission permission);
}
