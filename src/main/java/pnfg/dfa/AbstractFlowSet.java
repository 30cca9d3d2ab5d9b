/*
 * Holds one analysis state: a map from object names to locations and a map from (subject,
 * property) pairs to state or counter values. The constructor can seed entries for every thing,
 * room and counter through subclass hooks. `merge` joins another state into this one: entries
 * missing on one side become unknown (counters are invalidated), while shared entries are combined
 * by the subclass `mergeLoc`/`mergeState`. `changeLocation` and `changeState` apply move, set and
 * counter statements forwards or backwards, resolving generic variables through a stack of current
 * bindings. `equals` and `toString` compare and print both maps.
 */
package pnfg.dfa;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;

import pnfg.HIR;
import pnfg.ast.Counter;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.Stmt;
import pnfg.ast.Variable;
import pnfg.ast.VirtualCounterStmt;
import pnfg.ir.GameObj;
import pnfg.util.Err;

public abstract class AbstractFlowSet implements IFlowSet, IStateValue {
	
	protected HashMap<String,LocValue> loc ;
	protected HashMap<State, StateValue> state ;
	
	protected HIR hir ;
	
	/**
	 * Holds one of the three constants below; subclasses can read it when seeding entries.
	 */
	protected int init ; //Whether to do initialization
	
	public static final int NO_INIT = 0 ;
	public static final int INIT_AS_START = 1 ;
	public static final int INIT_AS_UNKNOWN = 2 ; 

	protected AbstractFlowSet() {
	}
	
	public AbstractFlowSet(HIR h, int in){
		loc = new HashMap<String, LocValue>() ;
		state = new HashMap<State, StateValue>() ;
		hir = h ;
		init = in ;
		
		// `NO_INIT` leaves both maps empty, as used by the one-argument constructor.
		if(in == NO_INIT)
			return ;
		
		//Initlization of the flow set
		for(int i =0 ; i < h.things.length ; i++){
			initLoc(h.things[i]) ;
			
			if(h.things[i].state != null){
				for(int j = 0; j < h.things[i].state.length ; j++)
					initState(h.things[i], h.things[i].state[j]) ;
			}
		}
		
		for(int i = 0; i < h.rooms.length ; i++){
			initLoc(h.rooms[i]) ;
			
			if(h.rooms[i].state != null){
				for(int j = 0; j < h.rooms[i].state.length ; j++)
					initState(h.rooms[i], h.rooms[i].state[j]) ;
			}
		}
		
		if(h.counters != null){
			for(String k: (Set<String>) h.counters.keySet()){
				Counter c = (Counter) h.counters.get(k) ;
				
				// Only the part before the first dot is passed on, so "door.count" seeds subject
				// "door".
				String v = k.split("\\.")[0] ;
				
				initCounter(v, c) ;
			}
		}
	}
	
	public AbstractFlowSet(HIR h){
		this(h,NO_INIT) ;
	}
	
	public HashMap<String, LocValue> getLoc() {
		return loc;
	}

	public HashMap<State, StateValue> getState() {
		return state;
	}
	
	/**
	 * Both loops call `mergeLoc` for names present on both sides, and the first also calls it for
	 * names only in `rhs`. Names only in this set become unknown.
	 */
	public void merge(IFlowSet rhs){
		for(String thing: rhs.getLoc().keySet()){
			mergeLoc(thing, rhs) ;
		}
		
		for(String thing: loc.keySet()){
			if(!rhs.getLoc().containsKey(thing))
				loc.put(thing, new UnknownLoc()) ;
			else
				mergeLoc(thing, rhs) ;
		}
		
		for(State s: rhs.getState().keySet()){
			mergeState(s, rhs) ;
		}
		
		// A counter missing from `rhs` is invalidated in place instead of being replaced by an
		// unknown value.
		for(State s: state.keySet()){
			if(!rhs.getState().containsKey(s)){
				StateValue old = state.get(s) ;
				if(old != null && old instanceof CounterValue)
					((CounterValue)old).makeInvalid() ;
				else
					state.put(s, new UnknownState()) ;
			}else{
				mergeState(s, rhs) ;
			}
		}
	}
	
