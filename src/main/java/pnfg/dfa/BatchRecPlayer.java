package pnfg.dfa;

import java.util.LinkedList;

import pnfg.HIR;
import pnfg.dfa.app.ActionPlayer;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.ir.CFG;

/**
 * Plays actions over the HIR with ActionPlayer and records the states reached, so that the last
 * action can be taken back. Needs no .nfg file.
 */
public class BatchRecPlayer {
	private HIR hir;
	/**
	 * The current state. Each action plays on a copy, so a state is never changed once reached.
	 */
	private IFlowSet state;
	/**
	 * The state before each applied action, newest last; the first is the one before the start
	 * action.
	 */
	private LinkedList<IFlowSet> history = new LinkedList<IFlowSet>();

	public LinkedList<String> issued = new LinkedList<String>();
	public boolean error, won, lost;
	/**
	 * k when the current state equals the one k+1 steps back, else -1.
	 */
	public int cycle = -1;

	/**
	 * Starts from the game's initial values; the caller applies the start action first.
	 */
	public BatchRecPlayer(HIR hir) {
		this.hir = hir;
		state = new CommonFlowSet(hir, AFlowSet.INIT_AS_START);
	}

	public void applyAction(CFG action) {
		applyAction(action, false);
	}

	/**
	 * An action that cannot fire, or with emptiable one that changes nothing, sets error and
	 * leaves the state as it was. Either way the action is recorded, so unapplyLastAction undoes
	 * it.
	 */
	public void applyAction(CFG action, boolean emptiable) {
		IFlowSet after = new ActionPlayer(hir, action, state.copy()).afterFlow;
		error = after == null || (emptiable && after.equals(state));
		history.addLast(state);
		if (!action.isStartAction()) issued.addLast(action.triggerName);
		if (!error) state = after;
		setResult();
	}

	public void unapplyLastAction() {
		state = history.removeLast();
		// Only the start action was applied to the first state, and it issued nothing.
		if (history.size() > 0) issued.removeLast();
		error = false;
		setResult();
	}

	/**
	 * Sets won, lost and cycle for the current state. The cycle search stops before the state
	 * from before the start action.
	 */
	private void setResult() {
		won = isTrue("win");
		lost = isTrue("lose");
		cycle = -1;
		for (int k = 0; k < history.size() - 1; k++) {
			if (state.equals(history.get(history.size() - 1 - k))) {
				cycle = k;
				break;
			}
		}
	}

	private boolean isTrue(String prop) {
		StateValue v = state.getState().get(new State("game", prop));
		return v != null && v.equals("TRUE");
	}

	/**
	 * Equal, with equal hash codes, for equal game states.
	 */
	public Object getState() {
		return state;
	}

	/**
	 * The room "you" is in, or null when unknown.
	 */
	public String youRoom() {
		LocValue l = state.getLoc().get("you");
		if (l == null || l instanceof UnknownLoc) return null;
		return l.location;
	}
}
