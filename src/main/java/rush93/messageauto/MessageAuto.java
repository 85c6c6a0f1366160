package rush93.messageauto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit plugin that broadcasts the stored messages in turn on a repeating sync task. The list and
 * the interval are saved with Java serialization in the data folder on disable and read back on
 * enable.
 */
public class MessageAuto extends JavaPlugin {
	
	//CONSOLE
	public CommandSender console;
	
	//Permissions
	public static final String Admin_Perm = "MessageAuto.admin";
	
	//Constante
	public static final String prefix = ChatColor.GOLD+"["+ChatColor.AQUA+"MessageAuto"+ChatColor.GOLD+"]";
	
	//Var
	public ArrayList<String> messages;
	public int task;
	/**
	 * Index of the last message broadcast. It starts at 0, so the first run shows index 1 when
	 * there are two or more messages: with 3 messages the order is 1, 2, 0, 1, and so on.
	 */
	public int lastMessage;
	/**
	 * Period of the broadcast task, in ticks.
	 */
	public long time;
	
    /**
     * Messages and interval must be loaded before the task starts, because the task reads the list
     * and uses time as its period.
     */
    @SuppressWarnings("deprecation")
	public void onEnable(){
    	// Set first, since the loaders below report folder errors through it.
    	console = getServer().getConsoleSender();
    	
    	PluginManager pm = getServer().getPluginManager();
    	
    	//Permissions    	
    	pm.addPermission(new Permission(Admin_Perm));
    	
    	//Chargement Messages
    	loadMessage();
    	
    	//Chargement de l'intervalle
    	loadTime();
    	
    	//lancer le message
    	launchMessage();
    	
	}
    
