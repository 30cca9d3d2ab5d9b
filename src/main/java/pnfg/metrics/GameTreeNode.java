package pnfg.metrics;

import java.io.Serializable;
import java.util.Vector;

/**
 * One distinct game state in the graph of play built by GameTreeLoader. Holds only Serializable
 * data, so GameTreeDump can save it and -loadGameTree can use it without an HIR.
 */
public class GameTreeNode implements Serializable {
	public int id;
	/** Number of commands on the shortest path from the start state. */
	public int depth;
	/** Trigger of the action that first led here; "start" for the start state. */
	public String action;
	public boolean won, lost;
	/**
	 * Ids of the nodes reached by each action that can fire here, in step with actions. An action
	 * that changed nothing leads back to this node's own id.
	 */
	public Vector<Integer> children = new Vector<Integer>();
	public Vector<String> actions = new Vector<String>();

	public GameTreeNode(int id, int depth, String action) {
		this.id = id;
		this.depth = depth;
		this.action = action;
	}
}
