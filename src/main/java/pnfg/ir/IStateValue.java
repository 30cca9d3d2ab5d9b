/*
 * String constants for the two values of a boolean state.
 */
package pnfg.ir;

public interface IStateValue {
	public static final String TRUE = "TRUE";
	public static final String FALSE = "FALSE";
}