	/**
	 * FORWARD moves the subject to the destination and BACKWARD puts it back at the source. An unresolved
	 * target gives an unknown location. Items are looked up before rooms.
	 */
	public void changeLocation(MoveStmt ms, Stack<VarValue> l, int dir){
		if(dir != FORWARD && dir != BACKWARD)
			new Err("wrong parameter while calling changeLocation(...)!") ;
		
		Variable v = ms.subject ;
		String subject = ms.subject.id ;
		Variable o = ms.src ;
		Variable dest = ms.dest ;
		String obj = "" ;

		// A generic subject is replaced by its current binding.
		if(v.generic)
			subject = FlowAnalysis.getValue(l, v) ;
		
		//Backward moves put the subject back at its source
		if(dir == BACKWARD)
			obj = FlowAnalysis.getValue(l, o) ;
		else
			obj = FlowAnalysis.getValue(l, dest) ;
		

		// An item name wins over a room name, the entry is stored under the object's key, and a
		// subject matching neither leaves the map unchanged.
		if((hir.getItem(subject)) != null){
			if(obj == null)
				loc.put(hir.getItem(subject).getKey(), new UnknownLoc()) ;
			else
				loc.put(hir.getItem(subject).getKey(), new LocValue(obj)) ;
		}else if(hir.getRoom(subject) != null){
			if(obj == null)
				loc.put(hir.getRoom(subject).getKey(), new UnknownLoc()) ;
			else
				loc.put(hir.getRoom(subject).getKey(), new LocValue(obj)) ;
		}
			
	}

	/**
	 * FORWARD applies the statement forward and BACKWARD applies it backward. Backward handles set and
	 * counter statements only.
	 */
	public void changeState(Stmt stmt, Stack<VarValue> l, int dir) {
		if(dir != FORWARD && dir != BACKWARD)
			new Err("wrong parameter while calling changeState(...)!") ;
		
		Variable v = null ;
		String property = null ;
		
		boolean issset = stmt instanceof SetStmt ;
		boolean isctr = stmt instanceof CounterStmt ;
		boolean isvctr = stmt instanceof VirtualCounterStmt ;
		
		if(issset){
			v = ((SetStmt)stmt).v ;
			property = ((SetStmt)stmt).property ;
			
			if(v == null){
				System.out.println(((SetStmt)stmt).toString("")) ;
				new Err("ERROR: Set Stmt has no variable?") ;
			}
		}else if(isctr){
			v = ((CounterStmt)stmt).v ;
			property = ((CounterStmt)stmt).property ;
			
			if(v == null){
				System.out.println(((CounterStmt)stmt).toString("")) ;
				new Err("ERROR: Counter Stmt has no variable?") ;
			}
		}else if(isvctr){
			v = ((VirtualCounterStmt)stmt).v ;
			property = ((VirtualCounterStmt)stmt).property ;
		}else{
			System.out.println(stmt) ;
			new Err("Unsupported statement!") ;
		}
		
		//fore
		if(dir == FORWARD){
			String subject = FlowAnalysis.getValue(l, v) ;
	
			State s = new State(subject, property) ;
			
			if(issset){
				StateValue sv = state.get(s) ;
				sv = State.parseSetStmt(sv, (SetStmt)stmt) ;
				state.put(s, sv) ;
			}else if(isctr){
				CounterValue cv = (CounterValue)state.get(s) ;
				
				if(cv == null){//Not found
					cv = createCounter(subject+"."+property) ;
					
					if(cv == null){
						cv = createTimerCounter(property) ;
					}
					
					cv.makeInvalid() ;
				}
				
				cv = State.parseCounterStmt(cv, (CounterStmt)stmt) ;
				state.put(s, cv) ;
			}else if(isvctr){
				CounterValue cv = (CounterValue)state.get(s) ;
				
				if(cv == null){//Not found
					cv = createCounter(subject+"."+property) ;
					
					if(cv == null){
						cv = createTimerCounter(property) ;
					}
					
					cv.makeInvalid() ;
				}
				
				cv = State.parseVirtualCounterStmt(cv, (VirtualCounterStmt) stmt) ;
				state.put(s, cv) ;
			}
		}else{
			String subject = FlowAnalysis.getValue(l, v) ;
			
			State s = new State(subject, property) ;
			
			if(issset){
				StateValue sv = state.get(s) ;
				sv = State.parseSetStmtBack(sv, (SetStmt)stmt) ;
				state.put(s, sv) ;
			}else if(isctr){
				CounterValue cv = (CounterValue)state.get(s) ;
				
				if(cv == null){//Not found
					cv = createCounter(subject+"."+property) ;
					
					if(cv == null){
						cv = createTimerCounter(property) ;
					}
					
					cv.makeInvalid() ;
				}
				
				cv = State.parseCounterStmtBack(cv, (CounterStmt)stmt) ;
				state.put(s, cv) ;
			}
		}
	}
	
