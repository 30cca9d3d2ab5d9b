/*
 * Signals a failed condition evaluation; the reason is printed, not stored.
 */
package pnfg.dfa;

public class InvalidCondEval extends Exception {
	
	public InvalidCondEval() {
		
	}
	
	public InvalidCondEval(String reason) {
		System.out.println(reason);
	}

}
