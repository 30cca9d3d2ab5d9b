/*
 * Builds the goal game.win=TRUE, runs PathFinder on it, and walks the returned graph breadth-first
 * from PathFinder.gameDag to write a dot file to output. Edges into the terminate node are drawn
 * to a "Win" node and not followed further. getWinPaths turns the same graph into one list of
 * action names by following first out-edges. createSetOfLikelyWins instead walks the string graph
 * in edges from each label in wins back to "start", within Main.dfa_solve steps. filterOutCommand
 * normalises the action names used in both.
 */
package pnfg.dfa.app.winpath;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import pnfg.HIR;
import pnfg.Main;
import pnfg.dfa.IStateValue;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.dfa.app.adg.IntraResult;
import pnfg.ir.CFG;
import pnfg.util.DotOutput;

public class WinPathFinderDriver implements IStateValue{
	/**
	 * Maps a label to the labels followEdges visits next; a walk that meets "start" records the
	 * path so far.
	 */
	protected HashMap<String, HashSet<String>> edges = new HashMap<String, HashSet<String>>();
	protected HashSet<String> wins = new HashSet<String>();
	protected GameDagEdge gameDag = null;
	
	public WinPathFinderDriver(File output, HIR hir,
			HashMap<IntraResult, LinkedList<IntraResult>> matchedPair,
			HashMap<CFG, IntraResult> intraResult) {
		
		
		CommonFlowSet winState = new CommonFlowSet(hir);
		State s = new State("game", "win");
		StateValue sv = new StateValue("TRUE");
		winState.getState().put(s, sv);
		
		PathFinder pf = new PathFinder(winState, hir, matchedPair, intraResult);
		this.gameDag = pf.gameDag;
		
		DotOutput dot = new DotOutput(true);
		dot.addNode("Win", "[label=\"Win\", peripheries=2, fillcolor=orange, style=filled,bold]");

		// BEGIN START NODE
		LinkedList<GameDagEdge> queue = new LinkedList<GameDagEdge>();
		// Holds nodes already used as edge sources; an out-edge is queued only when its target is
		// not in here yet.
		HashSet<GameDagNode> visited = new HashSet<GameDagNode>();
		
		if (pf.gameDag != null) 
			queue.add(pf.gameDag);
		
		while (!queue.isEmpty()) {
			GameDagEdge gde = queue.removeFirst();
			visited.add(gde.from);
			String actionName = "start";
			// The start action is drawn with the label "start" instead of its own name.
			if (!CFG.isStartAction(gde.action)) {
				actionName = gde.action.actionName;
			}
			if (gde.to.isTerminate()) {
				dot.addEdge(gde.from.output(), "Win", "[label = \"" + actionName + "\"]");
				continue;
			}
			dot.addEdge(gde.from.output(), gde.to.output(), "[label = \"" + actionName + "\"]");
			
			// getoutEdgesArray may return null, which the loop condition treats as no out-edges.
			GameDagEdge[] outEdges = gde.to.getoutEdgesArray();
			for (int i = 0; outEdges != null && i < outEdges.length; i++) {
				if (!visited.contains(outEdges[i].to)) 
					queue.add(outEdges[i]);
			}
		}
		// END START NODE
		
		
		dot.done();
		
		// try-with-resources closes the writer even when append fails; an IOException is only
		// printed.
		try (FileWriter fw = new FileWriter(output)) {
			fw.append(dot.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: "(take you,key) [x]" loses "[x]", then ") " becomes ")", the first "you," is
	 * dropped and parentheses are removed, giving "take key". The bracket pattern is greedy, so it
	 * removes everything from the first "[" to the last "]".
	 */
	public static String filterOutCommand(String finished) {
		return finished.replaceAll("\\[.*\\]", "").
		replaceAll("\\) ", "\\)").
		replaceFirst("you,", "").replaceAll("[)(]", "");
	}
	
	private void followEdges(String next, HashMap<String, HashSet<String>> node, HashSet<String> winPath, int stepsLeft, String path) {
		// stepsLeft is the remaining depth, and each recursive step uses one.
		if (stepsLeft <= 0)
			return;
		HashSet<String> edges = node.get(next);
		if (edges == null)
			return;
		
		for (String string : edges) {
			// The path is recorded without the "start" label itself, and the recursion still
			// continues past "start".
			if (string.equals("start")) {
				winPath.add(path);
			}
			
			// Labels are prepended, so a path reads from the start side toward the win. Example:
			// win W with W to A and A to start gives "A,W".
			followEdges ( string, node, winPath, stepsLeft-1, filterOutCommand(string) + "," + path);
		}
	}
	
	public void printLikelyWins(HashSet<LinkedList<String>> wins) {
		for (LinkedList<String> linkedList : wins) {
			System.out.print(" ::");
			for (String string : linkedList) {
				System.out.print(string + " ");
			}
			System.out.println("");
		}
	}
	public HashSet<LinkedList<String>> createSetOfLikelyWins() {
		HashSet<String> winPath = new HashSet<String>();
		for (String win : wins) {
			followEdges(win, edges, winPath, Main.dfa_solve, filterOutCommand(win));
		}
		
		return createSetOfLikelyWins(winPath);
	}
	
	/**
	 * Example: "(go north)(take you,key)" becomes "(go north)(take key)" and splits on ")(" into
	 * "(go north" and "take key)", keeping the outer parentheses on the first and last parts.
	 */
	protected HashSet<LinkedList<String>> createSetOfLikelyWins(HashSet<String> winPath) {
		HashSet<LinkedList<String>> likelyWins = new HashSet<LinkedList<String>>();
	
		Iterator<String> ite = winPath.iterator();
		while (ite.hasNext()) {
			LinkedList<String> wp = new LinkedList<String>();
			String string = ite.next(); 
			
			string = string.replaceAll("\\[.*\\]", "").replaceAll("\\) ", "\\)").
			replaceAll("you,", "");
			System.out.println("Likely win: " + string);
			String[] split = string.split("\\)[ ]*\\(");
			
			for (int i = 0; i < split.length; i++) {
				wp.add(split[i]);
			}
			likelyWins.add(wp);
		}
		return likelyWins;
	}

	public HashSet<LinkedList<String>> getWinPaths() {
		// Returns null rather than an empty set when PathFinder found no start edge.
		if (gameDag != null) {
			HashSet<LinkedList<String>> winPath = new HashSet<LinkedList<String>>();
			LinkedList<String> wp = new LinkedList<String>();
			GameDagEdge edge = gameDag;
			// Follows only the first out-edge of each node, so at most one path is returned. That
			// edge was added with the node and leads to a node found earlier in the backward
			// search, so the walk stops after the edge into the terminate node.
			while (edge.to != null)  {
				edge = edge.to.getoutEdgesArray()[0];
				wp.add(filterOutCommand(edge.action.actionName));
				if (edge.to.isTerminate())
					break;
			}
			winPath.add(wp);
			return winPath;
		}
		return null;
	}
}
