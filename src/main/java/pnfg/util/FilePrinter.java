/*
 * Writes text to a file, replacing any existing content, and flushes after each write.
 */
package pnfg.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FilePrinter {
	BufferedWriter br;

	public FilePrinter(String filename) throws IOException{
		File file = new File(filename);
		br = new BufferedWriter(new FileWriter(file));
		
	}
	
	public void p(Object s) throws IOException{
		br.write(s.toString());
		br.flush();
	}
		
	public void pln(Object s) throws IOException{
		p(s.toString()+"\n");
	}
	
	/**
	 * After done the writer is null, so any later p or pln call throws.
	 */
	public void done() throws IOException {
		br.close();
		br = null;
	}
}
