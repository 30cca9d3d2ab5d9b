package pnfg.ir;

import pnfg.ast.CommandSpec;

// The start node of a control flow graph.
public class StartNode extends CFGNode
{
	// If this represents a game command, the spec of that command.
	public CommandSpec spec;
	// The room in which the game command is available, if not global
	public String env;
	/**
	 * Stays true unless a room name is given.
	 */
	public boolean global = true;

	public StartNode() {}
	/**
	 * A null roomName leaves the command global with env null.
	 */
	public StartNode(CommandSpec spec, String roomName) {
		this.spec = spec;
		if(roomName != null) {
			env = roomName;
			global = false;
		}
	}

	public String toString()
	{
		if(spec != null)
			return spec.toString() + (global ? "": " [in " + env + "]");
		else
			return "start";
	}

	/**
	 * Gives null for global commands.
	 */
	public String inRoom() {
		if(!global) { 
			return env; 
		}
		return null;
	}
}
