package pnfg.dfa;

/**
 * A binding of a generic variable to a constant, as pushed on the analyses' local stacks.
 */
public class VarValue {

	public VarValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String name;
	public String value;
}
