package pnfg.dfa;

import java.util.HashMap;
import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;
import pnfg.ir.LoopBeginNode;
import pnfg.ir.LoopEndNode;
import pnfg.ir.MergeNode;
import pnfg.ir.SetDescriptor;
import pnfg.ir.StartNode;
import pnfg.ir.VarDeclNode;
import pnfg.ir.VarDiscardNode;

/**
 * Forward dataflow over a CFG. It walks nodes with an explicit stack and repeats each walk until
 * the flow stops changing.
 */
public abstract class ForwardAnalysis extends FlowAnalysis {
	
	protected CFG cfg;
	
	public ForwardAnalysis() {
		
	}
	
	public ForwardAnalysis(HIR hir, CFG cfg, IFlowSet init) {
		super(hir, init);
		this.cfg = cfg;
	}
	
	@Override
	public void doAnalysis() {
		doAnalysis(cfg.start);
	}

	@Override
	protected void doAnalysis(CFGNode node) {
		beforeAnalyze(node);
		CFGNode start = node;
		Stack<CFGNode> nodes = new Stack<CFGNode>();
		Stack<IFlowSet> snapshot = new Stack<IFlowSet>();
		Stack<VarValue> local = new Stack<VarValue>();
		Stack<PathInfo> paths = new Stack<PathInfo>();
		// The node must be a StartNode, or the cast throws.
		StartNode val = (StartNode)node;
		if(val.spec != null && val.spec.rhsd != null) {
			// run the flow once for every value of the rule's declared variable
			SetDescriptor sd = hir.findSet(val.spec.rhsd.type);
			// There is one full pass per member of the set. An empty set runs no pass at all.
			for(int i=0; i<sd.contents.size(); i++) {
				local.push(new VarValue(val.spec.rhsd.decls[0], sd.contents.get(i).toString()));
				flowThrough(start, nodes, snapshot, local, paths);
				local.pop();
			}
		} else {
			flowThrough(start, nodes, snapshot, local, paths);
		}
	}
		
