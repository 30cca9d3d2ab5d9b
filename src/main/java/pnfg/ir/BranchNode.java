/*
 * Control-flow node for an if statement: it copies the condition fields from the IfStmt and starts
 * each arm as an empty placeholder node whose preNode points back here.
 */
package pnfg.ir;

import pnfg.ast.Conditional;
import pnfg.ast.CounterConditional;
import pnfg.ast.IfStmt;

public class BranchNode extends CFGNode{

	public boolean usesCounters;
	public Conditional c;
	public CounterConditional counterCond;

	public CFGNode trueBranch;
	public CFGNode falseBranch;

	public BranchNode(){
	}

	public BranchNode(IfStmt elem){
		this.usesCounters = elem.usesCounters;
		this.c = elem.c;
		this.counterCond = elem.counterCond;
		trueBranch = new DummyCFGNode();
		trueBranch.preNode = this;
		falseBranch = new DummyCFGNode();
		falseBranch.preNode = this;
	}

	@Override
	public String toString() {
		// The plain condition is shown whenever c is set; otherwise the counter condition is
		// shown.
		return (c != null) ? "if(" + c + ")" : "if (" + counterCond + "){"; //$NON-NLS-1$
	}
}
