package pnfg.ir;

/**
 * A special CFG Finish marker. 
 *
 */

public class FinishNode extends CFGNode{
	public StartNode start;
	/**
	 * Keeps its start node so the end of a CFG can reach its beginning.
	 */
	public FinishNode(StartNode start){
		super();
		this.start = start;
	}
	public String toString(){
		return "}//end of source"; //$NON-NLS-1$
	}
}
