/*
 * Holds a location map and a state map that the analyses update. The init hooks fill both maps
 * according to the init mode: start mode gives "offscreen", FALSE and counters at their minimum,
 * and unknown mode gives unknown values and invalid counters. Merging keeps a value only where
 * both sets hold equal, known values. Otherwise the entry becomes unknown, or, for counters, is
 * combined or marked invalid. copy clones both maps, but the values themselves are shared.
 */
package pnfg.dfa.app;

import java.util.HashMap;

import pnfg.HIR;
import pnfg.ast.Counter;
import pnfg.dfa.AFlowSet;
import pnfg.dfa.CounterValue;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.LocValue;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.dfa.UnknownLoc;
import pnfg.dfa.UnknownState;
import pnfg.ir.GameObj;

/*
 * Locations and states become unknown when merged values disagree.
 * CounterValue is handled in a special way.
 */
public class CommonFlowSet extends AFlowSet {
		
	public CommonFlowSet(HIR hir) {
		super(hir);
	}
	
	public CommonFlowSet(HIR hir, int type) {
		super(hir, type);
	}

	@Override
	public void intersection(IFlowSet s) {
		
	}

	@Override
	public void union(IFlowSet s) {
		
	}

	/**
	 * Mutates and returns this: any key present in next is dropped from this, whatever its value.
	 */
	@Override
	public IFlowSet subStract(IFlowSet next) {
		for(String key : next.getLoc().keySet()) {
			this.loc.remove(key);
		}
		for(State key : next.getState().keySet()) {
			this.state.remove(key);
		}
		return this;
	}

	@Override
	protected void initLoc(GameObj go) {
		if(this.init == INIT_AS_START) {
			this.loc.put(go.getKey(), new LocValue("offscreen"));
		} else if (this.init == INIT_AS_UNKNOWN) {
			this.loc.put(go.getKey(), new UnknownLoc());
		}	
	}

	@Override
	protected void initState(GameObj go, String st) {
		if(this.init == INIT_AS_START) {
			this.state.put(new State(go.getName(), st), new StateValue("FALSE"));
		} else if(this.init == INIT_AS_UNKNOWN) {
			this.state.put(new State(go.getName(), st), new UnknownState());
		}
	}
	
	/**
	 * An unparsable bound stays 0. With min "3" and max "x", the counter gets min 3 and max 0. If
	 * the set was built in unknown mode, the counter is also marked invalid.
	 */
	@Override
	protected void initCounter(String key, Counter counter) {
		int min=0, max=0;
		try {
			min = Integer.parseInt(counter.min);
			max = Integer.parseInt(counter.max);
		} catch (NumberFormatException e) {}
		CounterValue value = new CounterValue(min, min, max);
		if(this.init == INIT_AS_UNKNOWN) {
			value.makeInvalid();
		}
		this.state.put(new State(key, counter.name), value);
	}

	/**
	 * A missing side, an unknown side, or two unequal locations all give UnknownLoc; only equal
	 * known locations survive unchanged.
	 */
	@Override
	protected void mergeLoc(String p, IFlowSet that) {
		LocValue sv = this.loc.get(p);
		LocValue oth = that.getLoc().get(p);
		if(sv!=null && oth!=null) {
				if(oth instanceof UnknownLoc || sv instanceof UnknownLoc) {
					this.loc.put(p, new UnknownLoc());
					return;
				}
				if(sv.equals(oth) == false) {
					this.loc.put(p, new UnknownLoc());
				}
			
		} else {
			this.loc.put(p, new UnknownLoc());
		}
		
	}

	/**
	 * Absent on both sides leaves nothing. Absent on one side gives UnknownState, or, for a
	 * counter, an invalid copy.
	 */
	@Override
	protected void mergeState(State p, IFlowSet that) {
		StateValue s = this.state.get(p);
		StateValue other = that.getState().get(p);
		
		if(s==null) {
			if(other!=null) {
				if(other instanceof CounterValue) {
					CounterValue c = new CounterValue((CounterValue) other);
					c.makeInvalid();
					this.state.put(p, c);
				} else {
					this.state.put(p, new UnknownState());
				}
			}
		} else {
			if(other==null) {
				if(s instanceof CounterValue) {
					// The counter is copied, as copy() shares it with other sets.
					CounterValue c = new CounterValue((CounterValue) s);
					c.makeInvalid();
					this.state.put(p, c);
				} else {
					this.state.put(p, new UnknownState());
				}
			} else if((s instanceof CounterValue) || (other instanceof CounterValue)){
				CounterValue mycounter = (CounterValue) s;
				CounterValue ocounter = (CounterValue) other;// cast to counter
				StateValue sv = mycounter.merge(ocounter);
				this.state.put(p, sv);
			} else {
				if(s instanceof UnknownState || other instanceof UnknownState) {
					this.state.put(p, new UnknownState());
					return;
				}
				if(s.equals(other) == false) {
					this.state.put(p, new UnknownState());
				}
			}
		}
	}
	
	@Override
	public IFlowSet copy() {
		// The maps are cloned, but their values are shared with this set.
		CommonFlowSet copy = new CommonFlowSet(hir);
		copy.loc = (HashMap<String, LocValue>) this.loc.clone();
		copy.state = (HashMap<State, StateValue>) this.state.clone();
		return copy;
	}

	public StateValue getFalseValue() {
		return new StateValue("FALSE");
	}

	public StateValue getTrueValue() {
		return new StateValue("TRUE");
	}

	@Override
	public IFlowSet copyFrom(IFlowSet set) {
		// Adds or overwrites entries from set; keys found only in this are kept.
		for(String l: set.getLoc().keySet()) {
			this.getLoc().put(l, set.getLoc().get(l));
		}
		for(State s: set.getState().keySet()) {
			this.getState().put(s, set.getState().get(s));
		}
		return this;
	}

	@Override
	public int size() {
		return this.loc.size() + this.state.size();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equal when both maps hold equal entries, so the result depends on the value classes'
		// equals.
		if(obj instanceof CommonFlowSet == false)
			return false;
		CommonFlowSet m = (CommonFlowSet) obj;
		return (this.getLoc().equals(m.getLoc()) && this.getState().equals(m.getState()));
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
