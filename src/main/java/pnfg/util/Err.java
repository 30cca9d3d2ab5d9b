/*
 * Constructing one prints the message and a stack trace, then exits the process with status 1.
 */
package pnfg.util;

public class Err {
	public Err(String s){
		System.err.println(s);
		new Throwable().printStackTrace();
		System.exit(1);
	}
}