	/**
	 * The counter's value starts at its parsed minimum. If the minimum does not parse, both bounds
	 * stay 0. If only the maximum fails, it stays 0 while the minimum is kept.
	 */
	public CounterValue createCounter(String crt){
		
		Counter _ctr = (Counter) hir.counters.get(crt) ;
		
		if(_ctr == null)
			return null ;
		else{
			int _rm = 0 ;
			int _mm = 0 ;
			
			try{
				_rm = Integer.parseInt(_ctr.min) ;
				_mm = Integer.parseInt(_ctr.max) ;
			}catch(NumberFormatException e){
			}
			
			return new CounterValue(_rm, _rm, _mm) ;
		}
	}
	
	/**
	 * Same construction as `createCounter`, but looked up in the timers by counter name.
	 */
	public CounterValue createTimerCounter(String ctr){
		Counter _ctr = (Counter) hir.timers.get(ctr) ;
		
		if(_ctr == null)
			new Err("*** Failing to get counter for key: " + ctr) ;
			
			int _rm = 0 ;
			int _mm = 0 ;
			
			try{
				_rm = Integer.parseInt(_ctr.min) ;
				_mm = Integer.parseInt(_ctr.max) ;
			}catch(NumberFormatException e){
			}
			
			return new CounterValue(_rm, _rm, _mm) ;
	}
	
	/**
	 * Checks only the keys of this set against `obj`, so keys present only in `obj` do not affect
	 * the result; `obj` must be an `AbstractFlowSet`.
	 */
	public boolean equals(Object obj){
		AbstractFlowSet r = (AbstractFlowSet)obj ;
		
		for(String s: loc.keySet()){
			LocValue rhs_loc = r.loc.get(s) ;
			
			if(rhs_loc == null && loc.containsKey(s))
				return false ;
			
			LocValue lhs_loc = loc.get(s) ;
			
			if(!lhs_loc.equals(rhs_loc))
				return false ;
		}
		
		for(State sta: this.state.keySet()){
			StateValue rhs_stv = r.state.get(sta) ;
			
			if(rhs_stv == null && this.state.containsKey(sta))
				return false ;
			
			StateValue lhs_stv = this.state.get(sta) ;
			
			if(!lhs_stv.equals(rhs_stv))
				return false ;
		}
		
		return true ;
	}
	
	public String toString(){
		return toString(0) ;
	}
	
	public String toString(int ind){
		String indent = "" ;
		
		for(int i = 0; i < ind; i++)
			indent = indent+" " ;
		
		String out = indent+"location: " ;
		
		// Keys are sorted so the printed order does not depend on hash order.
		String[] lct = new String[loc.keySet().size()] ;
		lct = loc.keySet().toArray(lct) ;
		Arrays.sort(lct) ;
		
		for(int i = 0; i < lct.length; i++){
			String key = lct[i] ;
			LocValue l = loc.get(key) ;
			
			if(filterLoc(l))
				continue ;
			
			out = out + "["+key+" in "+l+"] " ;
		}

		out = out + ";\n" ;
		out = out + indent+"state: " ;
		
		State[] s = new State[state.keySet().size()] ;
		s = state.keySet().toArray(s) ;
		Arrays.sort(s) ;
		
		for(int i = 0; i < s.length; i++){
			State key = s[i] ;
			StateValue st = state.get(key) ;
			
			if(filterState(st))
				continue ;
			
			out = out + "["+key+" = "+st+"] " ;
		}

		
		return out + ";" ;
	}

	/**
	 * Both hooks return false so every entry is printed; subclasses can override them to hide
	 * entries.
	 */
	protected boolean filterState(StateValue st) {
		return false ;
	}

	protected boolean filterLoc(LocValue l){ 
		return false ;
	}

	protected abstract void initLoc(GameObj gameObj);

	protected abstract void initState(GameObj gameObj, String st);

	protected abstract void initCounter(String v, Counter c);

	protected abstract void mergeState(State s, IFlowSet rhs);

	protected abstract void mergeLoc(String thing, IFlowSet rhs);

}
