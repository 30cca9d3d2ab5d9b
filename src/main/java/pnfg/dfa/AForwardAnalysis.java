/*
 * Runs a forward data-flow analysis over a CFG by walking it with an explicit stack of pending
 * nodes, starting from its start node. `doAnalysis` first lets `canFire` decide whether the start
 * node applies to the current location. If so, it walks once, or once per constant of a set bound
 * by the start node. `flowThrough` evaluates each branch condition to decide which arms to walk,
 * and joins flows at merge nodes. It repeats declared-variable bodies once per set constant and,
 * around move statements, recursively walks the exit block of the source room and the enter block
 * of the destination room. All steps share the inherited `beforeFlow`/`afterFlow` fields, so every
 * walk, nested ones included, updates the same running state.
 */
package pnfg.dfa;

import java.util.HashMap;
import java.util.Stack;

import pnfg.HIR;
import pnfg.Main;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.dfa.app.CommonFlowSet;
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

public abstract class AForwardAnalysis extends AFlowAnalysis {
	
	/**
	 * When true, move statements do not trigger the nested walks of room exit and enter blocks.
	 */
	protected boolean skipEnterAndExitBlock = false ;

	/**
	 * When true, `flowThrough` returns as soon as `gameEnd` holds after visiting a node.
	 */
	protected boolean stopAtGameEnd = false ;

	public AForwardAnalysis(){
		super() ;
	}
	
	public AForwardAnalysis(HIR h, CFG cfg, IFlowSet bflow){
		super(h, cfg, bflow) ;
	}
	
	/**
	 * An `InvalidCondEval` is printed here instead of being passed to the caller.
	 */
	public void doAnalysis() {
		try {
			doAnalysis(cfg.start) ;
		} catch (InvalidCondEval e) {
			e.printStackTrace();
		}
	}
	
	protected void doAnalysis(CFGNode node) throws InvalidCondEval{
		beforeAnalyze(node);
		if(canFire()){
			CFGNode nd = node ;

			Stack<CFGNode> unexecuted = new Stack<CFGNode>() ;
			Stack<IFlowSet> pre_states = new Stack<IFlowSet>() ;
			Stack<VarValue> values = new Stack<VarValue>() ;
			Stack<PathInfo> pa_info = new Stack<PathInfo>() ;
			
			// The cast requires the walk to start at a `StartNode`.
			StartNode start = (StartNode)nd ;
			// When the start node binds a variable from a set, the whole walk repeats once per set
			// constant, each time with that constant pushed as the binding for the first declared
			// name; for a set of three constants that is three walks.
			if(start.spec != null && start.spec.rhsd != null){
				SetDescriptor sd = hir.findSet(start.spec.rhsd.type) ;
				for(int i = 0; i < sd.contents.size(); i++){
					values.push(new VarValue(start.spec.rhsd.decls[0], sd.contents.get(i).toString())) ;
					flowThrough(nd, unexecuted, pre_states, values, pa_info) ;
					values.pop() ;
				}
			}else{
				flowThrough(nd, unexecuted, pre_states, values, pa_info) ;
			}
			
		}
	}
	
