/*
 * Runs a forward analysis over one CFG, starting from a given flow set or from an empty
 * CommonFlowSet when none is given. The constructor runs doAnalysis, during which the overridden
 * hooks act. flowThrough records a snapshot of the flow, variable and path stacks for each node
 * into analysisRuntime. getCond caches the branch result that visitNode then tests. For the start
 * action, game.win and game.lose are given FALSE afterwards when the analysis left them unset.
 * getInitialState answers which starting flow meets a requirement by looking it up in req_res.
 */
package pnfg.dfa.app.winpath;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;

import pnfg.HIR;
import pnfg.dfa.AForwardAnalysis;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.InvalidCondEval;
import pnfg.dfa.PathInfo;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.dfa.VarValue;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;

public class RequirementsFinder extends AForwardAnalysis {
	public LinkedList<IFlowSet> requirements = new LinkedList<IFlowSet>();
	public LinkedList<IFlowSet> results;
	protected HashMap<IFlowSet, IFlowSet> req_res = new HashMap<IFlowSet, IFlowSet>();
	protected LinkedList<AnalysisInfo> analysisRuntime;
	protected LinkedList<IFlowSet> afterFlows = new LinkedList<IFlowSet>();
	protected HashMap<IFlowSet, Stack<PathInfo>> conditions = new HashMap<IFlowSet, Stack<PathInfo>>();
	
	protected IFlowSet initFlow; 
	
	public RequirementsFinder (HIR code, CFG cfg, IFlowSet initFlow) {
		super(code, cfg, initFlow);
		// Must exist before doAnalysis runs, because flowThrough appends to it during the
		// analysis.
		this.analysisRuntime = new LinkedList<AnalysisInfo>();
		
		doAnalysis();
		// For Action, manually set condition values for FORWARD analysis
		if (CFG.isStartAction(cfg)) {
			State s1 = new State("game", "win");
			State s2 = new State("game", "lose");
			if (afterFlow.getState().get(s1) == null) {
				afterFlow.getState().put(s1, new StateValue("FALSE"));
			}
			if (afterFlow.getState().get(s2) == null) {
				afterFlow.getState().put(s2, new StateValue("FALSE"));
			}
		}
		if (conditions.isEmpty()) {
		}
		System.out.println("@Test the paths:" + cfg.actionName);
		for (Stack<PathInfo> condition : conditions.values()) {
			System.out.println("@COND: " + condition);
		}
	}
	
	public void beforeAnalyze(CFGNode node){
	}
	
	/**
	 * With no input flow, analysis starts from an empty CommonFlowSet; otherwise the copy is both
	 * initFlow and the starting beforeFlow, so the two are the same object at first.
	 */
	public void initialize(IFlowSet init){
		if(init==null){
			this.beforeFlow = new CommonFlowSet(hir);
		}
		// if a parameter is inputed, then it means the initFlow for this RequirementsFinder
		else {
			this.initFlow = init.copy();
			this.beforeFlow = initFlow;
		}
	}

	public void visitNode(CFGNode node,
			@SuppressWarnings("rawtypes") Stack nodes, 
			@SuppressWarnings("rawtypes") Stack flows) 	{
		if(node instanceof BranchNode){
			// cond holds the value cached by the latest getCond call, so branches are handled only
			// when that evaluation was UNKNOWN.
			if(this.cond==UNKNOWN){
				addCond((BranchNode)node, nodes, flows);
			}
		}
	}
	
	// return the result that the initFlow is suppose to be, in order to meet requirement
	public IFlowSet getInitialState(IFlowSet req) {
		// Returns null for a requirement with no entry; lookups depend on IFlowSet equals and
		// hashCode.
		return req_res.get(req);
	}
	@Override
	protected void flowThrough(CFGNode node, Stack<CFGNode> nodes,
			Stack<IFlowSet> flows,
			Stack<VarValue> vars,
			Stack<PathInfo> pathInfo) throws InvalidCondEval{
		// Stack.clone is shallow, so the recorded stacks keep their own order, but their elements
		// are shared with the live analysis.
		Stack clone2 = (Stack) vars.clone();
		Stack clone3 = (Stack) pathInfo.clone();
		
		// record a snapshot of the current flow and paths for this node
		analysisRuntime.add(new AnalysisInfo(beforeFlow.copy(), (Stack) clone3.clone(), (Stack) clone2.clone(), node));
	}

	private int cond;
	protected int getCond(BranchNode node,
			@SuppressWarnings("rawtypes") Stack nodes,
			@SuppressWarnings("rawtypes") Stack flows){
		// Stored so that visitNode can test the outcome of the last branch evaluation.
		cond = super.getCond(node, nodes, flows);
		return cond;
	}
	private void addCond(BranchNode node,
			@SuppressWarnings("rawtypes") Stack nodes,
			@SuppressWarnings("rawtypes") Stack flows){
	}

	/**
	 * Combines every path with every branch path: once joined, and once per branch entry
	 * with the branch's first condition taken the other way. The result replaces paths.
	 */
	@SuppressWarnings("unchecked")
	private void assemblyCond(LinkedList<Stack<PathInfo>> paths, LinkedList<Stack<PathInfo>> branches) {
		LinkedList<Stack<PathInfo>> combined = new LinkedList<Stack<PathInfo>>();
		for (int i = 0; i < paths.size(); i++) {
			Stack<PathInfo> path = paths.get(i);
			for (int j = 0; j < branches.size(); j++) {
				Stack<PathInfo> branch = branches.get(j);
				Stack<PathInfo> joined = (Stack<PathInfo>) path.clone();
				joined.addAll(branch);
				combined.add(joined);
				for (int k = 0; k < branch.size(); k++) {
					Stack<PathInfo> flipped = (Stack<PathInfo>) path.clone();
					// The PathInfo is cloned before whichPath is negated, so the entry inside
					// branch keeps its value.
					PathInfo info = branch.firstElement().clone();
					info.whichPath = !info.whichPath;
					flipped.add(info);
					combined.add(flipped);
				}
			}
		}
		paths.clear();
		paths.addAll(combined);
	}
}
