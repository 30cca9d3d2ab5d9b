/*
 * Runs a forward analysis over one action's CFG. At each move, set or counter statement that
 * changes the flow and yields a value the condition asks for, it records the path conditions that
 * led there. Each distinct path key is then rerun through BackwardPathSensitiveAnalysis with its
 * saved branch stack, and the resulting requirement and incoming state go into reqSet and before.
 * The constructor does all the work, so callers read reqSet, foundReqirements and getInitialState
 * after it returns.
 */
package pnfg.dfa.app.winpath;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.Stmt;
import pnfg.dfa.AFlowAnalysis;
import pnfg.dfa.AFlowSet;
import pnfg.dfa.AForwardAnalysis;
import pnfg.dfa.CounterValue;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.LocValue;
import pnfg.dfa.PathInfo;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.dfa.UnknownState;
import pnfg.dfa.VarValue;
import pnfg.dfa.app.BackwardPathSensitiveAnalysis;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;

/**
 * Path sensitive backward analysis will collapse the incoming values into
 * intervals. Like {x:[0,10]}. Sometime we need to retrieve the corresponding
 * incoming value, in that case, this class should be used
 */
public class ConditionFinder extends AForwardAnalysis
{
	public LinkedList<IFlowSet> reqSet;
	protected HashMap<IFlowSet, IFlowSet> before;
	protected boolean foundCond = false;
	protected IFlowSet conditionSet;
	protected IFlowSet initFlow;
	protected HashMap<IFlowSet, IFlowSet> paths;
	/**
	 * Maps each path key to a clone of the branch stack current when it was saved; the backward
	 * pass replays that stack.
	 */
	protected HashMap<IFlowSet, Stack<PathInfo>> context = new HashMap<IFlowSet, Stack<PathInfo>>();

	public ConditionFinder(IFlowSet condition, HIR hir, CFG cfg, IFlowSet initial)
	{
		super(hir, cfg, initial);
		// A null condition is replaced by a fresh flow set so that matchCond can always look up
		// entries.
		if(condition==null)
			conditionSet = new CommonFlowSet(hir);
		else
			conditionSet = condition.copy();
		reqSet = new LinkedList<IFlowSet>();
		before = new HashMap<IFlowSet, IFlowSet>();
		paths = new HashMap<IFlowSet, IFlowSet>();
		// Must run after the maps are created, because visitNode fills paths and context.
		doAnalysis();
		if (foundCond)
		{
			if (cfg.isStartAction()) {
				conditionSet.copy();
			}
			// Runs one backward analysis per distinct path key; matches that saved equal path
			// conditions share a single entry.
			Iterator<IFlowSet> iter = paths.keySet().iterator();
			while (iter.hasNext())
			{
				BackwardPathSensitiveAnalysis flow_ana = new BackwardPathSensitiveAnalysis(hir,
						cfg, initial, context.get(iter.next()));
				reqSet.add(flow_ana.req);
				before.put(flow_ana.req, flow_ana.before);
			}
		}
	}
	
	public void beforeAnalyze(CFGNode node)
	{
		
	}
	
	public void initialize(IFlowSet initial)
	{
		if (initial == null) {

			// Without an initial flow, a start action begins from the INIT_AS_START state and any
			// other action from a plain set.
			if (cfg.isStartAction())
				beforeFlow = new CommonFlowSet(hir, AFlowSet.INIT_AS_START);
			else
				beforeFlow = new CommonFlowSet(hir);
		}
		else
		{
			initFlow = initial.copy();
			beforeFlow = initFlow;
		}
	}

	public void visitNode(CFGNode node, Stack<VarValue> local,
			Stack<PathInfo> path)
	{
		MoveStmt ms;
		SetStmt ss;
		CounterStmt cs;
		if (node.stmt != null)
		{
			if (node.stmt instanceof MoveStmt)
			{
				ms = (MoveStmt) node.stmt;
				// matchCond is consulted only when applying the statement reports a change to
				// afterFlow.
				if(afterFlow.changeLocation(ms, local, FORWARD, true))
				{
					if (matchCond(ms,local))
					{
						foundCond = true;
						savePath(ms, path, local);
					}
				}
			} 
			else if (node.stmt instanceof SetStmt)
			{
				ss = (SetStmt) node.stmt;
				if (afterFlow.changeState(ss,local,FORWARD,true)) 
				{
					if (matchCond(ss, local)) 
					{
						foundCond = true;
						savePath(ss, path, local);
					}
				}	
			} 
			else if (node.stmt instanceof CounterStmt) 
			{
				cs = (CounterStmt) node.stmt;
				if (afterFlow.changeState(cs,local,FORWARD,true))
				{
					if (matchCond(cs, local)) 
					{
						foundCond = true;
						savePath(cs, path, local);
					}
				}
			}
		} 
	}
	
