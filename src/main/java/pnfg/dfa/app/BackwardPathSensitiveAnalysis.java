/*
 * Runs a backward pass over one action's CFG, starting at its finish node and moving up through
 * predecessors. Each statement updates two flow sets: afterFlow, the state carried through the
 * walk, and req, which starts as a new set. flowThrough uses worklist, state and condition stacks:
 * it splits at merges, recombines at branches, and binds loop and set variables on a local stack.
 * Around moves of "you" it recurses into enter and exit blocks. The constructor copies the walk's
 * result into before, then writes each context branch outcome and any fixed "you" location into
 * both before and req.
 */
package pnfg.dfa.app;

import java.util.HashMap;
import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.dfa.ABackwardAnalysis;
import pnfg.dfa.AFlowAnalysis;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.LocValue;
import pnfg.dfa.PathInfo;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.dfa.VarValue;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;
import pnfg.ir.FinishNode;
import pnfg.ir.LoopBeginNode;
import pnfg.ir.LoopEndNode;
import pnfg.ir.MergeNode;
import pnfg.ir.VarDeclNode;
import pnfg.ir.VarDiscardNode;

/*
 * Do a backward data flow analysis. CFG is flatten and solve variable values
 * first. All constraints are based on variable name.
 */
public class BackwardPathSensitiveAnalysis extends ABackwardAnalysis {
	/**
	 * Receives every statement's backward update alongside afterFlow, then the same context
	 * conditions and "you" location as before.
	 */
	public IFlowSet req;
	public IFlowSet before;
	/**
	 * Branch outcomes chosen by the caller; may be null, and every loop over it allows that.
	 */
	public Stack<PathInfo> context;
	/**
	 * Set only by beforeAnalyze, for a non-global action; while null the constructor adds no "you"
	 * location.
	 */
	public LocValue globalCons;
	
	/*
	 * context contains conditional branches, indicating which path this CFG
	 * branches to.
	 */
	public BackwardPathSensitiveAnalysis(HIR hir, CFG cfg, IFlowSet state, Stack<PathInfo> context) {
		super(hir, cfg, state);
		this.context = context;
		this.cfg = cfg;
		req = new CommonFlowSet(hir);
		doAnalysis();
		before = afterFlow.copy();
		// A start action gets game win and lose as FALSE unless the walk already produced a value
		// for them.
		if(CFG.isStartAction(cfg)) {
  		State win = new State("game", "win");
  		State lose = new State("game", "lose");
  		if(before.getState().get(win)==null) {
  			before.getState().put(win, new StateValue("FALSE"));
    	}
    	if(before.getState().get(lose)==null)
    		before.getState().put(lose, new StateValue("FALSE"));
		}
		// Runs after the walk, bottom of the stack first, so the chosen outcomes are imposed on
		// the finished result rather than during the walk.
		for (int i = 0; context != null && i < context.size(); i++) {
			PathInfo path = context.get(i);
			AFlowAnalysis.changeAccordingtoCond(before, path.branch, path.whichPath, path.local, false);
			AFlowAnalysis.changeAccordingtoCond(req, path.branch, path.whichPath, path.local, false);
		}
		if(globalCons != null) {
			before.getLoc().put("you", globalCons);
			req.getLoc().put("you", globalCons);
		}
	}

	@Override
	public void initialize(IFlowSet state) {
		// A copy, so the walk writes into its own maps and not the caller's.
		if (state == null)
			this.beforeFlow = new CommonFlowSet(hir);
		else
			this.beforeFlow = state.copy();
	}

