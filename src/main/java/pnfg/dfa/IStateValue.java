package pnfg.dfa;

/**
 * Common constants for all state values
 */
public interface IStateValue {
	/**
	 * String forms of truth. In IDefinition, the int constants of the same name hide these.
	 */
	public static final String FALSE = "FALSE";
	public static final String TRUE = "TRUE";
}