	public IFlowSet getInitialState(IFlowSet req)
	{
		// Returns null for a requirement this finder did not produce.
		return before.get(req);
	}
	public boolean foundReqirements()
	{
		return foundCond;
	}
	

	private void savePath(Stmt stmt, Stack<PathInfo> path, Stack<VarValue> local)
	{
		// put path info into the key flow
		Stack<PathInfo> new_stack = (Stack<PathInfo>)path.clone();
		IFlowSet key = new CommonFlowSet(hir);
		// The key receives only the path conditions, while the value receives only this
		// statement's effect.
		IFlowSet value = key.copy();
		if (stmt instanceof MoveStmt)
		{
			MoveStmt ms = (MoveStmt)stmt;
			value.changeLocation(ms, local, FORWARD, false);
		} 
		else if (stmt instanceof SetStmt) 
		{
			SetStmt ss = (SetStmt) stmt;
			value.changeState(ss, local, FORWARD, false);
		}
		else if (stmt instanceof CounterStmt)
		{
			CounterStmt cs = (CounterStmt)stmt;
			value.changeState(cs, local, FORWARD, false);
		}
		
		while (new_stack.isEmpty() == false)
		{
			PathInfo pi = new_stack.pop();
			AFlowAnalysis.changeAccordingtoCond(key, pi.branch, pi.whichPath, local, false);
		}
		// A repeated key takes the new effect through copyFrom instead of a new entry, and its
		// context is overwritten with the latest stack.
		if (isAdditionalPath(key))
			paths.get(key).copyFrom(value);
		else
			paths.put(key, value);
		
		context.put(key, (Stack<PathInfo>) path.clone());
	}
	
	private boolean matchCond(Stmt stmt, Stack<VarValue> local)
	{
		if (stmt instanceof MoveStmt)
		{
			MoveStmt ms = (MoveStmt) stmt;
			String value = AFlowAnalysis.getValue(local, ms.subject);
			// For a move, the subject's required location must equal the destination, or differ
			// from it when the requirement is inverted. For example, a requirement for room1
			// matches a move to room1, while an inverted requirement for room1 matches a move to
			// room2.
			LocValue it = conditionSet.getLoc().get(value);
			if (it != null
					&& ((!it.invert && it.equals(new LocValue(AFlowAnalysis
							.getValue(local, ms.dest)))) || (it.invert && !it.location
							.equals(AFlowAnalysis.getValue(local, ms.dest)))))
				return true;
		} 
		else if (stmt instanceof SetStmt) 
		{
			SetStmt ss = (SetStmt) stmt;
			String value = AFlowAnalysis.getValue(local, ss.v);
			State state = new State(value, ss.property);
			StateValue it = conditionSet.getState().get(state);
			// Applies the set to a copy of afterFlow so the check sees the resulting value without
			// changing the analysis state; an UnknownState requirement never matches.
			IFlowSet tmp = afterFlow.copy();
			tmp.changeState(ss, local, FORWARD, false);
			if (it != null && !(it instanceof UnknownState) && it.equals(tmp.getState().get(state)))
			{ 
				return true;
			}
		} 
		else if (stmt instanceof CounterStmt)
		{	// intervals like counter.abc >= 10 are not handled here
			CounterStmt cs = (CounterStmt)stmt;
			String value = AFlowAnalysis.getValue(local, cs.v);
			State state = new State(value, cs.property);
			CounterValue cv = (CounterValue) conditionSet.getState().get(state);
			
			IFlowSet ifs = afterFlow.copy();
			ifs.changeState(cs, local, FORWARD, false);
			
			if (cv != null)
			{
				// a counter update like abc += 5
				if (cs.operator == CounterStmt.POSTINC)
				{
					// For an increment, there is no match when the required value sits at the
					// bound the step moves away from. For example, with val 3 and min 3, "+= 5"
					// gives false, while with min 0 it gives true; a step of 0 always matches.
					int num = Integer.parseInt(cs.number);
					if ((num > 0 && cv.min==cv.val)||(num < 0&&cv.max == cv.val))
						return false;
					else 
						return true;
				}
				else // like abc == 5
				{
					// Otherwise the counter's value after the statement must equal the required
					// value.
					if (cv.equals(ifs.getState().get(state)))
						return true;
				}
			}
		}
		return false;
	}
	private boolean isAdditionalPath(IFlowSet key)
	{
		return paths.containsKey(key);
	}
}
