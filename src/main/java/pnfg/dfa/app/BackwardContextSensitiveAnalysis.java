/*
 * Walks an action's control-flow graph backward from its finish node, taking a known end flow and
 * producing the flow at the start. Branch joins use the known path outcomes in context, and loops
 * and set-bound variables push and pop bindings on a variable stack. A move of you also walks the
 * destination's enter block and the source's exit block. visitNode applies each statement's
 * backward change and records what it touched, and the constructor then drops every untouched
 * entry, so the result holds only what the action determines.
 */
package pnfg.dfa.app;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.dfa.BackwardAnalysis;
import pnfg.dfa.FlowAnalysis;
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
import pnfg.ir.SetDescriptor;
import pnfg.ir.VarDeclNode;
import pnfg.ir.VarDiscardNode;

/**
 * Backward context sensitive. Known flow at the end, return/predict flow at the start
 * 
 *
 */
public class BackwardContextSensitiveAnalysis extends BackwardAnalysis {

	/**
	 * Branch outcomes known to be taken, searched by getContext; unlike the per-walk context
	 * stacks, inlined blocks see it too.
	 */
	public Stack<PathInfo> context;
	public HashSet<String> changedLocList;
	public HashSet<State> changedStateList;
	/**
	 * Location of you at a non-global start, put back after summarizing because the filtering can
	 * drop it.
	 */
	public LocValue globalCons;
	
	/**
	 * 
	 * @param hir
	 * @param g
	 * @param initial the known flow at the end
	 * @param context the branch paths known to be taken
	 */
	public BackwardContextSensitiveAnalysis(HIR hir, CFG g, IFlowSet initial, Stack<PathInfo> context) {
		super(hir, g, initial);
		this.context = context;
		this.cfg = g;
		doAnalysis();
		//summarize
		IFlowSet summarized = afterFlow.copy();
		// Removals go to the copy while the keys of afterFlow are iterated, so a location stays
		// only if some visited move changed it.
		Set<String> locs = afterFlow.getLoc().keySet();
		for (String entity: locs) {
			if (changedLocList.contains(entity) == false)
				summarized.getLoc().remove(entity);
		}
		Set<State> states = afterFlow.getState().keySet();
		for (State prop: states) {
			if (changedStateList.contains(prop) == false)
				summarized.getState().remove(prop);
		}
		if (CFG.isStartAction(g)) {
			//action is start, add default game.win and game.lose
			State s1 = new State("game", "win");
			State s2 = new State("game", "lose");
			// An existing entry wins; FALSE is filled in only when the walk left no value.
			if (summarized.getState().get(s1) == null)
				summarized.getState().put(s1, new StateValue("FALSE"));
			if (summarized.getState().get(s2) == null)
				summarized.getState().put(s2, new StateValue("FALSE"));
		}
		afterFlow = summarized;
		if (globalCons != null) {
			afterFlow.getLoc().put("you", globalCons);
		}
	}

	@Override
	public void initialize(IFlowSet initial) {
		if (initial == null) {
			beforeFlow = new CommonFlowSet(hir);
		} else beforeFlow = initial;
	}
	
	@Override
	public void doAnalysis() {
		doAnalysis(cfg.finish);
	}
	
	@Override
	protected void doAnalysis(CFGNode root) {
		beforeAnalyze(root);
		CFGNode finish = root;
		Stack<CFGNode>nodeStack = new Stack<CFGNode>();
		Stack<IFlowSet> flowStack = new Stack<IFlowSet>();
		Stack<VarValue> varStack = new Stack<VarValue>();
		Stack<PathInfo> contextStack = new Stack<PathInfo>();
		FinishNode fn = (FinishNode) root;
		if (fn.start.spec != null && fn.start.spec.rhsd != null) {
			//initialize the first var
			SetDescriptor sd = hir.findSet(fn.start.spec.rhsd.type);
			for (int i = 0; i < sd.contents.size(); i++) {
				varStack.push(new VarValue(fn.start.spec.rhsd.decls[0], sd.contents.get(i).toString()));
				flowThrough(finish, nodeStack, flowStack, varStack, contextStack);
				varStack.pop();
			}
		} else 
			flowThrough(finish, nodeStack, flowStack, varStack, contextStack);

	}

