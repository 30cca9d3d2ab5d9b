package pnfg.ir;

/**
 * A marker node closing an IfStmt's true
 * and false branches.
 */

public class MergeNode extends CFGNode {
	public BranchNode bn;
	public CFGNode fromTrueBranch;
	public CFGNode fromFalseBranch;
	
	/**
	 * Tells the builder which arm's last node to record; cleared before the else arm is built.
	 */
	public boolean buildingTrueBranch = true;
	
	public MergeNode(BranchNode bn){
		this.bn = bn;
	}
	
	public String toString(){
		return "}//end of branch: " + bn.toString(); //$NON-NLS-1$
	}
}
