package pnfg.metrics;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

import pnfg.HIR;
import pnfg.Main;
import pnfg.dfa.BatchRecPlayer;
import pnfg.ir.CFG;

/**
 * Builds the graph of play: from the start state, every action that can fire is applied with
 * BatchRecPlayer, breadth first, one GameTreeNode per distinct state. Won and lost states are not
 * expanded. Stops when no new state appears or Main.timeOut passes.
 */
public class GameTreeLoader {
	/** Next node id; ids start at 1, so id-1 nodes have been made. */
	public int id = 1;
	/** Node id (Integer) to GameTreeNode. */
	public Hashtable nodes = new Hashtable();

	public void loadGameTree(HIR hir) {
		long start = System.currentTimeMillis();
		CFG startCFG = hir.getGraph().getStartCFG();
		// Game state to node id, and node id to the actions leading there from the start.
		HashMap<Object, Integer> seen = new HashMap<Object, Integer>();
		HashMap<Integer, LinkedList<CFG>> paths = new HashMap<Integer, LinkedList<CFG>>();
		LinkedList<GameTreeNode> queue = new LinkedList<GameTreeNode>();

		BatchRecPlayer bp = new BatchRecPlayer(hir);
		bp.applyAction(startCFG);
		GameTreeNode root = newNode(0, "start", bp);
		seen.put(bp.getState(), root.id);
		paths.put(root.id, new LinkedList<CFG>());
		queue.add(root);

		while (!queue.isEmpty()) {
			if (Main.timeOut > 0 && System.currentTimeMillis() - start > Main.timeOut) {
				System.err.println("GameTreeLoader: timed out after " + (System.currentTimeMillis() - start) + "ms, " + queue.size() + " nodes left unexpanded");
				break;
			}
			GameTreeNode node = queue.removeFirst();
			if (node.won || node.lost)
				continue;
			// Replay the path to this node on a fresh player.
			LinkedList<CFG> path = paths.get(node.id);
			bp = new BatchRecPlayer(hir);
			bp.applyAction(startCFG);
			for (CFG c : path)
				bp.applyAction(c);
			for (CFG c : hir.getGraph().getActions(bp.youRoom())) {
				if (c.isStartAction())
					continue;
				bp.applyAction(c);
				if (!bp.error) {
					Object state = bp.getState();
					Integer child = seen.get(state);
					if (child == null) {
						GameTreeNode n = newNode(node.depth + 1, c.triggerName, bp);
						child = n.id;
						seen.put(state, child);
						LinkedList<CFG> p = new LinkedList<CFG>(path);
						p.add(c);
						paths.put(child, p);
						queue.add(n);
					}
					node.children.add(child);
					node.actions.add(c.triggerName);
				}
				bp.unapplyLastAction();
			}
		}
	}

	private GameTreeNode newNode(int depth, String action, BatchRecPlayer bp) {
		GameTreeNode n = new GameTreeNode(id++, depth, action);
		n.won = bp.won;
		n.lost = bp.lost;
		nodes.put(n.id, n);
		return n;
	}
}
