/*
 * Flow value the data-flow analyses carry from node to node, holding locations and states. The
 * forward walk copies it for each node, merges saved branch snapshots into it, and repeats whole
 * rounds until equals finds the before and after sets alike.
 */
package pnfg.dfa;

import java.util.HashMap;
import java.util.Stack;

import pnfg.ast.MoveStmt;
import pnfg.ast.Stmt;

public interface IFlowSet extends IDefinition {
	
	public void merge(IFlowSet set);
	
	public void intersection(IFlowSet set);
	
	public void union(IFlowSet set);
	
	public IFlowSet subStract(IFlowSet set);
	
	public IFlowSet copy();
	
	public HashMap<String, LocValue> getLoc();
	
	public HashMap<State, StateValue> getState();
	
	public boolean changeLocation(MoveStmt ms, Stack<VarValue> local, int dir, boolean annotation);
	
	public void changeLocation(MoveStmt ms, Stack<VarValue> local, int dir);
	
	public boolean changeState(Stmt ss, Stack<VarValue> local, int dir, boolean annotation);
	
	public void changeState(Stmt ss, Stack<VarValue> local, int dir);
	
	public String toString(int tab);
	
	public IFlowSet copyFrom(IFlowSet set);
	
	public int size();
	
	/**
	 * Ends the forward analysis's repeated rounds, so it must compare contents.
	 */
	@Override
	public boolean equals(Object set);
	
	@Override
	public int hashCode();
}
