/*
 * Keys flow-set state entries by an object name and a property, and holds the static transfer
 * rules the analyses apply to them. canExecSetStmt tests whether a set statement can run against a
 * known value. parseSetStmt and parseSetStmtBack give the value after or before a set. The counter
 * methods shift, assign or narrow a copied CounterValue. A State with a null property names a
 * local variable, and equals then compares object names alone.
 */
package pnfg.dfa;

import pnfg.ast.CounterConditional;
import pnfg.ast.CounterStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.VirtualCounterStmt;

/**
 * State is the key of a state entry in a flow set: an object and
 * one of its properties.
 */
public class State implements Comparable {
	public String obj = null;
	public String prop = null;
	
	public State(String obj, String prop) {
		this.obj = obj; this.prop = prop;
	}
	
	public State(SetStmt stmt) {
		this.obj = stmt.v.id; this.prop = stmt.property;
	}
	
	public String toString() {
		return "("+obj+"."+prop+")";
	}
	
	/**
	 * Direction FORWARD tests the value before the statement, BACKWARD the value after it. Forward, a set to
	 * the value already held cannot run. Backward, a known value opposite to what it sets cannot
	 * run. Null never blocks.
	 */
	public static boolean canExecSetStmt(StateValue originalSt, SetStmt stmt, int direction) {
		if (direction == IDefinition.FORWARD) {
			if ((originalSt != null) && (stmt.negative && originalSt.equals(new StateValue("FALSE")) 
					|| stmt.positive && originalSt.equals(new StateValue("TRUE")))) {
				return false;
			}
		} else if (direction == IDefinition.BACKWARD) {
			if ((originalSt != null) && (stmt.negative && originalSt.equals(new StateValue("TRUE")) 
					|| stmt.positive && originalSt.equals(new StateValue("FALSE")))){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns null when the statement is none of negative, positive or inverse. For inverse, a
	 * value equal to TRUE becomes FALSE and any other value becomes TRUE, while a null input gives
	 * UnknownState.
	 */
	public static StateValue parseSetStmt(StateValue originalSt, SetStmt stmt) {
		StateValue newSt = null;
		if (stmt.negative) newSt = new StateValue("FALSE");
		else if (stmt.positive) newSt = new StateValue("TRUE");
		else if (stmt.inverse) {
			if (originalSt == null) newSt = new UnknownState();
			else newSt = originalSt.equals("TRUE") ? new StateValue("FALSE") : new StateValue("TRUE");
		}
		return newSt;
	}
	
	/**
	 * Recovers the value held before the set: a definite set to FALSE means it was TRUE, and a
	 * definite set to TRUE means it was FALSE. A maybe set, or a statement with no flag, leaves
	 * UnknownState.
	 */
	public static StateValue parseSetStmtBack(StateValue originalSt, SetStmt stmt) {
		StateValue newSt = new UnknownState();
		if (stmt.negative && stmt.maybe==false) newSt = new StateValue("TRUE");
		else if (stmt.positive && stmt.maybe==false) newSt = new StateValue("FALSE");
		else if (stmt.inverse) {
			if (originalSt == null) newSt = new UnknownState();
			else newSt = originalSt.equals("TRUE") ? new StateValue("FALSE") : new StateValue("TRUE");
		}
		return newSt;
	}
	
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof State)) return false;
		State s = (State) obj;
		boolean equal = true;
		// When either side has no property, only object names are compared, so a local key matches
		// any key with the same object name; both names must then be non-null.
		if (s.prop == null || prop == null) {
			if (this.obj == null || s.obj == null) return false;
			equal = equal && this.obj.equals(s.obj);
		} else equal = equal && this.obj.equals(s.obj) && this.prop.equals(s.prop);
		return equal;
	}
	
	public int hashCode() {
		return (obj+prop).hashCode();
	}
	
	@Override
	public int compareTo(Object arg0) {
		return toString().compareTo(arg0.toString());
	}

	public boolean isGameWin() {
		if (obj.equals("game") && prop.equals("win")) return true;
		return false;
	}
	
	public boolean isGameLose() {
		if (obj.equals("game") && prop.equals("lose")) return true;
		return false;
	}
	
	/**
	 * local variable is stored as (name, null) in the flowset
	 */
	public boolean isLocal() {
		if (prop == null) return true;
		else return false;
	}

	/**
	 * Works on a copy of the counter, and a null input prints a stack trace and ends the process.
	 * A number that does not parse counts as 0, and operators other than POSTINC and ASSIGN return
	 * null. Example: value 3 with POSTINC 2 gives 5.
	 */
	public static CounterValue parseCounterStmt(CounterValue originalSt,
			CounterStmt stmt) {
		CounterValue result = null;
		if (originalSt == null) {
			System.out.println("Null inputs");
			new Throwable().printStackTrace();
			System.exit(1);
		} else
			result = new CounterValue(originalSt);
		int n = 0;
		try {
			n = Integer.parseInt(stmt.number);
		} catch (NumberFormatException e) {
		}
		if (stmt.operator == CounterStmt.POSTINC) {
			result.increment(n);
			return result;
		} else if (stmt.operator == CounterStmt.ASSIGN) {
			result.setValue(n);
			return result;
		}
		return null;
	}

	/**
	 * Undoes a counter statement. POSTINC subtracts the amount, so 5 after POSTINC 2 gives 3
	 * before it. ASSIGN marks the copy invalid, because the value after an assignment does not
	 * give the value before it.
	 */
	public static CounterValue parseCounterStmtBack(CounterValue originalSt,
			CounterStmt stmt) {
		CounterValue result = null;
		if (originalSt == null) {
			System.out.println("Null inputs");
			new Throwable().printStackTrace();
			System.exit(1);
		} else
			result = new CounterValue(originalSt);
		int n = 0;
		try {
			n = Integer.parseInt(stmt.number);
		} catch (NumberFormatException e) {
		}
		if (stmt.operator == CounterStmt.POSTINC) {
			result.increment(-n);
			return result;
		} else if (stmt.operator == CounterStmt.ASSIGN) {
			result.makeInvalid();
			return result;
		}
		return null;
	}

	/**
	 * Narrows a copy of the counter by a comparison taken as true: with a range of 0 to 10,
	 * SMALLER 5 sets max to 4 and BIGGER_EQ 5 sets min to 5. NOT_EQ stores the value with inverse
	 * set, and EQUALS stores it alone. There is no null check here, and a number that does not
	 * parse throws.
	 */
	public static CounterValue parseVirtualCounterStmt(CounterValue originalSt,
			VirtualCounterStmt stmt) {
		CounterValue result = null;
		result = new CounterValue(originalSt);
		int n = 0;
		n = Integer.parseInt(stmt.number);
		switch (stmt.operator) {
		case CounterConditional.SMALLER:
			result.max = Math.min(n - 1, result.max);
			break;
		case CounterConditional.BIGGER:
			result.min = Math.max(n + 1, result.min);
			break;
		case CounterConditional.SMALLER_EQ:
			result.max = Math.min(n, result.max);
			break;
		case CounterConditional.BIGGER_EQ:
			result.min = Math.max(n, result.min);
			break;
		case CounterConditional.NOT_EQ:
			result.val = n;
			result.inverse = true;
			break;
		case CounterConditional.EQUALS:
			result.val = n;
			break;
		default:
		}
		return result;
	}
}
