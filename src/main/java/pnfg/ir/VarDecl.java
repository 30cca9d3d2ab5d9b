/*
 * Turns a declaration statement into one VarDeclNode per declared name, all given its type, and
 * chains them through preNode and postNode.
 */
package pnfg.ir;

import java.util.LinkedList;

import pnfg.ast.DeclStmt;

public class VarDecl
{
	public LinkedList<VarDeclNode> vars = new LinkedList<VarDeclNode>();
	
	public VarDecl(DeclStmt declStmt)
	{
		String type = declStmt.type;
		for(int i = 0; i<declStmt.decls.length; i++)
			vars.add(new VarDeclNode(declStmt.decls[i], type));
		
		// For three names, index 1 gets pre 0 and post 2, and the ends are linked below; a single
		// name gets no links.
		for(int i = 1; i<vars.size()-1; i++)
		{
			vars.get(i).preNode = vars.get(i-1);
			vars.get(i).postNode = vars.get(i+1);
		}
		
		if(vars.size()>1)
		{
			vars.getFirst().postNode = vars.get(1);
			vars.getLast().preNode = vars.get(vars.size()-2);
		}
	}
	
	
	
	
	public String toString()
	{
		String str = "";
		for(int i = 0; i<vars.size(); i++)
			str = str + vars.get(i) + "; ";
		return str;
	}
}
