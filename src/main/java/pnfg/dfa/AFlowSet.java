package pnfg.dfa;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * Flow fact over the game world. Object locations are keyed by object id, and state values are
 * keyed by (object, property). Subclasses set the lattice through the init and merge hooks.
 */
public abstract class AFlowSet implements IFlowSet, IStateValue {
	/**
	 * The location information
	 * They always be always defined!!
	 * If the value is unkown then take the unknown location value
	 * Keys are object id
	 */
	protected HashMap<String, LocValue> loc;
	
	/**
	 * The state information
	 * The value are always defined!!
	 * If the value is unknown, then take unknown value
	 */
	protected HashMap<State, StateValue> state;
	/**
	 *	The HIR needed 
	 */
	 protected HIR hir;
	
	 /**
	  * Here set own init flags!!
	  */
	 protected int init;
	 
	 /**
	  * Any mode other than NO_INIT fills loc and state from the HIR.
	  */
	 public static final int NO_INIT = 0;
	 public static final int INIT_AS_START = 1;
	 public static final int INIT_AS_UNKNOWN = 2;
	 
	 
	 protected AFlowSet(){		 
	 }
	
	/**
	 * h must be non-null with non-null things and rooms. counters may be null. Things are set up
	 * before rooms.
	 */
	public AFlowSet(HIR h, int init)
	{
		loc = new HashMap<String, LocValue>();
		state = new HashMap<State, StateValue>();
		hir = h;
		this.init = init;
		
		if(init!=AFlowSet.NO_INIT)
		{
			// 1) initialize things
			for(int i=0;i<h.things.length;i++)
			{
				initLoc(h.things[i]);
				if(h.things[i].state!=null)
				{
					for(int j=0;j<h.things[i].state.length;j++)
						initState(h.things[i], h.things[i].state[j]);
				}
			}
			
			// 2) initialize rooms
			for(int i=0;i<h.rooms.length;i++)
			{
				initLoc(h.rooms[i]);
				if(h.rooms[i].state!=null)
				{
					for(int j=0;j<h.rooms[i].state.length;j++)
						initState(h.rooms[i], h.rooms[i].state[j]);
				}
			}
			
			// 3) initialize counters
			if(h.counters != null){
				Iterator iter = h.counters.keySet().iterator();
				while(iter.hasNext()){
					String key = (String) iter.next();
					Counter c = (Counter) h.counters.get(key);
					// Only the part before the first dot is passed: "lamp.fuel" gives "lamp". A
					// key without a dot passes whole.
					initCounter(key.split("\\.")[0], c);
				}
			}
		}
	}

	
	/**
	 * Same as NO_INIT, so both maps start empty.
	 */
	public AFlowSet(HIR h)
	{
		this(h, NO_INIT);
	}

	/**
	 * @see pnfg.dfa.IFlowSet#getLoc()
	 */
	public HashMap<String, LocValue> getLoc() {
		return loc;
	}

	/**
	 * @see pnfg.dfa.IFlowSet#getState()
	 */
	public HashMap<State, StateValue> getState() {
		return state;
	}

	/**
	 * @see pnfg.dfa.IFlowSet#merge(pnfg.dfa.IFlowSet)
	 */
	public void merge(IFlowSet other) {
		// Merges other into this in place. Keys found in both are passed to mergeLoc and
		// mergeState twice, so those hooks must be idempotent. Keys only in this become unknown,
		// because the other path says nothing about them.
		String cur = null;
		// merge locations
		Iterator iter = null;
		// 1 first other
		for(iter = other.getLoc().keySet().iterator();iter.hasNext();)
		{
			// The second loop below only replaces values of existing keys. Adding keys there would
			// break its keySet iteration with ConcurrentModificationException.
			cur = (String)iter.next();
			mergeLoc(cur,other);
		}
		
		// 2 then this
		for(iter = loc.keySet().iterator();iter.hasNext();)
		{
			// get key and values
			cur = (String)iter.next();
			
			// test if we can find in others
			// if not we set a unknown, since it depends on the other
			if(!other.getLoc().containsKey(cur))
				loc.put(cur, new UnknownLoc());
			else
				mergeLoc(cur,other);
		}
		
		//==== MERGE STATE
		// 1 first states from other
		for(iter = other.getState().keySet().iterator();iter.hasNext();)
		{
			// pick new key
			State key = (State) iter.next();
			mergeState(key,other);
		}
		
		// 2 now go over this
		for(iter = this.state.keySet().iterator();iter.hasNext();)
		{
			// pick key
			State key = (State) iter.next();
			
			// test if I have to compute merge
			if(!other.getState().containsKey(key))
			{
				// Null entries also become unknown. Counters are kept but invalidated, so their
				// bounds survive; a copy is invalidated, as copy() shares the counter.
				StateValue val = state.get(key);
				if(val == null || !(val instanceof CounterValue))
					state.put(key, new UnknownState());
				else {
					CounterValue c = new CounterValue((CounterValue)val);
					c.makeInvalid();
					state.put(key, c);
				}
			}
			else
			{
				mergeState(key,other);
			}
		}
	}

