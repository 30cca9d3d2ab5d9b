package pnfg.dfa;

/**
 * Condition results are FALSE, TRUE and UNKNOWN. FORWARD and BACKWARD reuse 0 and 1, so keep these
 * constants apart.
 */
public interface IDefinition extends IStateValue {
	public final static int FALSE = 0;
	public final static int TRUE = 1;
	// used as if we can not tell from the statement
	public final static int UNKNOWN = 2;
	// used as an invalid condition evaluation result
	public final static int INVALID = 3;
	// used as if we can not tell from the previous statement
	// e.g. merge node's cached value and the intermediate value
	public final static int MAYBE = 4;
	// the DFA traverse direction of the pnfg
	public final static int FORWARD = 0;
	public final static int BACKWARD = 1;	

}