	/**
	 * The stacks are copied, so the caller's stacks are not changed. The walk repeats until
	 * beforeFlow equals afterFlow, so a flow set whose equals never settles would loop forever.
	 */
	private void flowThrough(CFGNode start, Stack<CFGNode> nodes, Stack<IFlowSet> snapshot, Stack<VarValue> local, Stack<PathInfo> paths) {
		// make a shallow copy of all these values
		Stack<CFGNode> clonedNodes = (Stack<CFGNode>) nodes.clone();
		Stack<IFlowSet> clonedSnapshot = (Stack<IFlowSet>) snapshot.clone();
		Stack<VarValue> clonedLocal = (Stack<VarValue>) local.clone();
		Stack<PathInfo> clonedPaths = (Stack<PathInfo>) paths.clone();
		boolean first = true;
		
		// record the variable declaration counting
		// used in evaluating var declarations nodes
		HashMap<VarDeclNode, Integer> declCount = new HashMap<VarDeclNode, Integer>();
		
		do {
			if(!first) {
				// Later rounds start from the previous round's result.
				beforeFlow = afterFlow.copy();
			}
			else {
				first = false;
			}
			clonedNodes.push(start);
			afterFlow = beforeFlow.copy();
			while(!clonedNodes.isEmpty()) {
				CFGNode current = clonedNodes.pop();
				
				if(current instanceof BranchNode) {
					BranchNode branch = (BranchNode)current;
					// The branch stays under its successors so the matching MergeNode finds it on
					// top once both sides are done.
					clonedNodes.push(branch);

					int r= UNKNOWN;
					if(branch.c != null) {
						// evaluate the conditions and push the right branch onto the stack
						r = evalCond(beforeFlow, branch.c, clonedLocal);
					}
					if(r == FALSE) {
						// if conditions are false
						if(branch.falseBranch != null) {
							clonedNodes.push(branch.falseBranch);
							clonedPaths.push(new PathInfo(branch, false, true, INVALID, new Stack<VarValue>()));
						}
						else {
							clonedNodes.push(branch.postNode);
						}
					} else if(r == TRUE) {
						clonedNodes.push(branch.trueBranch);
						clonedPaths.push(new PathInfo(branch, true, true, INVALID, new Stack<VarValue>()));
					} else {
						// The true side is pushed last so it runs first. The snapshot keeps the
						// flow from before the condition so the false side can restart from it;
						// the condition goes into afterFlow, which the next node starts from.
						if(branch.falseBranch != null) {
							clonedNodes.push(branch.falseBranch);
						}
						clonedNodes.push(branch.trueBranch);
						clonedPaths.push(new PathInfo(branch, true, false, INVALID, new Stack<VarValue>()));
						clonedSnapshot.push(beforeFlow.copy());
						changeAccordingtoCond(afterFlow, branch, true, clonedLocal);
					}
				}
				else if(current instanceof MergeNode) {
					MergeNode merge = (MergeNode)current;
					// A BranchNode underneath means this is the last arrival. Otherwise the true
					// side has just finished and the false side is still on the stack.
					if(clonedNodes.peek() instanceof BranchNode) {
						// if the node under the top of stack is a path node
						clonedNodes.pop();
						// push the real successor
						if(current.postNode != null) {
							clonedNodes.push(current.postNode);
						}
						
						PathInfo pv = null;
						// check if the node is associated with the current path node
						if(!clonedPaths.isEmpty() && clonedPaths.peek().branch == merge.bn) {
							pv = clonedPaths.pop();
						}
						// Only two-sided paths pushed a snapshot, so merging a one-sided path
						// would pop an unrelated one.
						if(pv != null && !pv.thisPathOnly) {
							// only when the corresponding path node appears in set
							// we will merge the after flows of the current merge node
							IFlowSet currentFlow = clonedSnapshot.pop();
							afterFlow.merge(currentFlow);
						}
					} else {
						// pop the cloned after flow
						IFlowSet currentFlow = clonedSnapshot.pop();
						// push the current after flow back
						clonedSnapshot.push(afterFlow.copy());
						// This saves the true side's result, then starts the false side from the
						// pre-branch flow with the condition taken as false.
						changeAccordingtoCond(currentFlow, merge.bn, false, clonedLocal);
						// clone the after flow to the current one
						afterFlow = currentFlow;
						// change the path value in the path info
						clonedPaths.pop();
						clonedPaths.push(new PathInfo(merge.bn, false, false, INVALID, new Stack<VarValue>()));
					}
				}
				else if(current instanceof LoopBeginNode) {
					LoopBeginNode lbn = (LoopBeginNode)current;
					VarValue localValue = new VarValue(lbn.declName, lbn.value);
					clonedLocal.push(localValue);
					
					if(current.postNode != null) {
						clonedNodes.push(current.postNode);
					}
				}
				else if(current instanceof LoopEndNode) {
					// This pops the value pushed by the matching LoopBeginNode, so begin and end
					// must pair.
					clonedLocal.pop();
					if(current.postNode != null) {
						clonedNodes.push(current.postNode);
					}

				}
				else if(current instanceof VarDeclNode) {
					// Each visit binds the next set value. For example, with 3 values the visits
					// bind 0, 1 and 2, and the fourth visit jumps to the boundary.
					int i=0;
					VarDeclNode decl = (VarDeclNode)current;
					if(!declCount.containsKey(decl)) {
						// start counting from the first value
						i = 0;
						declCount.put(decl, new Integer(i));
					} else{
						// load and add one
						i = declCount.get(decl).intValue() + 1;
						declCount.put(decl, new Integer(i));
						// pop one
						clonedLocal.pop();
					}
					String[] values = hir.findSet(decl.type).contentsArray();
					if(i >= values.length) {
						declCount.remove(decl);
						// all values of this variable are used up
						clonedNodes.push(decl.boundary);
					} else {
						// put the variable and value in the local
						VarValue localValue = new VarValue(decl.name, values[i]);
						clonedLocal.push(localValue);
						// push successor as well
						if(current.postNode != null) {
							clonedNodes.push(current.postNode);
						}
					}

				}
				else if(current instanceof VarDiscardNode) {
					VarDiscardNode vdn = (VarDiscardNode)current;
					// While the declaration is still counting, control loops back to it for the
					// next value.
					if(!declCount.containsKey(vdn.decl)) {
						if(current.postNode != null) {
							clonedNodes.push(current.postNode);
						}
					}
					else {
						clonedNodes.push(vdn.decl);
					}
				}
				else {
					// other normal nodes
					// initialize after flow
					afterFlow = beforeFlow.copy();
					if(current!=null) {
						if(current.postNode != null) {
							clonedNodes.push(current.postNode);
						}
					}

				}
				
				// Special processing
				// check if it is a move node
				boolean moveYou = isMoveYou(current);
				// For a move, the source region's exit block runs before the visit and the
				// destination's enter block runs after it, each with fresh stacks.
				if(moveYou) {
					// get the original location
					String from = getValue(clonedLocal, ((MoveStmt)current.stmt).src);
					// get the cfg of that space
					CFG cfgRegion = g.getExitBlock(from);
					if(cfgRegion != null) {
						// flow through the region
						flowThrough(cfgRegion.start, new Stack<CFGNode>(), 
								new Stack<IFlowSet>(), new Stack<VarValue>(), new Stack<PathInfo>());
					}
				}
				
				// Normal processing
				// visit current node
				visitNode(beforeFlow, current, afterFlow, clonedLocal, clonedPaths);
				
				// test if the game has ended
				if(gameEnd(clonedLocal, current)) {
					// This leaves only this walk, and drops the nodes left of it. The round still
					// ends with the equality check.
					clonedNodes.clear();
					break;
				}

				// Special processing
				// check if it is a move node
				if(moveYou) {
					// get the destination location
					String dest = getValue(clonedLocal, ((MoveStmt)current.stmt).dest);
					// get the cfg of that space
					CFG cfgRegion = g.getEnterBlock(dest);
					if(cfgRegion != null) {
						beforeFlow = afterFlow.copy();
						// flow through the region
						flowThrough(cfgRegion.start, new Stack<CFGNode>(), 
								new Stack<IFlowSet>(), new Stack<VarValue>(), new Stack<PathInfo>());
					}
				}
				
				beforeFlow = afterFlow.copy();
			}
		} while(!beforeFlow.equals(afterFlow));
	}

	private boolean gameEnd(Stack<VarValue> local,
			CFGNode current) {
		// The game ends only on a positive SetStmt whose variable resolves to "game".
		if(current.stmt == null || !(current.stmt instanceof SetStmt)) return false;
		SetStmt ss = (SetStmt)current.stmt;
		return getValue(local, ss.v).equals("game") && ss.positive;
	}

}
