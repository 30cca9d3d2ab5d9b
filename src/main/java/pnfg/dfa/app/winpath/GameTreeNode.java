package pnfg.dfa.app.winpath;

import java.util.HashSet;

import pnfg.dfa.IFlowSet;
import pnfg.ir.CFG;

/**
 * depth counts levels down to the nearest terminate node, whose depth is -1.
 */
public class GameTreeNode
{
	CFG action;
	IFlowSet state;
	// An state may have more than one parent
	HashSet<GameTreeNode> parents = new HashSet<GameTreeNode>();
	HashSet<GameTreeNode> children = new HashSet<GameTreeNode>();
	int depth = 0;
	
	public GameTreeNode(IFlowSet state, CFG action, GameTreeNode parent, GameTreeNode child) 
	{
		this.state = state;
		this.action = action;
		// addChild runs before addParent, so the parent's depth is taken from this node's depth.
		// For example, with a child of depth 2 this node gets 3 and the parent 4.
		addChild(child);
		addParent(parent);
	}
	
	/**
	 * The terminate node has no children
	 */
	public static GameTreeNode createTerminateNode() {		
		GameTreeNode terminate_node = new GameTreeNode();
		// A null children set together with depth -1 marks the terminate node. Calling addChild on
		// it throws NullPointerException.
		terminate_node.children = null;
		terminate_node.depth = -1;
		return terminate_node;
	}
	
	private GameTreeNode(){}
	
	public void addParent(GameTreeNode parent) 
	{
		// addParent and addChild call each other. The contains check stops the recursion once both
		// links exist. A terminate parent is rejected.
		if (parent != null && !parent.isTerminate())
		{
			parents.add(parent);
			if (parent.children.contains(this) == false)
			{
				parent.addChild(this);
			}
		}
	}
	
	public void addChild(GameTreeNode child) 
	{
		if (child != null)
		{
			children.add(child);
			child.addParent(this);
			// The first child sets depth; a terminate child of depth -1 gives depth 0, which a
			// deeper child then keeps.
			if (child.depth < depth || children.size()==1)
			{
				depth = child.depth + 1;
			}
		}
	}
	
	public boolean hasSameState(GameTreeNode element)
	{
		return state.equals(element.state);
	}
	
	public boolean equals(Object o)
	{
		GameTreeNode node = (GameTreeNode)o;
		// parents is compared by reference, not by content. hashCode is not overridden.
		return state.equals(node.state) && action.equals(node.action) && parents == node.parents;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append((isTerminate()?"Teminate Node":action.actionName)+"\n");
		buffer.append((state == null? "": state.toString())+"\n");
		buffer.append("Parents: ");
		GameTreeNode[] parents = getParentsArray();
		for(int i = 0; i < parents.length; i++)
		{
			buffer.append(parents[i].state == null? "": parents[i].state.toString());			
		}
		GameTreeNode[] children = getChildrenArray();
		buffer.append("\nChildren: ");
		// getChildrenArray returns null for the terminate node, hence the null check.
		for(int i = 0; children != null && i < children.length; i++)
		{
			buffer.append(children[i].state == null? "": children[i].state.toString());			
		}
		return buffer.toString();
	}
	
	public GameTreeNode[] getParentsArray() 
	{
		GameTreeNode[] nodes = new GameTreeNode[parents.size()];			
		return parents.toArray(nodes);
	}
	
	public GameTreeNode[] getChildrenArray() 
	{
		if (isTerminate())
			return null;
		GameTreeNode[] nodes = new GameTreeNode[children.size()];			
		return children.toArray(nodes);
	}
	
	public String output()
	{
		return state == null? "": state.toString();
	}
		
	public boolean isTerminate()
	{
		return depth == -1 && children == null;
	}
}