	@Override
	protected void flowThrough(CFGNode fn, Stack<CFGNode> nodeStack, Stack<IFlowSet> flowStack, 
			Stack<VarValue> varStack, Stack<PathInfo> contextStack) {
		// Cloning leaves the caller's stacks untouched, which the recursive calls for inlined
		// blocks rely on.
		Stack<CFGNode> localNodeStack = (Stack<CFGNode>) nodeStack.clone();
		Stack<IFlowSet> localFlowStack = (Stack<IFlowSet>) flowStack.clone();
		Stack<VarValue> localVarStack = (Stack<VarValue>) varStack.clone();
		Stack<PathInfo> localContext = (Stack<PathInfo>) contextStack.clone();
		HashMap<VarDiscardNode,Integer> bindingMap = new HashMap<VarDiscardNode,Integer>();
		do {
			localNodeStack.push(fn);
			afterFlow = beforeFlow.copy();
			while (localNodeStack.isEmpty() == false) {
				CFGNode cfgnode = localNodeStack.pop();
				if (cfgnode instanceof MergeNode) {
					// Walking backward reaches the merge first. It is pushed back as a marker,
					// then the false branch, then the true branch on top, so the true branch is
					// walked first under an assumed true path, with the flow at the merge saved.
					MergeNode mn = (MergeNode) cfgnode;
					localNodeStack.push(mn);
					if (mn.fromFalseBranch != null) 
						localNodeStack.push(mn.fromFalseBranch);
					localNodeStack.push(mn.fromTrueBranch);
					localContext.push(new PathInfo(mn.bn, true));
					localFlowStack.push(beforeFlow.copy());
				} else if (cfgnode instanceof BranchNode) {
					BranchNode bn = (BranchNode) cfgnode;
					if (localNodeStack.peek() instanceof MergeNode) {
						MergeNode peekNode = (MergeNode) localNodeStack.peek();
						// The marker on top means both branches are done. With a false branch, the
						// saved flow is the true branch's result and afterFlow the false branch's.
						// With none, the saved flow is the merge flow, the path that skips the
						// body. A known path keeps its matching flow, and an unknown one merges
						// both.
						if (peekNode.bn == bn) {
							localNodeStack.pop();
							if (cfgnode.preNode != null)
								localNodeStack.push(cfgnode.preNode);
							IFlowSet trueFlow = localFlowStack.pop();
							PathInfo lp = getContext(bn);
							if (lp == null) {
								/* the path of this branch is not known, so the flows of both
								 * branches are merged. */
								afterFlow.merge(trueFlow);
							} else if (bn.falseBranch != null) {
								if (lp.whichPath == true) {
									//record the real change, discard the temporary change
									afterFlow = trueFlow;
								}
							} else {
								if (bn.falseBranch == null && lp.whichPath == false) {
									afterFlow = trueFlow;
								}
							}
							localContext.pop();
						} else {
							// Only the true branch is done. Its result replaces the saved merge
							// flow, afterFlow restarts from the merge flow, and the context
							// switches to the false path.
							IFlowSet trueFlow = localFlowStack.pop();
							localFlowStack.push(afterFlow.copy());
							afterFlow = trueFlow;
							localContext.pop();
							localContext.push(new PathInfo(bn, false));
						}
					} else {
						IFlowSet trueFlow = localFlowStack.pop();
						localFlowStack.push(afterFlow.copy());
						afterFlow = trueFlow;
						localContext.pop();
						localContext.push(new PathInfo(bn, false));
					}
				} else if (cfgnode instanceof LoopEndNode) {
					LoopEndNode loopn = (LoopEndNode) cfgnode;
					// Backward, the loop end is reached before the begin, so the loop variable is
					// bound here and unbound at the begin.
					localVarStack.push(new VarValue(loopn.begin.declName, loopn.begin.value));
					if (cfgnode != null && cfgnode.preNode != null)
						localNodeStack.push(cfgnode.preNode);
				} else if (cfgnode instanceof LoopBeginNode) {
					localVarStack.pop();
					if (cfgnode != null && cfgnode.preNode != null)
						localNodeStack.push(cfgnode.preNode);
				} else if (cfgnode instanceof VarDiscardNode) {
					VarDiscardNode discard = (VarDiscardNode) cfgnode;
					// Enumerates the declared set: each time the walk reaches the matching
					// VarDeclNode it jumps back here, and the old binding is swapped for the next.
					// For two elements, indexes 0 and 1 each walk the body, and index 2 removes
					// the entry and pushes the declaration, which then goes on to its predecessor.
					int index=0;
					if (bindingMap.containsKey(discard) == false)
						bindingMap.put(discard, new Integer(index));
					else {
						index = bindingMap.get(discard).intValue()+1;
						bindingMap.put(discard, new Integer(index));
						localVarStack.pop();
					}
					SetDescriptor sd = hir.findSet(discard.decl.type);
					String[] content = sd.contentsArray();
					if (index>=content.length) {
						bindingMap.remove(discard);
						localNodeStack.push(discard.decl);
					} else {
						localVarStack.push(new VarValue(discard.decl.name, content[index]));
						if (cfgnode.preNode != null)
							localNodeStack.push(cfgnode.preNode);
					}
				} else {
					if (cfgnode instanceof VarDeclNode) {
						VarDeclNode declNode = (VarDeclNode) cfgnode;
						if (bindingMap.containsKey(declNode.boundary) == false) {
							if (cfgnode != null && cfgnode.preNode != null)
								localNodeStack.push(cfgnode.preNode);
						} else {
							localNodeStack.push(declNode.boundary);
						}
					} else {
						afterFlow = beforeFlow.copy();
						//push preNode to continue if stack is not empty
						if (cfgnode != null && cfgnode.preNode != null)
							localNodeStack.push(cfgnode.preNode);
					}
				}
				String dest = null;
				// The destination's enter block is walked before visitNode applies the move. The
				// recursive walks use fresh stacks but share the flow fields, so their resulting
				// flow is the one the move then changes.
				boolean exitInline = isMoveYou(cfgnode);
				if (exitInline) {
					dest = getValue(localVarStack, ((MoveStmt)cfgnode.stmt).dest);
					CFG destCfg = g.getEnterBlock(dest);
					if (destCfg != null) {
						flowThrough(destCfg.finish, new Stack<CFGNode>(), new Stack<IFlowSet>(), new Stack<VarValue>(), 
								new Stack<PathInfo>());
					}
				}
				visitNode(beforeFlow, cfgnode, afterFlow, localVarStack, localContext);
				if (exitInline) {
					String src = getValue(localVarStack, ((MoveStmt)cfgnode.stmt).src);
					CFG srcCfg = g.getExitBlock(src);
					if (srcCfg != null) { 
						// The source's exit block is walked after the move, starting from the flow
						// the move produced.
						beforeFlow = afterFlow.copy();
						flowThrough(srcCfg.finish, new Stack<CFGNode>(), new Stack<IFlowSet>(), 
								new Stack<VarValue>(), new Stack<PathInfo>());
					}
				}
				beforeFlow = afterFlow.copy();
			}
			//loop until the flowset is not changed
			if (beforeFlow.equals(afterFlow)) {
				break;
			} else {
				beforeFlow = afterFlow.copy();
			}
		} while(true);
	}

