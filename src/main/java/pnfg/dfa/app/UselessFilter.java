/*
 * Finds objects, states, actions and rooms that cannot affect play by iterating to a fixpoint over
 * every action, enter and exit graph. The table starts with every location and state marked
 * unknown, minus offscreen, game, you and the game win/lose states. Each round, ReadAnalysis
 * shrinks the table, and an action whose post-condition changes only table entries is removed.
 * Rooms with no actions are added to the table, and objects with any state outside it are taken
 * out. Rounds repeat until the table's size stops changing, and statistics are optionally printed.
 */
package pnfg.dfa.app;

import java.util.HashSet;
import java.util.LinkedList;

import pnfg.HIR;
import pnfg.Main;
import pnfg.dfa.AFlowSet;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.State;
import pnfg.dfa.UnknownLoc;
import pnfg.ir.CFG;
import pnfg.ir.Graph;
import pnfg.ir.Room;
import pnfg.ir.Thing;

public class UselessFilter {
	public IFlowSet uselessObjs;
	protected Graph g;
	protected boolean fixpoint= false;
	protected HashSet<CFG> uselessActions;
	
	public UselessFilter(HIR hir){
		int uselessActionsRemoved= 0;
		int uselessRoomsRemoved= 0;
		int uselessObjectsRemoved= 0;
		uselessObjs= new CommonFlowSet(hir, AFlowSet.INIT_AS_UNKNOWN);
		uselessObjs.getLoc().remove("offscreen");
		uselessObjs.getLoc().remove("game");
		uselessObjs.getLoc().remove("you");
		uselessObjs.getState().remove(new State("game", "win"));
		uselessObjs.getState().remove(new State("game", "lose"));
		uselessActions= new HashSet<CFG>();
		g= hir.getGraph();
		
		LinkedList<CFG> allTarget= new LinkedList<CFG>();
		for(CFG cfg: hir.getGraph().cfg)	allTarget.add(cfg);
		for(CFG entrCfg: hir.getGraph().enterCFG.values())	allTarget.add(entrCfg);
		for(CFG exCfg: hir.getGraph().exitCFG.values())	allTarget.add(exCfg);
		int last_size= 0;
		// If the initial table is empty, 0 equals its size and no round runs.
		while(last_size!=uselessObjs.size()){
			last_size= uselessObjs.size();
			// read analysis
			for(CFG tmpcfg: allTarget) checkUselessObj(tmpcfg);
			// detect useless actions
			for(CFG tmpcfg: allTarget){
				if(isUselessAct(tmpcfg)){
					// A graph missing from the main list is an enter or exit graph keyed by its
					// start env; only main-list removals are counted in uselessActionsRemoved.
					if(!hir.getGraph().cfg.remove(tmpcfg)){
						if(tmpcfg.isEnterBlock())	hir.getGraph().enterCFG.remove(tmpcfg.start.env);
						else	hir.getGraph().exitCFG.remove(tmpcfg.start.env);
					}else{
						uselessActionsRemoved++;
					}
					// Removed graphs are remembered so that later rounds no longer analyse them.
					uselessActions.add(tmpcfg);
					if(Main.dfa_debug) System.out.println("remove useless action: "+tmpcfg);
				}
			}
			allTarget.removeAll(uselessActions);
			// detect useless room
			for(Room r: hir.rooms){
				String rmName= r.getName();
				// A room, other than offscreen or you, with no actions in it gets an unknown
				// location entry.
				if(!rmName.equals("offscreen") &&
						!rmName.equals("you") &&
						hir.getActionsInRoom(rmName).isEmpty()){
					// nothing can depart from this room
					uselessObjs.getLoc().put(rmName, new UnknownLoc());
					if(Main.dfa_debug) System.out.println("remove useless room: "+rmName);
					uselessRoomsRemoved++;
				}
			}
			// objects that still have a non-useless state are not useless
			LinkedList<String> stateToBeRemoved= new LinkedList<String>();
			// An object stays useless only if every one of its states is in the table. Names are
			// collected first and removed afterwards so the key set is not changed while it is
			// iterated.
			for(String s1: uselessObjs.getLoc().keySet()){
				if(hir.isRoom(s1)){
					Room tmpRoom= hir.getRoom(s1);
					if(tmpRoom.state!=null)
						for(String s2: tmpRoom.state)
							if(!uselessObjs.getState().containsKey(new State(s1, s2))){
								stateToBeRemoved.add(s1);
								break;
							}
				}else{
					// Names that are not rooms are looked up as items.
					Thing tmpR= hir.getItem(s1);
					if(tmpR.state!=null)
						for(String s2: tmpR.state)
							if(!uselessObjs.getState().containsKey(new State(s1, s2))){
								stateToBeRemoved.add(s1);
								break;
							}
				}
			}
			for(String s: stateToBeRemoved)	uselessObjs.getLoc().remove(s);
		}

		if(Main.stats){
			System.out.println("[Stats] uselessActionsRemoved: "+uselessActionsRemoved);
			System.out.println("[Stats] uselessRoomsRemoved: "+uselessRoomsRemoved);
			// This figure is the final size of the location table, not a count kept during the
			// rounds.
			System.out.println("[Stats] uselessObjectsRemoved: "+uselessObjs.getLoc().size());
		}
	}
	
	
	
	public String toStringUO(){
		if(uselessObjs==null)	return "N/A";
		
		StringBuffer result= new StringBuffer();
		result.append("Useless Objects: ");
		for(String obj: uselessObjs.getLoc().keySet())	result.append(obj+", ");
		// This drops the trailing ", "; with no entries, it cuts the ": " from the label instead.
		result.delete(result.length()-2,result.length());
		result.append(";\nUseless States:");
		for(State s: uselessObjs.getState().keySet())	result.append(s+", ");
		result.delete(result.length()-2,result.length());
		result.append(".");
		
		return result.toString();
	}
	
	
	
	private void checkUselessObj(CFG cfg){
		// The analysis is built only for its side effect of removing read entries from
		// uselessObjs.
		new ReadAnalysis(g.hir, cfg, uselessObjs);
	}
	
	private boolean isUselessAct(CFG cfg){
		PostConditionAnalysis action= new PostConditionAnalysis(g.hir, cfg, null, false);
		if(isNochangeAction(action)) return true;
		return false;
	}
	
	private boolean isNochangeAction(PostConditionAnalysis action){
		// An empty post-condition means the action changes nothing. A single changed location or
		// state outside the table makes the action useful.
		if(action.isEmpty())	return true;
		
		for(String name: action.afterFlow.getLoc().keySet())
			if(uselessObjs.getLoc().get(name)==null)	return false;

		for(State s: action.afterFlow.getState().keySet())
			if(uselessObjs.getState().get(s)==null)	return false;
			
		return true;
	}

}
