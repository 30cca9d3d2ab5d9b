/*
 * Searches backward from a goal condition to the game's start action, builds the result as
 * GameDagNode and GameDagEdge objects, and writes the search graph as a Graphviz dot file. The
 * constructor does all the work, so gameDag is only meaningful once it returns. It first asks
 * ConditionFinder, for each CFG, what must hold before that action to reach the goal. Each such
 * requirement becomes a node linked to one shared terminate node and is queued. The queue is then
 * drained breadth-first: each non-useless action is tried against the dequeued node's requirement,
 * predecessor states become nodes shared through the nodes map, and a matching start action sets
 * gameDag.
 */
package pnfg.dfa.app.winpath;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import pnfg.HIR;
import pnfg.Main;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.IStateValue;
import pnfg.dfa.LocValue;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.dfa.app.PostConditionAnalysis;
import pnfg.dfa.app.adg.IntraResult;
import pnfg.ir.CFG;
import pnfg.ir.Graph;
import pnfg.util.DotOutput;

public class PathFinder implements IStateValue{
	/**
	 * Edge from a start node into the graph, or null when no start action satisfies any node; if
	 * several match, the last one found is kept.
	 */
	public GameDagEdge gameDag = null;
	private HashSet<GameDagEdge> edges = new HashSet<GameDagEdge>();
	/**
	 * Maps an initial state to its node, so requirements leading to an equal state share one node;
	 * lookups rely on the IFlowSet equals and hashCode.
	 */
	private HashMap<IFlowSet, GameDagNode> nodes = new HashMap<IFlowSet, GameDagNode>();
	protected HashMap<IntraResult, LinkedList<IntraResult>> matchedPair;
	/**
	 * Consulted for every CFG in the backward loop to skip useless actions and get the action to
	 * try.
	 */
	protected HashMap<CFG, IntraResult> intraResult;

