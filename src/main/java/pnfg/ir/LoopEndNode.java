package pnfg.ir;

/**
 * Marker node to catch the bounds of a loop
 *
 */

public class LoopEndNode extends CFGNode {
	/**
	 * Links back to the begin node of the same unrolled iteration.
	 */
	public LoopBeginNode begin;
	
	public LoopEndNode(LoopBeginNode begin){
		super();
		this.begin = begin;
	}
	
	public String toString(){
		return "}//end of iteration"; //$NON-NLS-1$
	}
}
