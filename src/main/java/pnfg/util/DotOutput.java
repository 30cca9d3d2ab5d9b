/*
 * Accumulates Graphviz dot text for a directed graph. toString joins the header, any inserted text
 * and the node and edge lines, so done must be called first to close the graph.
 */
package pnfg.util;

public class DotOutput {
	StringBuffer dot = new StringBuffer();
	boolean finish = false;
	String preamble = "digraph G {\n";
	String insert = "";
	public DotOutput(boolean initial){
		if(initial){
			dot.append("\"start\" [label=\"start\", peripheries=2, fillcolor=orange, style=filled,bold];\n");
		}
	}
	public void addNode(String n, String atts){
		dot.append("\""+n+"\"");
		dot.append(" "+atts+";\n");
	}
	public void addEdge(String m, String n, String tx){
		dot.append("\""+m.replace('\n', ' ')+"\"");
		dot.append(" -> \""+n.replace('\n', ' ')+"\"");
		if(tx!=null) dot.append(" "+tx+";\n");
		else dot.append(";\n");
	}
	
	/**
	 * Inserted text always lands right after the header and before every node and edge, whatever
	 * the call order.
	 */
	public void insertArbitraryString(String input){
		insert+=input;
	}
	
	public void done(){
		finish = true;
		dot.append("}\n");
	}
	
	public String toString(){
		return preamble+ insert + dot;
	}
}
