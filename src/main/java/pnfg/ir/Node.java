/*
 * Graph node with lists of predecessors and successors. Both add methods cast each element to Node
 * and append it to the successor list in order.
 */
package pnfg.ir;

import java.util.Enumeration;
import java.util.LinkedList;

/**
 * Node in a CFG abstract node
 *
 */
public class Node {
	public LinkedList<Node> preNode = new LinkedList<Node>();
	public LinkedList<Node> postNode = new LinkedList<Node>();

	public Node(){
	}

	public Node(Node node){
	}

	public void addPostNodes(Object[] nodes){
		for(int i = 0; i < nodes.length; i++){
			this.postNode.add((Node)nodes[i]);
		}
	}

	public void addPostNodes(Enumeration nodes){
		while(nodes.hasMoreElements()){
			this.postNode.add((Node)nodes.nextElement());
		}

	}
}
