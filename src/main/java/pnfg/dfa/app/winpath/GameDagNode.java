/*
 * Node of the game DAG holding a state flow set, an optional requirement set, its in and out
 * edges, and a depth. Depth follows the shallowest predecessor seen as in edges arrive. Start and
 * terminate nodes are subclasses made through the factory methods. All terminate nodes are equal
 * to each other, as are all start nodes, while other nodes compare by state and requirement.
 */
package pnfg.dfa.app.winpath;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;

import pnfg.dfa.IFlowSet;

/**
 * Node in Game Directed Acyclic Graph
 *
 */
public class GameDagNode
{
	int depth = 0;
	IFlowSet state = null;
	IFlowSet req = null;
	HashSet<GameDagEdge> inEdges = new HashSet<GameDagEdge>();
	/**
	 * Insertion order is kept, so getoutEdgesArray lists edges in the order they were added.
	 */
	LinkedHashSet<GameDagEdge> outEdges = new LinkedHashSet<GameDagEdge>();
	
	public GameDagNode(IFlowSet state) {
		this.state = state;
	}
	
	public GameDagNode(IFlowSet state, IFlowSet req) {
		this.state = state;
		this.req = req;
	}
	
	public static GameDagNode createTerminateNode() {		
		return new TerminateGameDagNode();
	}
	
	public static GameDagNode createSimpleStartNode() 
	{
		return new StartGameDagNode();
	}
	
	private GameDagNode(){}
	
	public void addInEdge(GameDagEdge edge) 
	{
		if (edge != null && (edge.from == null || !edge.from.isTerminate()))
		{
			inEdges.add(edge);
			// A depth of 0 means unset, so the first predecessor sets it and any shallower one
			// later lowers it; predecessors of depth 4 then 2 give 5, then 3. An edge with a null
			// source is stored but leaves depth unchanged.
			if (edge.from != null && (edge.from.depth < depth || depth==0))
			{
				depth = edge.from.depth + 1;
			}
		}
	}
	
	public void addOutEdge(GameDagEdge edge) 
	{
		if (edge != null && !isTerminate())
		{
			outEdges.add(edge);
		}
	}
	
	public void removeInEdge(GameDagEdge edge) {
		if (edge != null) {
			inEdges.remove(edge);
		}
	}
	
	public void removeOutEdge(GameDagEdge edge) {
		if (edge != null) {
			outEdges.remove(edge);
		}
	}
	
	public boolean equals(Object o)
	{
		if (o instanceof StartGameDagNode)
		{
			return (this instanceof StartGameDagNode);
		}
		else if (o instanceof TerminateGameDagNode)
		{
			return (this instanceof TerminateGameDagNode);
		}
		else if (o instanceof GameDagNode)
		{
			GameDagNode another = (GameDagNode)o;
			return state.equals(another.state) && Objects.equals(this.req, another.req);
		}
		return false;
	}
	
	/**
	 * Hashes only the state's text, so nodes that differ only in req share a hash; a null state
	 * hashes as the text "null".
	 */
	public int hashCode()
	{
		String stateStr = "null";
		if (state != null)
			stateStr = state.toString();
		return stateStr.hashCode();
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append((isTerminate()?"Teminate Node\n":""));
		buffer.append((state == null? "": state.toString())+"\n");
		return buffer.toString();
	}
	
	public GameDagEdge[] getInEdgesArray() 
	{
		GameDagEdge[] nodes = new GameDagEdge[inEdges.size()];			
		return inEdges.toArray(nodes);
	}
	
	public GameDagEdge[] getoutEdgesArray() 
	{
		// A terminate node returns null rather than an empty array.
		if (isTerminate())
			return null;
		GameDagEdge[] nodes = new GameDagEdge[outEdges.size()];			
		return outEdges.toArray(nodes);
	}
	
	public String output()
	{
		return state == null? "": state.toString();
	}
		
	public boolean isTerminate()
	{
		return this instanceof TerminateGameDagNode;
	}
}
