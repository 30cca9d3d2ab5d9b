package pnfg.ir;

/**
 * For temporarily hold real nodes until a finish node
 * is reached.
 */
public class DummyCFGNode extends CFGNode {

	/**
	 * Empty placeholder used as the fixed head of each branch arm.
	 */
	public DummyCFGNode() {

	}

}