	/**
	 * Constructor:
	 * start from the desired condition (aka post condition), do backward search to find action and intermediate condition;
	 * while (found suitable action with desired conditions) {
	 * 	   find condition to satisfy previous found intermediate condition;
	 * } 
	 */
	public PathFinder(IFlowSet conditionAfter, HIR hir, 
			HashMap<IntraResult, LinkedList<IntraResult>> matchedPair,
			HashMap<CFG, IntraResult> intraResult) {
		// Nodes already expanded; a node dequeued twice is skipped here, and contains compares
		// with equals by linear scan.
		LinkedList<GameDagNode> ignore = new LinkedList<GameDagNode>();
		this.matchedPair = matchedPair;
		this.intraResult = intraResult;
		// The cast requires the caller to pass a CommonFlowSet, otherwise a ClassCastException is
		// thrown.
		CommonFlowSet winState = (CommonFlowSet) conditionAfter.copy(); 
		
		// State after the start CFG runs, used to decide whether a start action can close a path.
		IFlowSet postCondition = new PostConditionAnalysis(hir, hir.getGraph().getStartCFG(), null).afterFlow;
		
		Graph graph = hir.getGraph();
		
		IFlowSet conditionBefore = winState.copy();
		
		// One terminate node is the target of every seed edge; in the dot output those edges point
		// to "Win" instead.
		GameDagNode terminate = GameDagNode.createTerminateNode();
		
		DotOutput dot = new DotOutput(true);
		dot.addNode("Win", "[label=\"Win\", peripheries=2, fillcolor=orange, style=filled,bold]");
		
		// remove(0) takes the oldest entry, so nodes closer to Win are expanded before farther
		// ones.
		Vector<GameDagNode> queue = new Vector<GameDagNode>();
		
		// Check each of action to see if match the desired condition
		IFlowSet prevCondition = conditionBefore.copy();
		// Empty state for every round, so every action is tried as the step before Win or a node.
		CommonFlowSet prevState = new CommonFlowSet(hir);
		// Unlike the backward loop, this seeding loop tries every CFG without checking isUseless.
		for (int i = 0; i < graph.cfg.size(); i++) {
			// this CFG is the last action before Win
			CFG lastAction = graph.cfg.get(i);
			ConditionFinder cf = new ConditionFinder(prevCondition, hir, lastAction, prevState);
			if (cf.foundCond) {
				for (int j = 0; j < cf.reqSet.size(); j++){
					IFlowSet newCondition = cf.reqSet.get(j);
					// getInitialState gives the state that must hold before lastAction; the node
					// keeps it together with the requirement to satisfy next.
					GameDagNode newNode = new GameDagNode(cf.getInitialState(newCondition), newCondition);
					GameDagEdge newEdge = new GameDagEdge(newNode, lastAction, terminate);
					queue.add(newNode);
					edges.add(newEdge);
					// Seed nodes are registered so that later states equal to them reuse them
					// instead of creating copies.
					nodes.put(newNode.state, newNode);
					System.out.println("@Add " + newEdge.action + ": FROM: " + newEdge.from.output() + " TO: " + newEdge.to.output());
					dot.addEdge(newNode.output(), "Win", "[label = \"" + lastAction.actionName + "\"]");
				}
			}
		}
	
		// Start to do backward analysis
		while (!queue.isEmpty()) {
			GameDagNode gdn = queue.remove(0);
			
			// check cycle
			if (ignore.contains(gdn)) 
				continue;
			
			ignore.add(gdn);
			
			System.out.println("Current State:" + gdn.state);
			System.out.println("Current req:" + gdn.req);
			// find the action that satisfy the condition
			for (int i = 0; i < graph.cfg.size(); i++) {
				// intraResult needs an entry for every CFG in the graph, otherwise intra is null
				// and isUseless throws a NullPointerException.
				IntraResult intra = intraResult.get(graph.cfg.get(i));
				if (intra.isUseless()) {
					continue;
				}
				CFG action = intra.action;
				// prevState is the one empty CommonFlowSet created before seeding, shared by every
				// ConditionFinder here.
				ConditionFinder cf = new ConditionFinder(gdn.req, hir, action, prevState);
				if (cf.foundCond) {
					// A start action ends a path: no predecessor node is created, the node's state
					// is only compared with the start post-condition.
					if (CFG.isStartAction(action)) {
						// Example: state {door=OPEN, key=TAKEN} against post-condition {door=OPEN}
						// matches because key is absent there; against {door=CLOSED} it fails.
						if (meetReq(gdn.state, postCondition)) {
							GameDagNode startNode = GameDagNode.createSimpleStartNode();
							GameDagEdge newEdge = new GameDagEdge(startNode, action, gdn);
							this.gameDag = newEdge;
							System.out.println("@Add start: " + newEdge.from.output() + " to " 
									+ newEdge.to.output());
							dot.addEdge(newEdge.from.output(), newEdge.to.output(), 
									"[label = \"" + action.actionName + "\"]");
						}
					} 
					else {
						for (int j = 0; j < cf.reqSet.size(); j++){
							IFlowSet newCondition = cf.reqSet.get(j);
							IFlowSet newState = cf.getInitialState(newCondition);
							boolean isNew = false;
							// An action that leaves the state unchanged would give a self-loop, so
							// that requirement is skipped.
							if (!newState.equals(gdn.state)) {
								// Only nodes created here are queued, so each distinct state is
								// expanded at most once.
								GameDagNode newNode = nodes.get(newState);
								if (newNode == null) {
									newNode = new GameDagNode(newState, newCondition);
									isNew = true;
								}
								System.out.print("newNode: " + newNode);
								System.out.println("newNode req:" + newNode.req);
								
								GameDagEdge newEdge = new GameDagEdge(newNode, action, gdn);
								// newNode.depth reaching Main.dfa_w_o bounds the search length;
								// the rejected edge is detached with removeEdges, and a node
								// created for it is neither registered nor queued.
								if (hasCycle(newEdge) || newNode.depth >= Main.dfa_w_o) {
									newEdge.removeEdges();
								} else {
									edges.add(newEdge);
									if (isNew) {
										nodes.put(newNode.state, newNode);
										queue.add(newNode);
									}
									System.out.println("@Add " + newEdge.action + ": FROM: " + newEdge.from.output() + " TO: " + newEdge.to.output());
									dot.addEdge(newEdge.from.output(), newEdge.to.output(), "[label = \"" + newEdge.action + "\"]");
								}
							}
						}
					}
				}
			}
		}
		
		dot.done();
		// Written to test_out.dot in the working directory, replacing any earlier file; an
		// IOException is only printed.
		File file = new File("test_out.dot");
		try {
			FileWriter writer = new FileWriter(file);
			writer.append(dot.toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every entry of prevSet that is also defined in set must have the same value in both.
	 */
	private boolean meetReq(IFlowSet prevSet, IFlowSet set) {
		HashMap<String, LocValue> prevLoc = prevSet.getLoc();
		HashMap<State, StateValue> prevSt = prevSet.getState();
		
		Iterator<String> prevLocIt = prevLoc.keySet().iterator();
		
		while (prevLocIt.hasNext()) {
			String s = prevLocIt.next();

			LocValue prevV = prevLoc.get(s);
			LocValue v = set.getLoc().get(s);
			// A key missing from set counts as agreement, so only conflicting values reject.
			if (v != null && !v.equals(prevV)) {
		// Note that LocValue prevV cannot be null, because we are looping keys defined in prevLoc.
			return false;
			}
		}
		
		// Same check for state entries after the location entries.
		Iterator<State> prevStIt = prevSt.keySet().iterator();
		while (prevStIt.hasNext()) {
			State s = prevStIt.next();
			StateValue prevV = prevSt.get(s);
			StateValue v = set.getState().get(s);
			if (v != null && !v.equals(prevV)) {
			return false;
			}
		}
		return true;
	}

	private boolean hasCycle(GameDagEdge gdn) {
		return false;	
	}
}