	/**
	 * @see pnfg.dfa.IFlowSet#changeLocation(pnfg.ast.MoveStmt, java.util.Stack, int, boolean)
	 */
	public boolean changeLocation(MoveStmt stmt, Stack<VarValue> bindings, int dir, boolean annotation) {
		// FORWARD moves the object to dest; BACKWARD restores src. With annotation, a move that
		// conflicts with a known location returns false and changes nothing. Items are looked up
		// before rooms. An object that is neither leaves loc untouched but still returns true. A
		// null resolved location stores UnknownLoc.
		String obj = null;
		String loc = "";
		// test invariants
		if(dir!=FORWARD && dir!=BACKWARD)
			new Err("wrong parameter while calling changeLocation(...)!");
		
		// now evaluate FOO w.r.t. bare setting?
		// 1) get object name
		obj = AFlowAnalysis.getValue(bindings, stmt.subject);
		Variable oloc = stmt.src;
		Variable nloc = stmt.dest;
		
		// test direction
		if(dir==BACKWARD)
		{
			// in backward calc I change to SRC and compare if DEST and obj matches
			// first fetch
			loc = AFlowAnalysis.getValue(bindings, oloc);
			// test compliance (if wanted)
			String objid = AFlowAnalysis.getValue(bindings, stmt.subject);
			// Backward, the recorded location must be compatible with dest, where the object was
			// after the move.
			if(annotation &&
					((hir.getItem(objid)==null && hir.getRoom(objid)==null) || //Assume object is a valid item/room, which should be checked in parseStmt
					!this.loc.get((hir.getItem(objid)!=null ? hir.getItem(objid) : hir.getRoom(objid)).getKey()).isCompatible(new LocValue(AFlowAnalysis.getValue(bindings, nloc)))) )
				return false;
		}
		else
		{
			// forward move
			loc = AFlowAnalysis.getValue(bindings, nloc);
			// check 
			String objid = AFlowAnalysis.getValue(bindings, stmt.subject);
			// Forward, the recorded location must be compatible with src. Objects without an entry
			// pass.
			if(annotation && 
					((hir.getItem(objid)!=null && 
							this.loc.get(hir.getItem(objid).getKey())!=null && 
							!this.loc.get(hir.getItem(objid).getKey()).isCompatible(new LocValue(AFlowAnalysis.getValue(bindings, oloc)))) ||
					(hir.getRoom(objid)!=null &&
							this.loc.get(hir.getRoom(objid).getKey())!=null &&
							!this.loc.get(hir.getRoom(objid).getKey()).isCompatible(new LocValue(AFlowAnalysis.getValue(bindings, oloc)))) ) )
				return false;
		}
		
		// now assign
		if(hir.getItem(obj)!=null){
			if(loc==null)
				this.loc.put(hir.getItem(obj).getKey(),new UnknownLoc());
			else
				this.loc.put(hir.getItem(obj).getKey(),new LocValue(loc));
		}
		else if(hir.getRoom(obj)!=null){
			if(loc==null)
				this.loc.put(hir.getRoom(obj).getKey(),new UnknownLoc());
			else
				this.loc.put(hir.getRoom(obj).getKey(),new LocValue(loc));
		}
		
		return true;
	}

	public void changeLocation(MoveStmt stmt, Stack<VarValue> bindings, int dir) {
		changeLocation(stmt, bindings, dir, false);
	}

