package pnfg.ir;

import pnfg.ast.CounterStmt;
import pnfg.ast.SetStmt;
import pnfg.dfa.CounterValue;
import pnfg.dfa.StateValue;
import pnfg.dfa.UnknownState;

// Represents an object property state (object.property)
public class State implements Comparable
{
	public String obj;
	public String prop;

	// Create a new state
	public State(String obj, String prop) {
		this.obj = obj;
		this.prop = prop;
	}

	// Create a new state out of a setstatement
	public State(SetStmt ss) {
		obj = ss.v.id;
		prop = ss.property;
	}

	public String toString() {
		return "(" + obj + "." + prop + ")";
	}

	/****************
	// Takes a state value and parses a SetStmt value out of it.
	// Returns null if the applied SetStmt is unable to resolve a value
	// under the given state.
	****************/
	public static StateValue parseSetStmt(StateValue sv, SetStmt ss) {
		// The flags are checked in the order negative, positive, inverse, and the first set one
		// wins. If none is set the result is null.
		if(ss.negative) {
			// Return bottom value
			return new StateValue("FALSE");
		} else if(ss.positive) {
			// Return top value
			return new StateValue("TRUE");
		} else if(ss.inverse) {
			// Parse and return the inverse
			if(sv.equals("TRUE"))
				return new StateValue("FALSE");
			else
				return new StateValue("TRUE");
		} 

		return null;
	}

	/****************
	// Takes a state value and parses the value before the SetStmt out of it.
	// Returns an unknown state if the applied SetStmt is unable to resolve
	// a value under the given state.
	****************/
	public static StateValue parseSetStmtBack(StateValue sv, SetStmt ss) {
		// A "maybe" assignment gives no single earlier value, so it falls through to the inverse
		// or unknown cases.
		if(ss.negative && !ss.maybe) {
			// Reverse, top is negative
			return new StateValue("TRUE");
		} else if(ss.positive && !ss.maybe) {
			// Reverse, bottom is positive
			return new StateValue("FALSE");
		} else if(ss.inverse) {
			// Parse and return the inverse
			if(sv.equals("TRUE"))
				return new StateValue("FALSE");
			else
				return new StateValue("TRUE");
		} else {
			// Undefined way back, take all we can
			return new UnknownState();
		}
	}

	public boolean equals(Object obj) {
		if(obj == null) 
			return false;

		State s = (State)obj;
		// If either side has no property, the states compare by object only.
		if(s.prop != null && prop != null) {
			return this.obj.equals(s.obj) && this.prop.equals(s.prop);
		} else if (this.obj != null && s.obj != null) {
			return this.obj.equals(s.obj);
		}
		return false;
	}

	public int hashCode() {
		// By object only, as equals matches a state without a property by object only.
		return String.valueOf(obj).hashCode();
	}

	public int compareTo(Object obj) {
		return toString().compareTo(obj.toString());
	}

	public boolean isGameWin() {
		return obj.equals("game") && prop.equals("win");
	}

	public boolean isGameLose() {
		return obj.equals("game") && prop.equals("lose");
	}

	/**
	 * A state with no property counts as local.
	 */
	public boolean isLocal() {
		return prop == null;
	}

	public static StateValue parseCounterStmt(CounterValue sv, CounterStmt ss) {
		CounterValue cv = null;

		// A null counter value ends the process with a stack trace instead of returning.
		if(sv == null) {
			System.out.println("Null inputs");
			new Throwable().printStackTrace();
			System.exit(1);
		} else {
			cv = new CounterValue(sv);
		}

		int num = 0;
		// A non-numeric number counts as 0.
		try { 
			num = Integer.parseInt(ss.number);
		} catch(NumberFormatException e) {}

		// Operator 1 assigns, operator 2 increments
		if(ss.operator == 1) {
			cv.setValue(num);
			return cv;
		} else if (ss.operator == 2) {
			cv.increment(num);
			return cv;
		}

		// Operators other than 1 and 2 give null.
		return null;		
	}

	public static StateValue parseCounterStmtBack(CounterValue sv, CounterStmt ss) {
		CounterValue cv = null;

		if(sv == null) {
			System.out.println("Null inputs");
			new Throwable().printStackTrace();
			System.exit(1);
		} else {
			cv = new CounterValue(sv);
		}

		int num = 0;
		try { 
			num = Integer.parseInt(ss.number);
		} catch(NumberFormatException e) {}

		// Operator 1 assigns, operator 2 increments
		if(ss.operator == 1) {
			// An assignment hides the earlier value, so going backward the counter becomes
			// invalid.
			cv.makeInvalid();
			return cv;
		} else if (ss.operator == 2) {
			// An increment is undone by subtracting. If +3 led to 5, the value before was 2.
			cv.increment(-num);
			return cv;
		}

		return null;
	}

}