	protected void flowThrough(CFGNode nd, Stack<CFGNode> unexecuted,
			Stack<IFlowSet> pre_states, Stack<VarValue> values,
			Stack<PathInfo> pa_infos) throws InvalidCondEval {
		
		// The stacks are cloned so this walk never alters the caller's stacks; nested block walks
		// are started with fresh empty stacks instead.
		Stack<CFGNode> _unexecuted = (Stack<CFGNode>)unexecuted.clone() ;
		Stack<IFlowSet> _pre_states = (Stack<IFlowSet>)pre_states.clone() ;
		Stack<VarValue> _values = (Stack<VarValue>)values.clone() ;
		Stack<PathInfo> _pa_infos = (Stack<PathInfo>) pa_infos.clone() ;
		
		// These flags record what the current step did, so that after `visitNode` the matching
		// `PathInfo` entries can be popped or pushed.
		boolean havePop = false ;
		boolean haveTrue = false ;
		boolean haveFalse = false ;
		boolean fromDead = false ;
		int eval = INVALID ; 
		
		// Counts, per declaration node, how many set constants have already been bound.
		HashMap<VarDeclNode, Integer> times = new HashMap<VarDeclNode, Integer>() ;
		
		_unexecuted.push(nd) ;
		afterFlow = beforeFlow.copy() ;
		
		while(!_unexecuted.isEmpty()){
	
			CFGNode n = _unexecuted.pop() ;

			if(n instanceof BranchNode){
			 	BranchNode pa = (BranchNode) n ;
		 		// The branch node stays on the stack beneath its arms, so the closing merge node
		 		// can recognise it with `peek` and know the conditional is finished.
		 		_unexecuted.push(pa);
		 			 		
		 		eval = getCond(pa, _values, _pa_infos) ;
		 		
		 		// With no false arm, the walk follows `postNode` links from the true arm to the
		 		// matching merge node, counting nested branches; a true arm holding one nested
		 		// conditional raises the level to 1, the inner merge lowers it to 0, and the next
		 		// merge is the match.
		 		if(eval == FALSE){//Dead/Unsatisfied condition
	 				if(pa.falseBranch == null){
		 				//Skip
		 				int level = 0 ;
		 				CFGNode tmp = pa.trueBranch ;
		 				while(tmp.postNode != null){
		 					if(tmp instanceof MergeNode){
		 						if(level == 0){//Found free matching merge node
		 							break ;
		 						}else{
		 							level-- ;
		 						}
		 					}else if(tmp instanceof BranchNode){
		 						level++ ;
		 					}
		 					tmp = tmp.postNode ;
		 				}
		 				
		 				_unexecuted.push(tmp) ;
		 				haveTrue = true ;
		 				
		 				if(Main.dfa_debug || Main.dfa_debug_solve || Main.dfa_debug_deadend)
		 					System.out.println("[ForwardAnalysis: skipping unsatisfiable conditional in " + nd + " at " + pa) ;
	 				}else{
		 				//Check false branch
		 				_unexecuted.push(pa.falseBranch) ;
		 				haveFalse = true ;
	 				}//Dead end
		 		}else if (eval == TRUE){//Always true
		 			_unexecuted.push(pa.trueBranch) ;
		 			haveTrue = true ;
		 		}else if(eval == UNKNOWN){//Satisfiable
		 			//We push the false branch first, so that the true branch will always be the first to process. 
		 			if(pa.falseBranch != null)
		 				_unexecuted.push(pa.falseBranch) ;
		 			_unexecuted.push(pa.trueBranch) ;
		 			haveTrue = true ;
		 			
		 			_pre_states.push(beforeFlow.copy()) ;
		 			changeAccordingtoCond(afterFlow, pa, true, _values, false) ;
		 		}else if(eval == INVALID)
		 			throw new InvalidCondEval() ;
		 	}else if(n instanceof MergeNode){
		 		MergeNode mn = (MergeNode) n ;

		 		//Edge of the branch node
		 		if(_unexecuted.peek() instanceof BranchNode){
		 			_unexecuted.pop() ;
		 			//Why do we need to check (n.postNode == null)?
		 			//Merge node's postNode can be empty, when branch node is at the tail of the CFG.
		 			if(n.postNode != null)
		 				_unexecuted.push(n.postNode) ;
		 			
		 			PathInfo pinfo = null ;
		 			
		 			if(!_pa_infos.isEmpty()){
		 				pinfo = _pa_infos.peek() ;
		 				havePop = true ;
		 			}
		 			
		 			// Only conditions that evaluated UNKNOWN saved a pre-state, so only those join
		 			// the two arm results here.
		 			if(pinfo != null && pinfo.eval == UNKNOWN){
		 				mergeFlows(_pre_states.pop()) ;
		 			}
		 		}else{ //True branch ends, start to execute from the false branch
		 			// The saved pre-state becomes the false arm's state, narrowed by the condition
		 			// failing, while the true arm's result is saved for the join at the final
		 			// merge.
		 			IFlowSet tmp = _pre_states.pop() ;
		 			_pre_states.push(afterFlow.copy()) ;
			 		changeAccordingtoCond(tmp, mn.bn, false, _values, false) ;
		 			afterFlow = tmp ;
		 			
		 			havePop = true ;
		 			haveFalse = true ;
		 			eval = UNKNOWN ;
		 		}
			}else if(n instanceof LoopBeginNode){
			 	LoopBeginNode lbn = (LoopBeginNode) n ;

			 	// Each loop-begin binding is popped again by the matching loop-end node.
			 	_values.push(new VarValue(lbn.declName, lbn.value)) ;
			 	
			 	if(n.postNode != null)
			 		_unexecuted.push(n.postNode) ;
			 }else if(n instanceof LoopEndNode){
			 	_values.pop() ;

			 	if(n.postNode != null)
			 		_unexecuted.push(n.postNode) ;
			 }else if(n instanceof VarDeclNode){
			 	// First visit binds constant 0; each revisit, sent back by the discard node, pops
			 	// the old binding and binds the next constant; with two constants the third visit
			 	// has `_time` 2 and jumps to `vn.boundary`.
			 	int _time = 0; //The number of times
			 	VarDeclNode vn = (VarDeclNode) n ;
			 	
			 	if(!times.containsKey(vn)){
			 		times.put(vn, new Integer(_time)) ;
			 	}else{
			 		_time = times.get(vn).intValue() + 1 ;
			 		times.put(vn, new Integer(_time)) ;
			 		
			 		_values.pop() ;
			 	}
			 	
			 	String[] constants = hir.findSet(vn.type).contentsArray() ;
			 	if(_time >= constants.length){//Finishing the looping
			 		times.remove(vn) ;
			 		_unexecuted.push(vn.boundary) ;
			 	}else{
			 		_values.push(new VarValue(vn.name, constants[_time])) ;

			 		if(n.postNode != null)
			 			_unexecuted.push(n.postNode) ;
			 	}
			 }else if(n instanceof VarDiscardNode){
			 	VarDiscardNode vn = (VarDiscardNode) n ;
			 	// A declaration no longer counted has finished iterating, so control moves past
			 	// the discard; otherwise it goes back to the declaration for the next constant.
			 	if(!times.containsKey(vn.decl)){
			 		if(n.postNode != null)
			 			_unexecuted.push(n.postNode) ;
			 	}else{
			 		_unexecuted.push(vn.decl) ;
			 	}
			 }else{
			 	afterFlow = beforeFlow.copy() ;
			 	
			 	if(n != null && n.postNode != null)
			 		_unexecuted.push(n.postNode) ;
			 }
			
			boolean moveyou = isMoveYou(n) ;
			
			// The source room's exit block is walked before this move is visited, updating the
			// shared flow fields so its effects come before the move.
			if(!skipEnterAndExitBlock && moveyou) {
				CFGNode exc = null ;
				String room = getValue(_values, ((MoveStmt)n.stmt).src) ;
				CFG ccfg = g.getExitBlock(room) ;
				if(ccfg != null) {
					exc =  ccfg.start ;
					
					Stack<VarValue> _locals = new Stack<VarValue>() ;
					Stack<CFGNode> __unexecuted = new Stack<CFGNode>() ;
					Stack<IFlowSet> __pre_states = new Stack<IFlowSet>() ;
					Stack<PathInfo> __paths = new Stack<PathInfo>() ;
					
					flowThrough(exc, __unexecuted, __pre_states, _locals, __paths) ;
				}
			}
			
			//Deal with location and state
			visitNode(n, _values, _pa_infos) ;
			
			if(stopAtGameEnd && gameEnd(_values, n))
				return ;
			
			
			if(!skipEnterAndExitBlock && moveyou){
				CFGNode ent = null ;
				String room = getValue(_values, ((MoveStmt)n.stmt).dest) ;
				CFG ccfg = g.getEnterBlock(room) ;
				
				if(ccfg != null){
					ent = ccfg.start ;
					
					// Syncs `beforeFlow` with the post-move state so the destination's enter block
					// starts from it.
					beforeFlow = afterFlow.copy() ;
					
					
					Stack<VarValue> _locals = new Stack<VarValue>() ;
					Stack<CFGNode> __unexecuted = new Stack<CFGNode>() ;
					Stack<IFlowSet> __pre_states = new Stack<IFlowSet>() ;
					Stack<PathInfo> __paths = new Stack<PathInfo>() ;
					
					flowThrough(ent, __unexecuted, __pre_states, _locals, __paths) ;
				}
			}
			
			beforeFlow = afterFlow.copy() ;
			
			//We need to pop the previous path info first
			if(havePop){
				_pa_infos.pop() ;
				havePop = false ;
			}
			
			// `fromDead` marks a path chosen by a decided condition (TRUE or FALSE); the false arm
			// of an UNKNOWN branch resets it to false.
			if(eval == UNKNOWN){
				fromDead = false ;
			}else if(haveTrue || haveFalse){
				fromDead = true ;
			}
			
			
			if(haveFalse){
				if(n instanceof MergeNode)
					_pa_infos.push(new PathInfo(((MergeNode) n).bn, false, fromDead, eval, _values)) ;
				else if(n instanceof BranchNode)
					_pa_infos.push(new PathInfo((BranchNode) n, false, fromDead, eval, _values)) ;
				
				haveFalse = false ;
			}
			
			if(haveTrue){
				_pa_infos.push(new PathInfo((BranchNode) n, true, fromDead, eval, _values)) ;
				
				haveTrue = false ;
			}
			
			
			//Reset the condition evaluation
			eval = INVALID ;
		}
	}
	
