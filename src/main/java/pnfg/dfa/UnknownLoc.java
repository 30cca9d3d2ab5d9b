/*
 * Location value UNKNOWN, equal only to other UnknownLoc instances.
 */
package pnfg.dfa;

public class UnknownLoc extends LocValue {
	public UnknownLoc() {
		location = "UNKNOWN";
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UnknownLoc) return true;
		return false;
	}
}