	@Override
	protected void flowThrough(CFGNode entry, Stack<CFGNode> worklist, Stack<IFlowSet> stateStack, Stack<VarValue> local,
			Stack<PathInfo> condStack) {
		// Shallow clones, so pushes and pops here leave the caller's stacks unchanged; the
		// recursive calls below pass fresh empty stacks instead.
		Stack<CFGNode> tmpWorklist = (Stack<CFGNode>)worklist.clone();
		Stack<IFlowSet> tmpstateStack = (Stack<IFlowSet>)stateStack.clone();
		Stack<VarValue> tmpLocal = (Stack<VarValue>)local.clone();
		Stack<PathInfo> tmpCond = (Stack<PathInfo>)condStack.clone();
		HashMap<VarDiscardNode, Integer> discardTimes = new HashMap<VarDiscardNode, Integer>();

		// Each pass restarts at entry with afterFlow reset from beforeFlow, and stops once
		// beforeFlow equals afterFlow at the end of the pass.
		while (true) {
			CFGNode node = entry;
			tmpWorklist.push(node);
			this.afterFlow = this.beforeFlow.copy();
			while (!tmpWorklist.isEmpty()) {

				node = tmpWorklist.pop();
				// Complicated Merge phase
				if (node instanceof MergeNode) {
					MergeNode mn = (MergeNode) node;
					tmpWorklist.push(mn);
					// Now other branch may not computed yet;
					if(mn.fromFalseBranch!=null)
						tmpWorklist.push(mn.fromFalseBranch);
					tmpWorklist.push(mn.fromTrueBranch);
				
					tmpCond.push(new PathInfo(mn.bn, true, tmpLocal));
					tmpstateStack.push(this.beforeFlow.copy());
				} else if (node instanceof BranchNode) {
					BranchNode b = (BranchNode) node;
					// A merge directly below means both arms are done; with no false arm, the
					// saved flow is the path that skips the true arm. If context has no entry for
					// this branch, the two results are merged. Otherwise the true-arm result is
					// kept for a true outcome, and the other result for a false one.
					if (tmpWorklist.peek() instanceof MergeNode && ((MergeNode) tmpWorklist.peek()).bn == b) { // merge used
						tmpWorklist.pop();
						if (node.preNode != null)
							tmpWorklist.push(node.preNode); 
						IFlowSet computed = tmpstateStack.pop();
						PathInfo path = getContext(b);
						if(path == null) {
							this.afterFlow.merge(computed);
						} else {
							if(b.falseBranch != null) {
						    if(path.whichPath == true) {
						  	this.afterFlow = computed;
						    }
						  }
						  else {
						  	if(b.falseBranch == null && path.whichPath == false) {
						    this.afterFlow = computed;
						  	}
						  }
						}
						tmpCond.pop();
					} else {
						IFlowSet computed = tmpstateStack.pop();
						tmpstateStack.push(this.afterFlow.copy());
						this.afterFlow = computed;
						tmpCond.pop();
						tmpCond.push(new PathInfo(b, false, tmpLocal));
					}
				} else if (node instanceof LoopEndNode) {
					LoopEndNode le = (LoopEndNode) node;
					tmpLocal.push(new VarValue(le.begin.declName, le.begin.value));
					if (node != null && node.preNode != null)
						tmpWorklist.push(node.preNode);
				} else if (node instanceof LoopBeginNode) {
					tmpLocal.pop();
					if (node != null && node.preNode != null)
						tmpWorklist.push(node.preNode);
				} else if (node instanceof VarDiscardNode) {
					VarDiscardNode v = (VarDiscardNode) node;
					int times = 0;
					if (discardTimes.containsKey(v) == false){
						discardTimes.put(v, new Integer(times));
					} else { // not the first
						times = discardTimes.get(v).intValue() + 1;
						discardTimes.put(v, new Integer(times));
						tmpLocal.pop();
					}
					String[] candStr = hir.findSet(v.decl.type).contentsArray();
					if (times >= candStr.length) {
						discardTimes.remove(v);
						tmpWorklist.push(v.decl); 
					} else { // push times; times < candStr.length
						tmpLocal.push(new VarValue(v.decl.name, candStr[times]));
						if (node.preNode != null)
							tmpWorklist.push(node.preNode);
					}
				} else if (node instanceof VarDeclNode) {
					VarDeclNode v = (VarDeclNode) node;
					if (discardTimes.containsKey(v.boundary) == false) {
						if (node.preNode != null)
							tmpWorklist.push(node.preNode);
					} else { // tmpLocal times has value
						tmpWorklist.push(v.boundary);
					}
				} else {
					this.afterFlow = this.beforeFlow.copy();
					if (node != null && node.preNode != null)
						tmpWorklist.push(node.preNode);
				}

				// In backward order, a move of "you" takes the destination's enter block first,
				// then the move, then the source's exit block.
				boolean flag = isMoveYou(node);
				if (flag && skipEnterAndExitBlock == false) {
					MoveStmt stmt = (MoveStmt) node.stmt;
					String dest = getValue(tmpLocal, stmt.dest);
					CFG dcfg = g.getEnterBlock(dest);
					if (dcfg != null) {
						flowThrough(dcfg.finish, new Stack<CFGNode>(), new Stack<IFlowSet>(), 
								new Stack<VarValue>(), new Stack<PathInfo>());
					}
				}
				visitNode(node, tmpLocal, tmpCond);

				if (flag && skipEnterAndExitBlock == false) {
					MoveStmt stmt = (MoveStmt) node.stmt;
					String src = getValue(tmpLocal, stmt.src);
					CFG scfg = g.getExitBlock(src);
					if (scfg != null) { // want to go into the outside cfg
						// copy output value to input
						this.beforeFlow = this.afterFlow.copy();
						flowThrough(scfg.finish, new Stack<CFGNode>(), new Stack<IFlowSet>(),
								new Stack<VarValue>(), new Stack<PathInfo>());
					}
				}
				this.beforeFlow = this.afterFlow.copy();
			} // end of while
			if (this.beforeFlow.equals(this.afterFlow)) {
				break; // meet fixpoint, finish
			} else {
				this.beforeFlow = this.afterFlow.copy();
			}
		}
	}

	@Override
	public void visitNode(CFGNode node, Stack<VarValue> local, Stack<PathInfo> cond) {
		if (node.stmt == null)
			return;
		if (node.stmt instanceof MoveStmt) {
			MoveStmt stmt = (MoveStmt) node.stmt;
			this.afterFlow.changeLocation(stmt, local, BACKWARD, false);
			this.req.changeLocation(stmt, local, BACKWARD, false);
		} else if (node.stmt instanceof SetStmt) {
			SetStmt stmt = (SetStmt) node.stmt;
			this.afterFlow.changeState(stmt, local, BACKWARD, false);
			this.req.changeState(stmt, local, BACKWARD, false);
		} else if (node.stmt instanceof CounterStmt) {
			CounterStmt stmt = (CounterStmt) node.stmt;
			this.afterFlow.changeState(stmt, local, BACKWARD, false);
			this.req.changeState(stmt, local, BACKWARD, false);
		}
	}

	@Override
	public void beforeAnalyze(CFGNode node) {
		// When the walk starts at the finish node of a non-global action, "you" is fixed to the
		// action's env and kept for the constructor.
		if(node instanceof FinishNode) {
			FinishNode fn = (FinishNode) node;
			if(fn.start.global == false) {
				globalCons = new LocValue(fn.start.env);
				this.beforeFlow.getLoc().put("you",globalCons);
			}
		}
	}

	/**
	 * Matches by reference; null when context is null or holds no entry for this branch.
	 */
	private PathInfo getContext(BranchNode bn) {
			for (int i = 0; context != null && i < context.size(); i++) {
				if (context.get(i).branch == bn)
					return context.get(i);
			}
		return null;
	}
}
