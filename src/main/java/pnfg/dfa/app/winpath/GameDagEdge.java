/*
 * Directed edge of the game DAG, labelled with the action taken. The constructor registers the
 * edge on each non-null end node, and removeEdges unregisters it. Two edges are equal when their
 * end nodes are equal, whatever their actions.
 */
package pnfg.dfa.app.winpath;

import pnfg.ir.CFG;

/**
 * Edge in Game DAG
 *
 */
public class GameDagEdge
{
	GameDagNode from, to;
	CFG action;
	
	public GameDagEdge(GameDagNode from, CFG action, GameDagNode to)
	{
		this.from = from;
		this.action = action;
		this.to = to;
		// An end node may refuse the edge: a terminate node takes no out edges, and no node takes
		// an in edge whose source is a terminate node.
		if (from != null)
			from.addOutEdge(this);
		if (to != null) {
			to.addInEdge(this);
		}
	}
	
	/**
	 * Both end nodes must be non-null here.
	 */
	public void removeEdges() {
		from.removeOutEdge(this);
		to.removeInEdge(this);
	}
	
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("From State:\n");
		builder.append(from.output());
		builder.append("\n\n");
		builder.append("To State:\n");
		builder.append(to.output());
		
		return builder.toString();
	}
	
	public boolean equals(Object o) {
		if (o instanceof GameDagEdge) {
			GameDagEdge e = (GameDagEdge) o;
			return from.equals(e.from) && to.equals(e.to);
		}
		return false;
	}
}
