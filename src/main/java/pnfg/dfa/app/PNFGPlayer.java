package pnfg.dfa.app;

import java.util.LinkedList;

import pnfg.HIR;
import pnfg.dfa.AFlowSet;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.LocValue;
import pnfg.dfa.app.winpath.WinPathFinderDriver;
import pnfg.ir.CFG;
import pnfg.util.Err;

/*
 * Replays a list of input commands. We just reuse action player here.
 */
public class PNFGPlayer {
	HIR hir;
	LinkedList<String> commands;
	IFlowSet state;
	/** The actions the commands fired, in order. */
	public LinkedList<CFG> played = new LinkedList<CFG>();
	
	public PNFGPlayer(HIR hir, LinkedList<String> commands) {
		this.hir = hir;
		this.commands = commands;
		// Concrete defaults are used, and the start action is played before any command.
		state = new CommonFlowSet(hir, AFlowSet.INIT_AS_START);
		state = new ActionPlayer(hir, hir.getGraph().getStartCFG(), state).afterFlow;
		play();
	}

	private void play() {
		String cmd;
		ActionPlayer player;
		for(int i=0; i<commands.size(); i++) {
			cmd = commands.get(i);
			// A command is resolved against the location left by the previous command, so order
			// matters.
			CFG cfg = getCFG(cmd);
			if(cfg==null) {
				new Err("Can't find command:" + cmd);
			}
			System.err.println(">>Input command:" + cmd);
			player = new ActionPlayer(hir, cfg, state);
			state = player.afterFlow; 
			played.add(cfg);
		}
	}

	/**
	 * The global or room action whose name, as a winning path writes it (e.g. "take,lamp"), is cmd.
	 */
	private CFG getCFG(String cmd) {
		// Requires a "you" entry holding a LocValue.
		String loc = state.getLoc().get("you").location;
		for (CFG cfg : hir.getGraph().getActions(loc))
			if (!cfg.isStartAction() && WinPathFinderDriver.filterOutCommand(cfg.actionName).equals(cmd))
				return cfg;
		return null;
	}

	
}
