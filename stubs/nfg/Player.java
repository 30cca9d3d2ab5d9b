// Stand-in for the outside nfg player (the .nfg interpreter), written for this project.
package nfg;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Plays a list of commands in an .nfg file, with a BatchPlayer, and tells whether they win. Play
 * stops at the first command that cannot be done, at a loss or at a win.
 */
public class Player {
	BatchPlayer game;
	/** The commands issued in the last play. */
	public LinkedList<String> issued;
	/**
	 * How many commands were issued when play stopped at a bad command, a loss or a win; 0 when the
	 * commands ran out first.
	 */
	public int cmdsIssued;

	/**
	 * Loads args[0] and plays cmds from the start. Later args are flags of the outside player; none
	 * changes the play here. The command that could not be done is added to bad, unless bad is
	 * null. True when the game is won.
	 */
	public boolean main(String[] args, Iterator<String> cmds, LinkedList<String> bad) {
		game = new BatchPlayer();
		issued = game.issued;
		return game.main(args[0]) && play(cmds, bad);
	}

	/** Plays cmds from the start of the game loaded by main, with the same arguments. */
	public boolean reset(String[] args, Iterator<String> cmds, LinkedList<String> bad) {
		while (!issued.isEmpty()) game.unapplyLastAction();
		return play(cmds, bad);
	}

	private boolean play(Iterator<String> cmds, LinkedList<String> bad) {
		while (cmds.hasNext() && !game.error && !game.won && !game.lost) {
			game.applyAction(cmds.next(), false);
		}
		cmdsIssued = (game.error || game.lost || game.won) ? issued.size() : 0;
		if (game.error && bad != null) bad.add(issued.getLast());
		return game.won;
	}
}
