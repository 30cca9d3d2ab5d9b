/*
 * Keeps named game properties in insertion order and writes them as an HTML table into a folder
 * for each narrative, under the metrics output directory.
 */
package pnfg.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.LinkedHashMap;

import pnfg.Main;
import pnfg.metrics.HtmlPrinter;

public class GameInfo implements Serializable {
	
	public LinkedHashMap properties = new LinkedHashMap();
	
	public GameInfo(){
		
	}
	
	/**
	 * Adding a name that is already present replaces its value but keeps its original row
	 * position.
	 */
	public void addProperty(String name, String value){		
		properties.put(name,value);
	}

	/**
	 * Creates the base folder and then the narrative folder, one level at a time. It then writes
	 * <narrative>-info.html with one row for each entry in Main.info's properties, which need not
	 * be this instance.
	 */
	public void outputHtml(){	
		FilePrinter fp;
		try {
			if(!(new File(HtmlPrinter.OUTDIRECTORYNAME)).exists())
				(new File(HtmlPrinter.OUTDIRECTORYNAME)).mkdir();
			String directoryName = HtmlPrinter.OUTDIRECTORYNAME + "/" + Main.narrativeName;
			String fileName = Main.narrativeName + "-info.html";
			if(!(new File(directoryName)).exists())
				(new File(directoryName)).mkdir();
			
			directoryName = directoryName+"/";
			fp = new FilePrinter(directoryName+fileName);
			fp.pln("<html><body>");
			fp.pln("<b>Game Info for narrative: "+ Main.inFile+"</b>");
			fp.pln("<table border=\"1\">");
			for(Object k : Main.info.properties.keySet()){
				fp.pln("<tr><td>"+k+"</td><td>"+Main.info.properties.get(k)+"</td></tr>");
			}
			fp.pln("</table>");
			fp.pln("</html></body>");			
			System.err.println("Printed info in "+directoryName+fileName);
			new Throwable().printStackTrace();
			fp.done();
		} catch (FileNotFoundException e) {			
			// On a missing directory, the base directory is created and the whole output is
			// retried; when it cannot be created, the output is given up.
			System.err.print("Directory not found . . . Creating it now");
			// mkdir also returns false when the folder already exists, and in that case no retry
			// happens.
			if (!(new File(HtmlPrinter.OUTDIRECTORYNAME)).mkdir()) {
				System.err.println(" . . . failed");
				return;
			}
			System.err.println(" . . . done");
			System.err.println("Attempting html printing again");
			outputHtml();
		} catch (Exception e){
			System.err.println("==========================");
			System.err.println("There was an error");
			e.printStackTrace();
			System.err.println("==========================");
		}
	}
}
