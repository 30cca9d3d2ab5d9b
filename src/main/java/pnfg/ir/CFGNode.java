/*
 * Doubly linked control-flow node holding one statement, with a helper that splices discard nodes
 * for local variables in just before this node.
 */
package pnfg.ir;

import java.util.LinkedList;

import pnfg.ast.Stmt;

public class CFGNode {

	public Stmt stmt;
	public CFGNode preNode;
	public CFGNode postNode;

	public CFGNode() {}

	public CFGNode(Stmt stmt) {
		this.stmt = stmt;
	}

	public CFGNode(Stmt s, CFGNode p){
		stmt = s;
		preNode = p;
	}

	public String toString(){
		String str = "StmtCFGNode( ";  //$NON-NLS-1$
		if(stmt != null)
			str += "stmt = " + stmt.getClass().getName(); //$NON-NLS-1$
		return str + ");";  //$NON-NLS-1$
	}

	public String toDot(){
		if(stmt == null)
			return toString();
		return stmt.toDot();
	}

	/**
	 * Inserts one VarDiscardNode per local between preNode and this, in reverse list order, and
	 * sets each local's boundary to its node. For locals a, b, c the chain becomes preNode, c, b,
	 * a, this. preNode must be non-null.
	 */
	public void addLocals(LinkedList<VarDeclNode> locals) {
		if (locals.isEmpty())
			return;
		CFGNode discardBefore;
		VarDiscardNode tempPrev, tempAfter;
		CFGNode before;
		discardBefore = this;
		before = preNode;

		tempPrev = new VarDiscardNode(locals.getFirst());
		locals.getFirst().boundary = tempPrev;

		tempPrev.postNode = discardBefore;

		preNode = tempPrev;
		before.postNode = tempPrev;
		tempPrev.preNode = before;

		if (locals.size() == 1) {
			return;
		}

		// The locals from second-to-last down to second are each placed in front of the chain
		// built so far.
		for (int i = locals.size() - 2; i > 0; --i) {
			// insert the discard node in front of the previous one
			VarDeclNode discard = locals.get(i);
			tempAfter = new VarDiscardNode(discard);
			discard.boundary = tempAfter;
			tempAfter.postNode = tempPrev;
			tempPrev.preNode = tempAfter;
			tempPrev = tempAfter;
		}

		tempAfter = new VarDiscardNode(locals.getLast());
		locals.getLast().boundary = tempAfter;
		tempPrev.preNode = tempAfter;
		tempAfter.postNode = tempPrev;
		tempAfter.preNode = before;
		before.postNode = tempAfter;
	}
}
