package pnfg.ir;

import java.util.Hashtable;
import java.util.LinkedList;

import pnfg.ast.Action;
import pnfg.ast.MoveBlock;
import pnfg.ast.ObjectDecl;
import pnfg.ast.StateDecl;
import pnfg.util.Err;

/**
 * deal with room instance here, deal with state instance here
 * a Room is somehow over simplify, like the representation  
 * A specified room object: man.north.south
 *
 *
 */

/***********************
 * Todo: Ananlyze the time cost 
 	   for all the methods in this class.
 ***********************/


public class Room extends GameObj {

	public ObjectDecl od;
	public String[] state;
	public Hashtable< Orientation, Room > neighbor;
	private Action[] acts;

	/**
	 * A Room may actually have up to 10 dimension neighbors
	 * north, south, east, west, up, down, NE, NW, SE, SW
	 */
	public enum Orientation {
		NORTH, SOUTH, EAST, WEST, NORTH_EAST, NORTH_WEST, 
		SOUTH_EAST, SOUTH_WEST, UP, DOWN;
	}

	/**
	 * With a null declaration, state stays null; getName, getActions and the getKey overloads need
	 * a non-null od.
	 */
	public Room( ObjectDecl od ) {
		this.od = od;
		neighbor = new Hashtable< Orientation, Room >();
		if ( od != null ) {
			separateState();
		}
	}

	/**
	 * Returns the name of this room 
	 * @return name <code>(String)</code>
	 */
	@Override
	public String getName() {
		return od.name;
	}

	/**
	 * Connect this Room to other Room
	 * the <code>orientation</code> must point to the effective <code>room</code>
	 * @param room
	 * @param orientation
	 */
	public void connect( Room room, Orientation orientation) {	
		if ( room == null ) {
			new Err("Room can not be null!"); //$NON-NLS-1$
		}

		// Replaces any neighbor already stored for that orientation. A null room makes
		// Hashtable.put throw NullPointerException.
		neighbor.put(orientation, room);
	}

	/**
	 * Returns a list of actions that are defined within
	 * this room scope.
	 * @return LinkedList<Action>
	 */
	public LinkedList<Action> getActions() {
		// A list given to setActions takes precedence over the declarations. Either way a fresh
		// list is returned, so callers may change it.
		LinkedList<Action> ret = new LinkedList<Action>();	

		if (acts != null) {
			for (int i = 0; i < acts.length; i++) {
				ret.add(acts[i]);
			}
			return ret;
		}

		for (Object d : od.decls) {
			if (d instanceof Action) {
				ret.add(((Action) d));
			}
		}

		return ret;
	}

	/**
	 * Set the actions defined in this room
	 * @param acts
	 */
	public void setActions(Action[] acts) {
		this.acts = acts;
	}

	/**
	 * Returns a LinkedList<StateDecl> for this Room 
	 * @return LinkedList<StateDecl> sdl
	 */
	public LinkedList<StateDecl> getStatesDecl(){
		LinkedList<StateDecl> ret = new LinkedList<StateDecl>();
		for ( Object d : od.decls) {
			if ( d instanceof StateDecl ) {
				ret.add((StateDecl)d);
			}
		}
		return ret;
	}



	public String toString() {
		return od.toString();
	}

	/**
	 * Copies the declared state names of this room into <code>state</code>.
	 */
	public void separateState() {
		// If several state declarations exist, only the last one remains in state; with none,
		// state stays null.
		for (Object d : od.decls) {
			if ( d instanceof StateDecl ) {
				StateDecl sd = (StateDecl)d;
				state = new String[ sd.states.length ];
				for ( int i =0; i < sd.states.length; i++) {
					state[i] = sd.states[i];
				}
			}	
		}
	}


	/**
	 * Returns true if an enter block is defined for this Room
	 * @return boolean
	 */
	public boolean hasEnterBlock(){
		return(od.enterBlock != null);
	}

	/**
	 * Returns true if an exit block is defined
	 * @return boolean
	 */
	public boolean hasExitBlock(){
		return (od.exitBlock != null);
	}

	/**
	 * Returns the MoveBlock corresponding to the enter block
	 * @return MoveBlock
	 */
	public MoveBlock getEnterBlock(){
		return od.enterBlock;
	}

	/**
	 * Returns the MoveBlock corresponding to the exit block
	 * @return MoveBlock
	 */
	public MoveBlock getExitBlock(){
		return od.exitBlock;
	}

	/**
	 * Get the Room.Orientation corresponding to <code>name</code>
	 * This function will return <b>null</b> if <code>name</code> does
	 * not match a <code>Room.Orientation</code>
	 * @param name
	 * @return Room.Orientation
	 */
	public static Room.Orientation getOri(String name) {
		// Matching is exact and case-sensitive, and compound names have no separator, e.g.
		// "northeast". Unknown names give null.
		if (name.equals("east")) { //$NON-NLS-1$
			return Room.Orientation.EAST;
		} else if (name.equals("west")) { //$NON-NLS-1$
			return Room.Orientation.WEST;
		} else if (name.equals("south")) { //$NON-NLS-1$
			return Room.Orientation.SOUTH;
		} else if (name.equals("north")) { //$NON-NLS-1$
			return Room.Orientation.NORTH;
		} else if (name.equals("northeast")) { //$NON-NLS-1$
			return Room.Orientation.NORTH_EAST;
		} else if (name.equals("northwest")) { //$NON-NLS-1$
			return Room.Orientation.NORTH_WEST;
		} else if (name.equals("southeast")) { //$NON-NLS-1$
			return Room.Orientation.SOUTH_EAST;
		} else if (name.equals("southwest")) { //$NON-NLS-1$
			return Room.Orientation.SOUTH_WEST;
		}
		else if (name.equals("up")) { //$NON-NLS-1$
			return Room.Orientation.UP;
		}
		else if (name.equals("down")) { //$NON-NLS-1$
			return Room.Orientation.DOWN;
		}
		return null;
	}

	/**
	 * Takes an the index i of the place hoder in the pnfg
	 * and returns the actual name of the place. Its the name
	 * of the room plus the name of the value it can hold
	 * @param i index of the place
	 * @return String key
	 */
	public String getKey(int i) {

		// Out-of-range indices give null. E.g. room hall with states {open, shut}: getKey(1) is
		// "hall.shut" and getKey(2) is null.
		if (i >= 0 && i < state.length) {
			return this.getName() + "." + state[i]; //$NON-NLS-1$
		} else {
			return null;
		}

	}

	/**
	 * Returns null when the state is not declared; state must already be filled.
	 */
	public String getKey(String state) {
		for (int i = 0; i < this.state.length;i++) {
			String term = this.state[i];
			if (state.equals(term)) {
				return this.getName() + "." + this.state[i]; //$NON-NLS-1$
			}
		}
		return null;
	}

	/**
	 * The plain key is just the room name, unlike the state-qualified overloads.
	 */
	public String getKey() {
		return this.getName();
	}
}
