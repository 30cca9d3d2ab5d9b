/*
 * State value UNKNOWN, equal only to other UnknownState instances.
 */
package pnfg.dfa;

public class UnknownState extends StateValue {
	public UnknownState() {
		value = "UNKNOWN";
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UnknownState) return true;
		return false;
	}
}
