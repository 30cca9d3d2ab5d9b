package pnfg.ir;

/**
 * Graph node declaring the variable name of the set type; boundary is the node where it is
 * discarded.
 */
public class VarDeclNode extends CFGNode
{
	public String name;
	public String type;
	public VarDiscardNode boundary;
	
	
	public VarDeclNode(String name, String type)
	{
		this.name = name;
		this.type = type;
	}
	
	
	public String toString()
	{
		return type + " $" + name;
	}
}