	/**
	 * @see pnfg.dfa.IFlowSet#changeState(pnfg.ast.Stmt, java.util.Stack, int, boolean)
	 */
	public boolean changeState(Stmt temp, Stack<VarValue> bindings, int dir,boolean annotation) {
		// init vars
		Variable var = null;
		// Forward handles set, counter and virtual counter statements. Backward handles set and
		// counter only, so a virtual counter going backward changes nothing and returns true.
		String property = null;
		boolean isSet = temp instanceof SetStmt;
		boolean isCounter = temp instanceof CounterStmt;
		boolean isVirtualCounter = temp instanceof VirtualCounterStmt;
		
		// test invariants
		if(dir!=FORWARD && dir!=BACKWARD)
			new Err("wrong parameter while calling changeState(...)!");
		
		// first check and cast the statement
		if(isSet)
		{
			var = ((SetStmt)temp).v;
			property = ((SetStmt)temp).property;
			if(var==null)
			{	
				System.out.println(((SetStmt)temp).toString(""));
				new Err("ERROR: Set Stmt has no variable?");
			}
		}
		else if(isCounter)
		{
			var = ((CounterStmt)temp).v;
			property = ((CounterStmt)temp).property;
			if(var==null)
			{	
				System.out.println(((CounterStmt)temp).toString(""));
				new Err("ERROR: Counter Stmt has no variable?");
			}
		}
		else if(isVirtualCounter)
		{
			var = ((VirtualCounterStmt)temp).v;
			property = ((VirtualCounterStmt)temp).property;
		}
		else
		{
			System.out.println(temp);
			new Err("Unsupported statement!");
		}
		
		// we have to test direction
		if(dir==FORWARD)
		{
			// get key
			String key = AFlowAnalysis.getValue(bindings, var);
			if(key.equals("GLOBAL"))
				System.out.println("WTFa: " + key + "=" + bindings + "," + var);
			State stateObj = new State(key,property);
			
			// change forward flow
			if(isSet)
			{
				StateValue s = state.get(stateObj);
				// With annotation, a set that cannot execute on the current value returns false
				// and leaves state unchanged.
				if(annotation && !State.canExecSetStmt(s,(SetStmt)temp,dir))
					return false;
				s = State.parseSetStmt(s,(SetStmt)temp);
				state.put(stateObj, s);
			}
			else if(isCounter)
			{
				// query state first
				CounterValue v = (CounterValue) state.get(stateObj);
				if(v==null){
					// have to fetch the corresponding counter
					v = createCounter(key + "." + property);
					if(v == null){
						System.out.println("WTF: " + key + "." + property);
						v = createTimerCounter(property);
					}
					v.makeInvalid();
				}
				
				// now change
				state.put(stateObj, State.parseCounterStmt(v,(CounterStmt)temp));
			}
			else if(isVirtualCounter)
			{
				// query state first
				CounterValue v = (CounterValue) state.get(stateObj);
				if(v==null){
					// have to fetch the corresponding counter
					v = createCounter(key + "." + property);
					if(v == null)
						v = createTimerCounter(property);
					v.makeInvalid();
				}
				// now change
				state.put(stateObj, State.parseVirtualCounterStmt(v,(VirtualCounterStmt)temp));
			}
			
		}
		else
		{
			// we change in backward direction
			// get key
			String key = AFlowAnalysis.getValue(bindings, var);
			State stateObj = new State(key,property);
			
			// change backward flow
			if(isSet)
			{
				StateValue s = state.get(stateObj);
				if(annotation && !State.canExecSetStmt(s,(SetStmt)temp,dir))
					return false;
				s = State.parseSetStmtBack(s,(SetStmt)temp);
				state.put(stateObj, s);
			}
			else if(isCounter)
			{
				// query state first
				CounterValue v = (CounterValue) state.get(stateObj);
				if(v==null){
					// have to fetch the corresponding counter
					v = createCounter(key + "." + property);
					if(v == null)
						v = createTimerCounter(property);
					v.makeInvalid();
				}
				
				// now change
				state.put(stateObj, State.parseCounterStmtBack(v,(CounterStmt)temp));
			}
		}
		
		return true;
	}

	public void changeState(Stmt temp, Stack<VarValue> bindings, int dir) {
		changeState(temp, bindings, dir, false);
	}

	
	/**
	 * Returns null when key is unknown. A bound that does not parse stays 0, and if max fails, an
	 * already parsed min is kept. The value starts at min: min "1", max "5" gives
	 * CounterValue(1,1,5).
	 */
	public CounterValue createCounter(String key){
		Counter c = (Counter)hir.counters.get(key);
		if(c == null)
			return null;
		
		int min, max;
		min = 0; max = 0;
		try{
			min = Integer.parseInt(c.min);
			max = Integer.parseInt(c.max);
		}catch(NumberFormatException e){
			
		}
		return new CounterValue(min, min, max);
	}
	
