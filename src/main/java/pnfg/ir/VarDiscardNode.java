/*
 * Graph node marking that the variable from decl is discarded; toString needs decl to be non-null.
 */
package pnfg.ir;

public class VarDiscardNode extends CFGNode
{
	public VarDeclNode decl;
	
	
	public VarDiscardNode(VarDeclNode varDeclNode)
	{
		decl = varDeclNode;
	}
	
	
	public String toString()
	{
		return "Discard variable: " + decl.toString();
	}
}
