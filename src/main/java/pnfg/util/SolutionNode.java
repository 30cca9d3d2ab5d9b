/*
 * Node of a solution tree, built from an action wrapper or from a synthetic enter or exit step. It
 * has a parent link, optional left and right children, and a list of alternative steps that print
 * as OR choices.
 */
package pnfg.util;

import java.util.Vector;

import pnfg.ast.Value;

public class SolutionNode {
	public String command;
	public String operator;
	public SolutionNode parent = null;
	public SolutionNode right = null;
	public SolutionNode left = null;
	public SolutionNode last;
	public String room;	
	public Vector ors;
	public ActionWrapper aw;
	public Value value;
	public boolean enterBlock = false;
	public boolean exitBlock = false;
	
	public SolutionNode(){		
	}
	
	public SolutionNode(SolutionNode n){
		parent = n;
	}

	public SolutionNode(ActionWrapper aw, SolutionNode n){
		this.aw = aw;
		parent = n;
		// Room actions read as the command followed by the room, as in open door in Hall. Other
		// actions use the wrapper's name, such as START.ACTION.
		if(aw.parent!=null)
			command = aw.a.c + " in " + aw.parent.od.name;
		else
			command = aw.name;
		// global actions have no owning room
		room = aw.parent != null ? aw.parent.getName() : null;
	}
	
	/**
	 * Builds a node with no parent that only records entering the named room.
	 */
	public static SolutionNode enterBlock(String roomName){
		SolutionNode n = new SolutionNode();
		n.command = "just enter the room: " + roomName;
		n.enterBlock = true;
		n.room = roomName;
		return n;
	}
	
	public static SolutionNode exitBlock(String roomName){
		SolutionNode n = new SolutionNode();
		n.command = "just exit the room: " + roomName;
		n.exitBlock = true;
		n.room = roomName;
		return n;
	}
	
	public void addToOrs(SolutionNode s){
		if(ors == null) ors = new Vector();
		ors.add(s);		
	}
	/**
	 * With command open door and one alternative use key, this prints { open door, then a newline
	 * and tab, then OR do use key }.
	 */
	public String toString(){
		String out = command;
		if(ors!=null){
			out = "{ "+out;
			for(int i=0;i<ors.size();i++){
				SolutionNode s = (SolutionNode) ors.get(i);
				out += "\n\tOR do "+s.command;
			}
			out += " }";			
		}			
	
		return out ;
	}
}
