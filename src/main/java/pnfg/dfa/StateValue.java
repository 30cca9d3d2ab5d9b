/*
 * Wraps a state value string such as TRUE or FALSE. equals accepts another StateValue or a bare
 * String, and valName shortens TRUE and FALSE to T and F, giving ? or null otherwise.
 */
package pnfg.dfa;

public class StateValue implements IStateValue{

	protected StateValue() {}
	
	public StateValue(String s) {
		value = s;
	}

	public String toString() {
		return value;
	}
	
	public boolean equals(Object o) {
		if (o instanceof StateValue) return ((StateValue) o).value.equals(value);
		else if (o instanceof String) return ((String) o).equals(value);
		return false;
	}
	
	public int hashCode() {
		return toString().hashCode();
	}
	
	public String valName(boolean alwaysShowUnknown) {
    	if (value.equals("TRUE")) return "T";
    	if (value.equals("FALSE")) return "F";
    	if (alwaysShowUnknown) return "?";
    	else return null;
    }

	public String value;
}
