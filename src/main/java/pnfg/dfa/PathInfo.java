/*
 * Marks which side of a branch the forward walk follows and whether only that side runs.
 * ForwardAnalysis pushes one per branch and pops it at the merge node whose branch is the same
 * object.
 */
package pnfg.dfa;

import java.util.Stack;

import pnfg.ir.BranchNode;

 /** used for those under the control of a if path **/  
public class PathInfo implements IDefinition, Cloneable {

	public PathInfo(BranchNode branch, boolean whichPath, boolean thisPathOnly,
			int eval, Stack<VarValue> stack) {
		super();
		this.branch = branch;
		this.whichPath = whichPath;
		// A shallow copy: later pushes to the caller's stack leave this record unchanged, which
		// also lets clone give each copy its own stack.
		this.local = (Stack<VarValue>) stack.clone() ;
		this.thisPathOnly = thisPathOnly;
		this.eval = eval;
	}

	public PathInfo(BranchNode branch, boolean whichPath,
			Stack<VarValue> local) {
		super();
		this.branch = branch;
		this.whichPath = whichPath;
		this.local = local;
	}

	/**
	 * Binds no variables, and eval stays INVALID.
	 */
	public PathInfo(BranchNode branch, boolean whichPath) {
		this(branch, whichPath, new Stack<VarValue>());
	}

	public BranchNode branch;
	public boolean whichPath;
	public boolean thisPathOnly = false;
	public int eval = INVALID;
	public Stack<VarValue> local;
	
	@Override
	public boolean equals(Object o) {
		// Ignores eval and local, so two records are equal on branch identity, side and
		// exclusivity alone.
		PathInfo p = (PathInfo)o;
		return this.branch == p.branch 
		&& this.whichPath == p.whichPath 
		&& (thisPathOnly == p.thisPathOnly);
	}
	
	/**
	 * Hashes what equals compares.
	 */
	@Override
	public int hashCode() {
		return System.identityHashCode(branch) * 4 + (whichPath ? 2 : 0) + (thisPathOnly ? 1 : 0);
	}
	
	@Override
	public String toString() {
		return branch + " " + whichPath + " " + (thisPathOnly?"ONLY" : "");
	}
	
	@Override
	public PathInfo clone() {
		return new PathInfo(this.branch, this.whichPath, 
				this.thisPathOnly, this.eval, this.local);
	}
	
}
