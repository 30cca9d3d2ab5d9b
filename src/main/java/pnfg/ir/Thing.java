package pnfg.ir;

import pnfg.ast.ObjectDecl;
import pnfg.ast.StateDecl;

/**
* Represents a single game Thing declaration in the AST.
*/
public class Thing extends GameObj
{
	public ObjectDecl od;
	public String[] state;

	/**
	 * A null od skips state separation, leaving state null.
	 */
	public Thing(ObjectDecl od)
	{
		this.od = od;
		if(od != null)
			separateState();
	}

	public String getName(){
		return od.name;
	}

	public void separateState()
	{
		// If there are several StateDecls, the last one wins. If there are none, state stays null.
		for(Object decl : od.decls)
		{
			if(decl instanceof StateDecl)
			{
				StateDecl sd = (StateDecl)decl;

				state = new String[sd.states.length];

				for(int i = 0; i < sd.states.length; i++)
					state[i] = sd.states[i];
			}
		}
	}

	// Given an index i, return the PNFG state key for this thing at
	// that state.
	public String getKey(int i)
	{
		// An index out of range gives null. For thing lamp with states {on, off}, getKey(1) gives
		// "lamp.off".
		if(i < 0 || i >= state.length)
			return null;

		return getName() + "." + state[i];
	}

	// Given a string representation of a state, return the PNFG
	// key for this thing with that state.
	public String getKey(String s)
	{
		for(int i = 0; i < state.length; i++)
			if(s.equals(state[i]))
				return getName() + "." + state[i];

		return null;
	}

	// Return the default PNFG key
	public String getKey()
	{
		return getName();
	}
}
