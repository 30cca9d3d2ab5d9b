/*
 * Runs a depth-first search for winning command sequences using nfg's BatchPlayer. From the start
 * node it follows the matchedPair successor lists, issues each candidate's trigger name as a
 * command, recurses, then undoes it before the next sibling. Error, win and loss flags end a
 * branch, and each win is stored as a comma-joined command string. Candidates can be sorted by
 * trigger name and can skip a repeat of a command that just failed.
 */
package pnfg.dfa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import nfg.BatchPlayer;

import pnfg.Main;
import pnfg.dfa.app.adg.IntraResult;
import pnfg.dfa.app.adg.TimeOutException;

/**
 * Searches for winning command sequences by replaying matched actions with nfg's BatchPlayer.
 */
public class PlayAnalysis {

	HashMap<IntraResult, LinkedList<IntraResult>> matchedPair;
	IntraResult startNode;
	int maxDepth;
	/**
	 * Counts every command applied during the search.
	 */
	int tries;
	/**
	 * Counts error results where the player flagged a null effect.
	 */
	int nullCount;
    public HashSet<String> winningCommands;
	
    public PlayAnalysis(HashMap<IntraResult, LinkedList<IntraResult>> matchedPair, IntraResult startNode, int maxdepth) {
        this.matchedPair=matchedPair;
        this.startNode=startNode;
        this.maxDepth=maxdepth;
        winningCommands=new HashSet<String>();
        try {
            this.analyze();
        } catch (TimeOutException ex) {
            System.out.println(ex);
            System.out.println("Tries: "+this.tries+", nulls removed="+this.nullCount);
        }
    }

    protected void analyze() throws TimeOutException {
		if(Main.dfa_debug) System.out.println("Analysis begun...");
        if(this.startNode!=null && this.matchedPair!=null) {
            LinkedList y=new LinkedList();
            int i=0;
			BatchPlayer bp=new BatchPlayer();
			// Starts the player with Main.dfa_solve_p; a false result is reported through the
			// timeout path and caught by the constructor.
			if (!bp.main(Main.dfa_solve_p)) {
            	throw new TimeOutException("Cannot initialize nfg.BatchPlayerException");
        	}
            y.add(this.startNode);
			this.tries=0;
            playGame(y,bp);
			System.out.println("Winning commands: "+winningCommands.size()+" tries: "+this.tries+", nulls removed="+this.nullCount);
            if (this.winningCommands.size() > 0) {
				if(Main.dfa_debug) {
					System.out.println("------------- Winning Solutions: "+winningCommands.size());
					for (String wc : winningCommands) {
						System.out.println(i+" WIN: "+wc);
						i++;
					}
				}
			}
        } else {
            System.err.println("ERROR: Cannot analyze");
            if (this.startNode==null) System.err.println("No start node specified");
        }
    }

    public String cmdList(Iterator<String> i) {
        StringBuffer buf=new StringBuffer("");

        while (i.hasNext()) {
            buf.append(i.next());
            if (i.hasNext()) buf.append(", ");
        }
        return buf.toString().trim();
    }

	/* Returns:
		+1 winning
		0 unknown
		-1 lose
	*/
	protected int playGame(LinkedList<IntraResult> y, BatchPlayer bp) throws TimeOutException {
		
        int bestResult=0;
		
		// nullCount is incremented whether or not debug output is on.
		if (bp.error) {
			if (Main.dfa_debug || Main.dfa_debug_solve) {
				if (bp.nulleffect) {
					System.out.println("Null effect result:: "+cmdList(bp.issued.iterator()));
					this.nullCount++;
				} else {
					System.out.println("Error result:: "+cmdList(bp.issued.iterator()));
				}
			} else if (bp.nulleffect) {
				this.nullCount++;
			}
			return -1;
		}
		if (bp.won) {
			winningCommands.add(cmdList(bp.issued.iterator()));
			return 1;
		}
		if (bp.lost) {
			if (Main.dfa_debug || Main.dfa_debug_solve) System.out.println("Lose result:: "+cmdList(bp.issued.iterator()));
			return -1;
		}
        if (Main.timeOut>0 && (System.currentTimeMillis()-Main.timeStart>Main.timeOut))
            throw new TimeOutException(System.currentTimeMillis()-Main.timeStart);
		IntraResult lastNode = y.getLast();
    	if (lastNode==null)
			throw new TimeOutException("StackExhaustedException");      	
		// Cuts the path once it holds the start node plus maxDepth actions; for example, with
		// maxDepth 2 that is three nodes.
		if (y.size()>=this.maxDepth+1) 
			return -1;
		String bad="";
		LinkedList<IntraResult> al = this.matchedPair.get(lastNode);
			
		if (Main.dfa_solve_play_sort) {
			// Sort the cmds tried
			al = PlayAnalysis.sortList(al);
		}
		

		for (IntraResult it : al) {
			String cmd = it.action.triggerName;

			// bad holds the trigger of the last applied candidate if it caused an error or a loss,
			// and a skipped candidate leaves it unchanged. With sorting, every adjacent duplicate
			// of a failing command is therefore skipped: for sorted open door, open door, west, if
			// the first one errors, the second is skipped.
			if (Main.dfa_solve_play_notbad && bad.equals(cmd)) continue;
			if (cmd.equals("") || cmd.equals(" ")) System.out.println("Why is the action empty?");
			y.addLast(it);
			tries++;
			bp.applyAction(cmd,Main.dfa_solve_play_emptiable);
			if (bp.error) {
				bad = cmd;
			}
			else if (bp.lost) {
				bad = cmd;
			}
			else bad = "";
			int chResult=playGame(y,bp); //result obtained
			// On a win, stop if requested
			if (chResult>0)
				if (Main.dfa_solve_stop) return chResult;
				else chResult=0;
			bp.unapplyLastAction();
			if (chResult==0&&bestResult<0) bestResult=chResult;
			y.removeLast();
		}
		return bestResult;
	}

	/**
	 * Insertion sort by trigger name. Each item goes before the first strictly greater name, so
	 * equal names keep their input order; for example, b1, a, b2 becomes a, b1, b2.
	 */
	public static LinkedList<IntraResult> sortList(LinkedList<IntraResult> x) {
		LinkedList<IntraResult> y = new LinkedList<IntraResult>();
		for (IntraResult ir : x) {
			insertInto(y,ir);
		}
		if (y.size()!=x.size()) {
			System.out.println("Some kind of error in sorting...");
		}
		return y;
	}

	private static void insertInto(LinkedList<IntraResult> y, IntraResult ir) {
		int i=0;
		for (IntraResult yir : y) {
			if (yir.action.triggerName.compareTo(ir.action.triggerName) > 0) {
				// Adding during the for-each is followed by an immediate return, so the iterator
				// is never advanced afterwards.
				y.add(i, ir);
				return;
			} else {
				i++;
			}
		}
		y.addLast(ir);
	}

}
