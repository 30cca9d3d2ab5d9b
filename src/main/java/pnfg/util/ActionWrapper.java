/*
 * Flattens the actions of an HIR into one array of named wrappers, each optionally tied to the
 * room that owns it. loadArrayActions adds the start action, then the global actions, then a
 * synthesized action for each room's enter and exit block, then each room's own declared actions.
 * toString renders a wrapper with its room prefix when it has one.
 */
package pnfg.util;

import java.util.Vector;

import pnfg.HIR;
import pnfg.ast.Action;
import pnfg.ast.CommandSpec;
import pnfg.ir.Room;

public class ActionWrapper {

	public String name;
	public Room parent;
	public Action a;
	public boolean useless = true;
	
	public static final String START = "START.ACTION";
	public static final String GLOBAL = "GLOBAL.";
	public static final String ENTERBLOCK = "ENTERBLOCK";
	public static final String EXITBLOCK = "EXITBLOCK";
	
	ActionWrapper(String name,Action a){
		this.name = name;
		this.a = a;
	}
	
	ActionWrapper(String name,Action a, Room parent){
		this.name = name;
		this.a = a;
		this.parent = parent;
	}
	
	public static ActionWrapper[] loadArrayActions(HIR hir){
		Vector aws = new Vector();
		// The start action always takes index 0 of the returned array.
		aws.add(new ActionWrapper(START, hir.startAction));
		for(int i=0;i<hir.actions.length;i++){ //global actions
			aws.add(new ActionWrapper(GLOBAL+hir.actions[i].c, hir.actions[i]));
		}
		for(int i=0;i<hir.rooms.length;i++){  //enter/exit room blocks
			Room rm = hir.rooms[i];
			// Enter and exit blocks are not Actions, so each is wrapped in a fresh Action whose
			// command is the prefix plus the room name; a room named Hall gives ENTERBLOCKHall.
			if(rm.od.enterBlock!=null){
				Action ab = new Action();
				ab.stmts = rm.od.enterBlock.bodyStmts;
				CommandSpec c = new CommandSpec();
				c.cmd=ENTERBLOCK+(rm.getName());
				ab.c = c;
				aws.add(new ActionWrapper( ENTERBLOCK+rm.getName(), ab, rm));
			}
			if(rm.od.exitBlock!=null){
				Action ab = new Action();
				ab.stmts = rm.od.exitBlock.bodyStmts;
				CommandSpec c = new CommandSpec();
				c.cmd=EXITBLOCK+(rm.getName());
				ab.c = c;
				aws.add(new ActionWrapper( EXITBLOCK+rm.getName(), ab, rm));
			}
		}
		for(int i=0;i<hir.rooms.length;i++){ //room-specific actions
			Room rm = hir.rooms[i];					
			// Only Action declarations are wrapped, and any other kind of declaration is skipped.
			for(Object o : rm.od.decls){				
				if(o instanceof Action){
					Action a = (Action) o;					
					aws.add(new ActionWrapper(rm.od.name+"."+a.c, a, rm));
				}
			}
		}	
		ActionWrapper[] ret = new ActionWrapper[aws.size()];
		for(int i=0;i<ret.length;i++){
			ret[i] = (ActionWrapper) aws.get(i);
		}		
		return ret;	
	}
	public String toString(){
		
		if(parent!=null) return "["+parent.od.name+"] " + a.c;
		else
			if(a.c==null) return "";
			return a.c.toString();
	}
}
