/*
 * Snapshots a node table together with its game info, creation time and narrative name. save
 * stores the whole object, Calendar field included, with Java serialization in a .gtd file named
 * after the narrative. load reads a dump back from any path it is given.
 */
package pnfg.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

import pnfg.Main;

public class GameTreeDump implements Serializable{
	public Hashtable nodes;	
	public String date;
	public GameInfo info;
	public String narrativeName;
	Calendar cal = Calendar.getInstance(TimeZone.getDefault());
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	public static final String DUMPDIR =  Main.METRICSDIR + "gametreedump/";
	public static final String DUMPDIRNAME =  Main.METRICSDIR + "gametreedump";
	public static final String ext =  ".gtd";
	
	public GameTreeDump(Hashtable nodes, GameInfo info) {
		this.nodes = nodes;
		this.info = info;
		// The time is fixed at construction in the default time zone, so a later save still
		// records the creation time.
		this.date = sdf.format(cal.getTime());
		this.narrativeName = Main.narrativeName;
	}
	
	public void save() throws IOException{
		// Only the last folder level is created, so Main.METRICSDIR must already exist or the
		// stream below fails.
		if(!(new File(DUMPDIR)).exists())
			(new File(DUMPDIRNAME)).mkdir();
		
		FileOutputStream fs = new FileOutputStream(new File(DUMPDIR+Main.narrativeName+ext));
		ObjectOutputStream os = new ObjectOutputStream(fs); 
		os.writeObject(this); //this is a GameTreeDump!		
		os.close();
		if(Main.verbose)
			System.err.println("Successfully dumped GameTree to "+ DUMPDIR +Main.narrativeName+ext);			
	}

	public static GameTreeDump load(String name) throws IOException, ClassNotFoundException{
		FileInputStream fs = new FileInputStream(new File(name));
		try {
			ObjectInputStream os = new ObjectInputStream(fs); 
			return (GameTreeDump)os.readObject();
		} finally {
			// The file stream is closed even when reading the object or the cast fails.
			fs.close();
		}
	}
}
