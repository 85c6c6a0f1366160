// Stand-in for a Bukkit server (not the real one): a plain console that loads the plug-ins in plugins/
// through their plugin.yml, hands typed commands to them, runs the sync scheduler at 20 ticks a second
// and disables the plug-ins on stop.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, BukkitScheduler, PluginManager, CommandSender {

	private static class Task {
		final Runnable run;
		final long period;
		long due;

		Task(Runnable run, long period, long due) {
			this.run = run;
			this.period = period;
			this.due = due;
		}
	}

	private final File folder;
	private final PrintStream out;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final List<Permission> permissions = new ArrayList<>();
	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private int lastTaskId;
	private long ticks;

	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		new File(folder, "plugins").mkdirs();
		Bukkit.setServer(this);
	}

	/** Loads and enables the plug-in in a jar or a classes folder. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.setDataFolder(new File(folder, "plugins/" + description.get("name")));
		Map<String, Object> declared = (Map<String, Object>) description.get("commands");
		if (declared != null)
			for (String name : declared.keySet())
				commands.put(name.toLowerCase(), plugin);
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	/** Runs a typed command line for the sender. */
	public void dispatch(CommandSender sender, String line) {
		if (line.isBlank())
			return;
		String[] words = line.trim().split("\\s+");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null)
			sender.sendMessage("Unknown command: " + words[0]);
		else
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** One step of the sync scheduler. */
	public void tick() {
		for (Task task : new ArrayList<>(tasks.values())) {
			if (task.due <= ticks) {
				task.due = ticks + Math.max(1, task.period);
				task.run.run();
			}
		}
		ticks++;
	}

	public void stop() {
		// Plug-ins are disabled here without cancelling their scheduled tasks, whereas Bukkit
		// cancels a plug-in's tasks when it disables it.
		for (JavaPlugin plugin : plugins)
			plugin.onDisable();
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastTaskId, new Task(task, period, ticks + delay));
		return lastTaskId;
	}

	@Override
	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	@Override
	public void addPermission(Permission permission) {
		// Duplicate permissions are simply added here, whereas Bukkit throws
		// IllegalArgumentException for a name that is already defined.
		permissions.add(permission);
	}

	@Override
	public void broadcastMessage(String message) {
		// Broadcasts only print to the console stream here, whereas Bukkit also sends them to
		// every online player.
		out.println(message);
	}

	@Override
	public void sendMessage(String message) {
		out.println(message);
	}

	@Override
	public boolean isOp() {
		return true;
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	@Override
	public CommandSender getConsoleSender() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	/** Starts in the current folder: loads plugins/*.jar, then reads console commands until stop. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."),
				new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars) {
			server.load(jar);
			server.out.println("Loaded " + jar.getName());
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.currentTimeMillis();
		while (true) {
			String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (line == null) {
				server.tick();
				nextTick += 50;
			} else if (line.trim().equalsIgnoreCase("stop")) {
				break;
			} else {
				server.dispatch(server, line);
			}
		}
		server.stop();
	}
}
