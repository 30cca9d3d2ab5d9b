package pnfg.dfa;

import java.util.HashMap;
import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.MoveStmt;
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
 * The backward twin of AForwardAnalysis: walks a CFG from its finish node through the preNode
 * links, and both paths of every branch.
 */
public abstract class ABackwardAnalysis extends AFlowAnalysis {

	protected boolean skipEnterAndExitBlock = false ;

	public ABackwardAnalysis(HIR h, CFG cfg, IFlowSet bflow){
		super(h, cfg, bflow) ;
	}

	public void doAnalysis() {
		doAnalysis(cfg.finish) ;
	}

	/**
	 * Runs the whole graph once, or once per constant of the start's set when the start carries a
	 * spec with a right-hand declaration. Each run binds decls[0] to that constant and unbinds it
	 * afterwards.
	 */
	protected void doAnalysis(CFGNode node) {
		beforeAnalyze(node) ;

		Stack<CFGNode> unexecuted = new Stack<CFGNode>() ;
		Stack<IFlowSet> post_states = new Stack<IFlowSet>() ;
		Stack<VarValue> values = new Stack<VarValue>() ;
		Stack<PathInfo> pa_info = new Stack<PathInfo>() ;

		FinishNode finish = (FinishNode)node ;
		if(finish.start.spec != null && finish.start.spec.rhsd != null){
			SetDescriptor sd = hir.findSet(finish.start.spec.rhsd.type) ;
			for(int i = 0; i < sd.contents.size(); i++){
				values.push(new VarValue(finish.start.spec.rhsd.decls[0], sd.contents.get(i).toString())) ;
				flowThrough(node, unexecuted, post_states, values, pa_info) ;
				values.pop() ;
			}
		}else{
			flowThrough(node, unexecuted, post_states, values, pa_info) ;
		}
	}