	@Override
	public void visitNode(IFlowSet before, CFGNode cfgnode, IFlowSet after, 
			Stack<VarValue> envStack, Stack<PathInfo> contextStack) {
		// Applies the backward change to after and records the changed key, with variables
		// resolved through the stack: the moved subject, or State(object, property) for set and
		// counter statements.
		if (cfgnode.stmt == null) return;
		if (cfgnode.stmt instanceof MoveStmt) {
			MoveStmt ms = (MoveStmt) cfgnode.stmt;
			after.changeLocation(ms, envStack, BACKWARD);
			changedLocList.add(FlowAnalysis.getValue(envStack, ms.subject));
		} else if (cfgnode.stmt instanceof SetStmt) {
			SetStmt ss = (SetStmt) cfgnode.stmt;
			after.changeState(ss, envStack, BACKWARD);
			String v = FlowAnalysis.getValue(envStack, ss.v);
			State s = new State(v, ss.property);
			changedStateList.add(s);
		} else if (cfgnode.stmt instanceof CounterStmt) {
			CounterStmt cs = (CounterStmt) cfgnode.stmt;
			after.changeState(cs, envStack, BACKWARD);
			String v = FlowAnalysis.getValue(envStack, cs.v);
			State s = new State(v, cs.property);
			changedStateList.add(s);
		}
	}
	
	@Override
	public void beforeAnalyze(CFGNode node) {
		changedLocList = new HashSet<String>();
		changedStateList = new HashSet<State>();
		// At a non-global start, the initial flow pins you to the start environment.
		if (node instanceof FinishNode) {
			FinishNode finish = (FinishNode) node;
			if (finish.start.global == false) {
				globalCons = new LocValue(finish.start.env);
				beforeFlow.getLoc().put("you", globalCons);
			}
		}
	}
	
	private PathInfo getContext(BranchNode bn) {
		// Matches by identity and returns the first hit, or null when the branch's path is
		// unknown.
		for (int i = 0; i < context.size(); i++) {
			if (context.get(i).branch == bn) return context.get(i);
		}
		return null;
	}
}