	protected void mergeFlows(IFlowSet flow) {
		afterFlow.merge(flow);
	}

	/**
	 * Evaluates the condition on `beforeFlow`. If UNKNOWN inside enclosing paths, it builds a flow
	 * for this condition being true and checks each enclosing path from innermost outward. When a
	 * combined set has exactly one entry, equality with that path's set gives TRUE, otherwise
	 * FALSE; larger sets move on to the next outer path.
	 */
	protected int getCond(BranchNode n, Stack<VarValue> _locals, Stack<PathInfo> _paths) {
		int eval = UNKNOWN ;
		if(n.c != null){
			eval = evalCond(beforeFlow, n.c, _locals) ;

			if(eval == UNKNOWN && !_paths.isEmpty()){
				IFlowSet _true = new CommonFlowSet(hir);
				changeAccordingtoCond(_true, n, true, _locals, false) ;
				for(int i = _paths.size() - 1; i >= 0; i--){
					IFlowSet _post = new CommonFlowSet(hir);
					
					PathInfo pi = _paths.get(i) ;
					changeAccordingtoCond(_post, pi.branch, pi.whichPath, _locals, false) ;
					
					IFlowSet scenario = _post.copy().copyFrom(_true) ;
					if(scenario.size() == 1){
						if(scenario.equals(_post)){//means that the pi.branch.c */forever implies* on branch node n.c.
							return TRUE ; 
						}else{
							return FALSE ;
						}
					}
				}
			}
		}
		
		return eval ;
	}
	