	/**
	 * Same as createCounter, but over timers.
	 */
	public CounterValue createTimerCounter(String key){
		Counter c = (Counter)hir.timers.get(key);
		if(c == null)
			new Err("*** Failing to get counter for key: " + key);
		
		int min, max;
		min = 0; max = 0;
		try{
			min = Integer.parseInt(c.min);
			max = Integer.parseInt(c.max);
		}catch(NumberFormatException e){
			
		}
		return new CounterValue(min, min, max);
	}
	
	/**
	 *	comapre two flow 
	 */
	public boolean equals(Object other)
	{
		// go over location
		String key = null;
		// other must be an AFlowSet, or the cast throws. Only the keys of this are walked: each
		// must exist in other with an equal value.
		LocValue l1 = null;
		LocValue l2 = null;
		StateValue v2 = null;
		
		// 1 test LOC
		AFlowSet o = (AFlowSet) other;
		// With as many keys on both sides, every key of other is met below too.
		if(loc.size() != o.loc.size() || state.size() != o.state.size())
			return false;
		for(Iterator iter = loc.keySet().iterator();iter.hasNext();)
		{
			key = (String) iter.next();
			l2 = o.loc.get(key);
			l1 = loc.get(key);

			// test if exists in another
			if(l2==null)
				return false;
			
			// test if values match
			if(!l1.equals(l2))
				return false;
		}
		
		// 2 test STATE
		for(Iterator iter = state.keySet().iterator();iter.hasNext();)
		{
			// current key
			State key2 = (State) iter.next();
			v2 = o.state.get(key2);
			
			// test if exit
			if(v2==null )
				return false;
			
			// check equality
			if(!state.get(key2).equals(v2))
				return false;
		}
		
		return true;
	}

	
	/**
	* Forcing to use the toString method as the hashCode!
	*/
	public int hashCode()
	{
		// The hash is built from the sorted printout, so it does not depend on HashMap order.
		// Entries that subclass filters hide do not affect it.
		return toString(0).hashCode();
	}
	
	/**
	 * To be provided by subclasses; returns null here.
	 */
	public IFlowSet copy() {
		return null;
	}

	/**
	 * To be provided by subclasses; returns null here.
	 */
	public IFlowSet copyFrom(IFlowSet f) {
		return null;
	}

	/**
	 * To be provided by subclasses; does nothing here.
	 */
	public void intersection(IFlowSet other) {
	}

	/**
	 * To be provided by subclasses; returns null here.
	 */
	public IFlowSet subStract(IFlowSet other) {
		return null;
	}

	/**
	 * To be provided by subclasses; does nothing here.
	 */
	public void union(IFlowSet other) {
	}

	/**
	 * FIXED STANDARD PRINTOUT
	 */
	public String toString()
	{
		return toString(0);
	}
	
	public String toString(int tab)
	{
		String result = "";
		String tstab = "";
		
		for(int i=0;i<tab;i++)
			tstab += " ";
		
		// 1 print location
		if(!loc.isEmpty())
		{
			result += tstab + "location: ";
			// Sorting keeps the text stable for hashCode. State keys must be Comparable, or the
			// sort throws.
			Object[] tempLoc = new Object[loc.keySet().size()];
			tempLoc = loc.keySet().toArray(tempLoc);
			Arrays.sort(tempLoc);
			
			for(int i=0;i<tempLoc.length;i++)
			{
				String key = (String)tempLoc[i]; 
				LocValue temp = loc.get(key);
				
				if(!filterLoc(temp))
					result += "[" + key + " in " + temp + "] ";
			}
			
			// add linebreak
			result += ";\n";
		}
		
		// 2 print state
		result += tstab + "state: ";
		if(!state.isEmpty())
		{
			Object[] tempState = new Object[state.keySet().size()];
			tempState = state.keySet().toArray(tempState);
			Arrays.sort(tempState);
			
			for(int i=0;i<tempState.length;i++)
			{
				State key = (State) tempState[i];
				StateValue temp = state.get(key);
				
				if(!filterState(temp))
					result += "[" + key + " = " + temp + "] ";
			}
		}
		result += ";";
		
		return result;
	}
	
	/**
	 * a helper function to filter out certain entries
	 */
	protected boolean filterState(StateValue cur)
	{
		return false;
	}
	
	/**
	 * a helper function to filter out certain entries
	 */
	protected boolean filterLoc(LocValue temp)
	{
		return false;
	}
	
	
	protected abstract void initLoc(GameObj obj);
	
	protected abstract void initState(GameObj obj, String state);
	
	protected abstract void initCounter(String key, Counter c);
	
	protected abstract void mergeState(State key, IFlowSet miniflow);
	
	protected abstract void mergeLoc(String key, IFlowSet miniflow);
}