	protected void flowThrough(CFGNode nd, Stack<CFGNode> unexecuted,
			Stack<IFlowSet> post_states, Stack<VarValue> values,
			Stack<PathInfo> pa_infos) {

		// The stacks are cloned so this walk, and the nested enter and exit block walks, never
		// change the caller's stacks.
		Stack<CFGNode> _unexecuted = (Stack<CFGNode>)unexecuted.clone() ;
		Stack<IFlowSet> _post_states = (Stack<IFlowSet>)post_states.clone() ;
		Stack<VarValue> _values = (Stack<VarValue>)values.clone() ;
		Stack<PathInfo> _pa_infos = (Stack<PathInfo>) pa_infos.clone() ;

		HashMap<VarDiscardNode, Integer> times = new HashMap<VarDiscardNode, Integer>() ;

		// Repeats the backward walk from nd until the flow is stable.
		while(true){
			_unexecuted.push(nd) ;
			afterFlow = beforeFlow.copy() ;

			while(!_unexecuted.isEmpty()){

				CFGNode n = _unexecuted.pop() ;

				if(n instanceof MergeNode){
					MergeNode mn = (MergeNode) n ;
					// Walking backward, the merge comes before its branch. It stays on the stack
					// under both branch ends, and the true branch is walked first.
					_unexecuted.push(mn) ;
					if(mn.fromFalseBranch != null)
						_unexecuted.push(mn.fromFalseBranch) ;
					_unexecuted.push(mn.fromTrueBranch) ;

					_pa_infos.push(new PathInfo(mn.bn, true, _values)) ;
					// The state at the merge, from which the other path starts.
					_post_states.push(beforeFlow.copy()) ;
				}else if(n instanceof BranchNode){
					BranchNode pa = (BranchNode) n ;
					// The merge directly beneath means every path has been walked. With no false
					// branch this is the first arrival, and the state saved at the merge stands
					// for the skipped path.
					if(_unexecuted.peek() instanceof MergeNode && ((MergeNode) _unexecuted.peek()).bn == pa){
						_unexecuted.pop() ;
						if(n.preNode != null)
							_unexecuted.push(n.preNode) ;

						afterFlow.merge(_post_states.pop()) ;
						_pa_infos.pop() ;
					}else{ //True branch ends, start to execute the false branch
						// Swaps states: the true branch's result is kept for the later merge, and
						// the false branch starts from the state saved at the merge.
						IFlowSet tmp = _post_states.pop() ;
						_post_states.push(afterFlow.copy()) ;
						afterFlow = tmp ;
						_pa_infos.pop() ;
						_pa_infos.push(new PathInfo(pa, false, _values)) ;
					}
				}else if(n instanceof LoopEndNode){
					LoopEndNode len = (LoopEndNode) n ;
					// Walking backward, the loop end comes before its begin, so the loop variable
					// is bound here and unbound at the LoopBeginNode.
					_values.push(new VarValue(len.begin.declName, len.begin.value)) ;

					if(n.preNode != null)
						_unexecuted.push(n.preNode) ;
				}else if(n instanceof LoopBeginNode){
					_values.pop() ;

					if(n.preNode != null)
						_unexecuted.push(n.preNode) ;
				}else if(n instanceof VarDiscardNode){
					// Each visit binds the next constant of the declared set. For a set of 3
					// constants, visits 0 to 2 bind values, and the fourth has _time 3, so it
					// clears the counter and goes on to the declaration.
					int _time = 0; //The number of times
					VarDiscardNode vn = (VarDiscardNode) n ;

					if(!times.containsKey(vn)){
						times.put(vn, new Integer(_time)) ;
					}else{
						_time = times.get(vn).intValue() + 1 ;
						times.put(vn, new Integer(_time)) ;

						_values.pop() ;
					}

					String[] constants = hir.findSet(vn.decl.type).contentsArray() ;
					if(_time >= constants.length){//Finishing the looping
						times.remove(vn) ;
						_unexecuted.push(vn.decl) ;
					}else{
						_values.push(new VarValue(vn.decl.name, constants[_time])) ;

						if(n.preNode != null)
							_unexecuted.push(n.preNode) ;
					}
				}else if(n instanceof VarDeclNode){
					VarDeclNode vn = (VarDeclNode) n ;
					// While the boundary is still iterating, control returns to it for the next
					// constant.
					if(!times.containsKey(vn.boundary)){
						if(n.preNode != null)
							_unexecuted.push(n.preNode) ;
					}else{
						_unexecuted.push(vn.boundary) ;
					}
				}else{
					// Any other node starts its output as a copy of its input.
					afterFlow = beforeFlow.copy() ;

					if(n != null && n.preNode != null)
						_unexecuted.push(n.preNode) ;
				}

				boolean moveyou = isMoveYou(n) ;

				// Walking backward, the destination room's enter block runs before the move node
				// is visited. It uses fresh stacks, so no outer bindings are visible in it.
				if(!skipEnterAndExitBlock && moveyou){
					String room = getValue(_values, ((MoveStmt)n.stmt).dest) ;
					CFG ccfg = g.getEnterBlock(room) ;
					if(ccfg != null)
						flowThrough(ccfg.finish, new Stack<CFGNode>(), new Stack<IFlowSet>(),
								new Stack<VarValue>(), new Stack<PathInfo>()) ;
				}

				//Deal with location and state
				visitNode(n, _values, _pa_infos) ;

				if(!skipEnterAndExitBlock && moveyou){
					String room = getValue(_values, ((MoveStmt)n.stmt).src) ;
					CFG ccfg = g.getExitBlock(room) ;
					if(ccfg != null){
						// The source's exit block starts from the state before the move.
						beforeFlow = afterFlow.copy() ;
						flowThrough(ccfg.finish, new Stack<CFGNode>(), new Stack<IFlowSet>(),
								new Stack<VarValue>(), new Stack<PathInfo>()) ;
					}
				}

				// This node's output becomes the next node's input.
				beforeFlow = afterFlow.copy() ;
			}

			if(beforeFlow.equals(afterFlow))
				break ;
			beforeFlow = afterFlow.copy() ;
		}
	}

	public void setSkipEnterAndExitBlock(boolean skipEnterAndExitBlock) {
		this.skipEnterAndExitBlock = skipEnterAndExitBlock;
	}
}