    //Cette méthode lance les message automatique
    private void launchMessage(){
		// A delay of 0 makes the first broadcast run on the first scheduler pass. The task id is
		// kept so that /ma interval can cancel the task.
		task = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
	         @Override
	         public void run() {
	           if(messages.size() != 0){ //On vérifie que la liste des messages n'est pas vide
	        	   // Using >= rather than == also wraps to 0 when deletes have shrunk the list
	        	   // below the stored index, so get() stays in range.
	        	   if(lastMessage >= messages.size() - 1) //si le message précédent était le dernier, on remet le compte à zéro
	        		   lastMessage = 0;
	        	   else
	        		   lastMessage ++; //Sinon on va simplement au prochain
	        	   Bukkit.getServer().broadcastMessage(messages.get(lastMessage)); //On diffuse le message correspondant au compte.
	        	   
	           }
	         }
		}, 0L, time);
    }
    
    //Cette méthode charge l'intervalle entre les messages (en ticks)
    private void loadTime(){
		//Création du dossier de données si besoin
    	File dir = getDataFolder(); // obtient une référence au dossier
			if (!dir.exists()) { // si le dossier n'existe pas
				if (!dir.mkdir()) { // et qu'on n'arrive pas à le créer, on
									// le signale
					console.sendMessage("Création du dossier impossible");
				}
			}
			
		// load gives null for a missing or unreadable file, and the default is then 3000 ticks.
		Object o = load(new File(getDataFolder(), "Time.dat"));
 		if (o == null) {
 			time = 60 * 50;
 		} else
 			time = (long) o;
    }
    
    //Cette méthode charge les message
    @SuppressWarnings("unchecked")
	private void loadMessage(){
		//Création du dossier de données si besoin
    	File dir = getDataFolder(); // obtient une référence au dossier
			if (!dir.exists()) { // si le dossier n'existe pas
				if (!dir.mkdir()) { // et qu'on n'arrive pas à le créer, on
									// le signale
					console.sendMessage("Création du dossier impossible");
				}
			}
			
		// A missing or unreadable file gives an empty list rather than null, so the task and the
		// commands can call size() straight away.
		Object o = load(new File(getDataFolder(), "Messages.dat"));
 		if (o == null) {
 			messages = new ArrayList<String>();
 		} else
 			messages = (ArrayList<String>) o;
    }
    
    //Methode quand on stop le serveur.
    public void onDisable(){
    	//Sauvegarde des messages
    	save(messages, new File(getDataFolder(), "Messages.dat"));
    	//Sauvegarde du time
    	save(time, new File(getDataFolder(), "Time.dat"));
    }	
    
    //On save l'objet dans un fichier.
	private void save(Object o, File f) {
 		// Any exception is printed and swallowed, and the caller is not told that the write
 		// failed.
 		try {
 			if (!f.exists()) { // si le fichier n'existe pas
				f.createNewFile();
 			}
 			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
 			// time arrives here boxed as a Long and is unboxed by the (long) cast in loadTime, so
 			// both sides must keep the same type.
 			oos.writeObject(o);
 			oos.flush();
 			oos.close();
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 	}
 	
 	//Methode si quand on fait une commande
 	public boolean onCommand(CommandSender p, Command commande, String commandLabel, String[] args) {
 		
 		// commandLabel is the alias that was typed, so only "/ma" itself is handled here.
 		if (commandLabel.equalsIgnoreCase("ma")) { //Si c'est nous qui les traitons
 			if(args.length == 0){
 				affHelp(p);
 				// Every path returns true: false would make Bukkit also send the command's usage
 				// text, as after a misuse.
 				return true;
 			}
 			// The length check sends a bare "add" to the help branch instead of adding an empty
 			// text.
 			if(args[0].equalsIgnoreCase("add")&& args.length >= 2){
 				//Ajout d'un message au messages
 				if(isAdmin(p)){
 					messages.add(FormatColorMinecraft(MessageAuto.allAfter(1, args)));
 					p.sendMessage(prefix+ChatColor.GREEN+" Le message automatique a été ajouté.");
 				}else{
 					p.sendMessage(prefix+ChatColor.RED+" Vous n'avez pas la permission d'éxecuter cette commande.");
 				}
 			}else if (args[0].equalsIgnoreCase("list")){
 				//Lister tout les messages automatique
 				if (isAdmin(p)) {
 					//Message qui permet d'afficher la liste des messages automatique.
 					p.sendMessage(ChatColor.GOLD+"~~"+ChatColor.AQUA+" Message Auto "+ChatColor.GOLD+"~~");
 					for(int i = 0; i < messages.size(); i++)
 						p.sendMessage(ChatColor.GOLD+""+i+" - "+ChatColor.AQUA+messages.get(i));
 					return true;
 				}else{
 					p.sendMessage(prefix+ChatColor.RED+" Vous n'avez pas la permission d'éxecuter cette commande.");
 				}
 			}else if (args[0].equalsIgnoreCase("edit") && args.length >= 3){
 				//Modification du message automatique.
 				if (isAdmin(p)) {
 					// isPositiveInt gives -1 for non-numbers and negatives, and the range test
 					// below rejects that.
 					int number = isPositiveInt(args[1]);
 					if(number >= 0 && number < messages.size()){ //On vérifie que c'est bien un numéro valide
 						//on va modifier le bon message
 						messages.set(number, FormatColorMinecraft(MessageAuto.allAfter(2, args)));
 						p.sendMessage(prefix+ChatColor.GREEN+" Message modifier");
 					}else{
 						p.sendMessage(prefix+ChatColor.RED+" Le numéro doit être un entier positif et plus petit que "+messages.size()+".");
 					}
 				}else{
 					p.sendMessage(prefix+ChatColor.RED+" Vous n'avez pas la permission d'éxecuter cette commande.");
 				}
 			}else if (args[0].equalsIgnoreCase("delete") && args.length >= 2){
 				//Supprimer le message automatique.
 				if (isAdmin(p)) {
 					int number = isPositiveInt(args[1]);
 					if(number >= 0 && number < messages.size()){ //On vérifie que c'est bien un numéro valide
 						//on va supprimer le bon message
 						messages.remove(number);
 						p.sendMessage(prefix+ChatColor.GREEN+" Message supprimé");
 					}else{
 						p.sendMessage(prefix+ChatColor.RED+" Le numéro doit être un entier positif et plus petit que "+messages.size()+".");
 					}
 				}else{
 					p.sendMessage(prefix+ChatColor.RED+" Vous n'avez pas la permission d'éxecuter cette commande.");
 				}
 			}else if (args[0].equalsIgnoreCase("interval") && args.length >= 2){
 				//modifier le temps entre chaque message.
 				if (isAdmin(p)) {
 					int time = isPositiveInt(args[1]);
 					if(time > 0){ //On vérifie que c'est bien un entier positif
 						// The value is in seconds and is multiplied by 20 to give the period in
 						// ticks, so 30 gives 600. 0 is refused, as it would broadcast every tick.
 						this.time = time * 20;
 						
 						// The old task is cancelled first; otherwise both tasks would keep
 						// broadcasting.
 						Bukkit.getServer().getScheduler().cancelTask(task);
 						//Lancement du nouveau task
 						task = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
 					         @Override
 					         public void run() {
 					           if(messages.size() != 0){ //On vérifie que la liste des messages n'est pas vide
 					        	   if(lastMessage >= messages.size() - 1) //si le message précédent était le dernier, on remet le compte à zéro
 					        		   lastMessage = 0;
 					        	   else
 					        		   lastMessage ++; //Sinon on va simplement au prochain
 					        	   Bukkit.getServer().broadcastMessage(messages.get(lastMessage)); //On diffuse le message correspondant au compte.
 					        	   
 					           }
 					         }
 						}, 0L, this.time);
 						p.sendMessage(prefix+ChatColor.GREEN+" Interval modifier.");
 					}else{
 						p.sendMessage(prefix+ChatColor.RED+" L'interval doit être un entier positif.");
 					}
 				}else{
 					p.sendMessage(prefix+ChatColor.RED+" Vous n'avez pas la permission d'éxecuter cette commande.");
 				}
 			}else{
 				affHelp(p);
 			}
     }
 		return true;
 }
 	
 	
 	//Cette méthode permet d'avoir le message complet à partir d'un int.
 	public static String allAfter(int index, String[] args){
 		// Each word is followed by one space, so the result ends with a space. Index 1 on [add,
 		// Hi, all] gives "Hi all ", and an index past the end gives "".
 		String s = "";
 		for (int i = index; i < args.length; i++)
 			s += args[i] + " ";
 		return s;
 	}
 	
 	//Lire un objet dans un fichier.
 	private Object load(File f) {

 		// A missing file is created empty and null is returned. On the next start that empty file
 		// fails to read (EOFException, caught), so null is returned again.
 		// An unreadable file is renamed to .old, so that the save on disable does not overwrite it.
 		if (!f.exists()) { // si le fichier n'existe pas
 			try {
 				f.createNewFile();
 			} catch (IOException e) {
 				e.printStackTrace();
 			}
 			return null;
 		}

 		try (FileInputStream fis = new FileInputStream(f); ObjectInputStream ois = new ObjectInputStream(fis)) {
 			return ois.readObject();
 		} catch (Exception e) {
 			e.printStackTrace();
 			f.renameTo(new File(f.getPath() + ".old")); //On garde le fichier illisible de côté
 		}
 		return null;
 	}
 	
 	/**
 	 * Only lowercase codes are converted, so "&A" stays as it is. The order of replacements does
 	 * not matter because none of them inserts "&".
 	 */
 	public static String FormatColorMinecraft(String text) {
 		text = text.replace("&0", ChatColor.BLACK + "");
 		text = text.replace("&1", ChatColor.DARK_BLUE + "");
 		text = text.replace("&2", ChatColor.DARK_GREEN + "");
 		text = text.replace("&3", ChatColor.DARK_AQUA + "");
 		text = text.replace("&4", ChatColor.DARK_RED + "");
 		text = text.replace("&5", ChatColor.DARK_PURPLE + "");
 		text = text.replace("&6", ChatColor.GOLD + "");
 		text = text.replace("&7", ChatColor.GRAY + "");
 		text = text.replace("&8", ChatColor.DARK_GRAY + "");
 		text = text.replace("&9", ChatColor.BLUE + "");
 		text = text.replace("&a", ChatColor.GREEN + "");
 		text = text.replace("&b", ChatColor.AQUA + "");
 		text = text.replace("&c", ChatColor.RED + "");
 		text = text.replace("&d", ChatColor.LIGHT_PURPLE + "");
 		text = text.replace("&e", ChatColor.YELLOW + "");
 		text = text.replace("&f", ChatColor.WHITE + "");
 		text = text.replace("&k", ChatColor.MAGIC + "");
 		text = text.replace("&l", ChatColor.BOLD + "");
 		text = text.replace("&m", ChatColor.STRIKETHROUGH + "");
 		text = text.replace("&n", ChatColor.UNDERLINE + "");
 		text = text.replace("&o", ChatColor.ITALIC + "");
 		text = text.replace("&r", ChatColor.RESET + "");

 		return text;
 	}
 	
 	/**
 	 * Returns the value, or -1 for text that is not an int or is negative. 0 is valid, so edit and
 	 * delete test >= 0.
 	 */
 	public static int isPositiveInt(String s) {
 		int nb = -1;
 		try {
 			nb = Integer.parseInt(s);
 		} catch (NumberFormatException e) {
 			return -1;
 		}
 		if(nb < 0) return -1;
 		return nb;
 	}
 	
 	/**
 	 * Operators pass even without the permission node.
 	 */
 	public static boolean isAdmin(CommandSender p) {
 		if (!p.isOp()) {
 			if (!p.hasPermission(Admin_Perm)) {
 				return false;
 			}
 		}
 		return true;
 	}
 	
 	public static void affHelp(CommandSender p) {
 		p.sendMessage(ChatColor.GOLD + "~~" + ChatColor.AQUA + " Message Auto "
 				+ ChatColor.GOLD + "~~");
 		p.sendMessage(ChatColor.GRAY + "Plugin réalisé par : plugindev");
 		// Non-admins see only the header, the author line and a refusal line.
 		if (MessageAuto.isAdmin(p)) {
 			p.sendMessage(ChatColor.RED + "/ma add " + ChatColor.YELLOW
 					+ "<message>" + ChatColor.GREEN
 					+ "Ajoute le message à la liste");
 			p.sendMessage(ChatColor.RED + "/ma list " + ChatColor.GREEN
 					+ "Liste tout les message.");
 			p.sendMessage(ChatColor.RED + "/ma edit " + ChatColor.YELLOW
 					+ "<numero> <message>" + ChatColor.GREEN
 					+ "Modifier un message automatique");
 			p.sendMessage(ChatColor.RED + "/ma delete " + ChatColor.YELLOW
 					+ "<numero>" + ChatColor.GREEN
 					+ "Supprime un message automatique");
 			p.sendMessage(ChatColor.RED + "/ma interval " + ChatColor.YELLOW
 					+ "<interval (secondes)>" + ChatColor.GREEN
 					+ "change l'interval entre chaque message");
 		} else {
 			p.sendMessage(ChatColor.RED
 					+ "Vous n'avez pas la permission d'executer les commandes de Message Auto.");
 		}
 	}
 	
}
