package pnfg.ir;

import pnfg.ast.ForStmt;

/**
 * Marker node to catch the bounds of a loop
 *
 */
  
public class LoopBeginNode extends CFGNode {
	public String declName;
	public String declType;
	public boolean forall;
	/**
	 * The set member this unrolled copy of the loop body is bound to; there is one begin node per
	 * member.
	 */
	public String value;
	
	public LoopBeginNode(){
		super();
	}
	
	public LoopBeginNode(ForStmt fs){
		this.declName = fs.declName;
		this.declType = fs.declType;
		this.forall = fs.forall;
	}
	
	public String toString(){
		return "iteration: " + "(" + this.declType + 
		" : " + this.declName + " = " + this.value; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