	/**
	 * Signals game end only for a positive set statement whose variable resolves to "game".
	 */
	protected boolean gameEnd(Stack<VarValue> _locals, CFGNode n) {
		if(n.stmt != null){
			if(n.stmt instanceof SetStmt){
				SetStmt ss = (SetStmt)n.stmt ;

				if("game".equals(getValue(_locals, ss.v)) && ss.positive)
					return true ;
			}
		}
		return false ;
	}

	/**
	 * Global start nodes always fire. Others fire only when "you" has no recorded location or is
	 * already at the start node's environment, and "you" is then placed there.
	 */
	protected boolean canFire() {
		StartNode start = cfg.start ;
		
		if(start.global){
			return true ;
		}else{
			LocValue existing = beforeFlow.getLoc().get("you") ;
			LocValue current = new LocValue(start.env) ;
			
			if(existing == null || existing.equals(current)){
			}else{
				return false ;
			}
			beforeFlow.getLoc().put("you", current) ;
		}
		
		return true ;
	}

	public void setSkipEnterAndExitBlock(boolean skipEnterAndExitBlock) {
		this.skipEnterAndExitBlock = skipEnterAndExitBlock;
	}


	public void setStopAtGameEnd(boolean stopAtGameEnd) {
		this.stopAtGameEnd = stopAtGameEnd;
	}


}
