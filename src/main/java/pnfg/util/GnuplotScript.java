/*
 * Writes a shell script, gnuplot-gen-ps.sh in the working directory, that runs gnuplot on each
 * added script from inside that script's folder.
 */
package pnfg.util;

import java.io.IOException;

public class GnuplotScript {
	
	FilePrinter fp;
	
	public GnuplotScript() throws IOException{
		fp = new FilePrinter("gnuplot-gen-ps.sh");
	}
	
	public void addLine(String s) throws IOException{
		fp.pln(s);
	}
	
	public void addFile(String directory, String gnuplotScript) throws IOException{
		fp.pln("cd "+directory);
		fp.pln("gnuplot "+gnuplotScript);
		// Climbs back five levels, so the directory must sit five levels below the folder the
		// script starts in.
		fp.pln("cd ../../../../../");
	}
	
	public void close() throws IOException{
		fp.done();
	}	

}
