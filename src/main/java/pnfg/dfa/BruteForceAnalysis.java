/*
 * Searches an ADG for command sequences that reach a winning state and, when a game to replay is
 * configured, confirms them by replaying. The constructor runs everything. First, a depth-limited
 * depth-first walk from the start node collects the trigger names along each path whose
 * postcondition marks a definite or possible win. Next, each collected sequence is replayed in
 * sorted order through one reused Player. Last, nodes that cannot reach a win or tie are dropped
 * from the successor map. A failed replay leaves the prefix of issued commands, and later
 * sequences starting with it are skipped.
 */
package pnfg.dfa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import nfg.Player;

import pnfg.Main;
import pnfg.dfa.app.adg.IntraResult;
import pnfg.dfa.app.adg.ResultType;
import pnfg.dfa.app.adg.TimeOutException;

/** Analyze the ADG by brute force -- might be quite slow!
 */
public class BruteForceAnalysis {
    /** Successors of each ADG node */
    HashMap<IntraResult, LinkedList<IntraResult>> matchedPair;
    IntraResult startNode = null;

    /** Record all the actual winning paths */
    HashSet<LinkedList<String>> winningCommands;
    /**
     * Sequences ending at a node whose win value is neither the definite win nor the non-win
     * value; created only by analyze, so playGame needs analyze's setup.
     */
    HashSet<LinkedList<String>> mightWinCommands;

    /** This is the core output afer analysis => the winning solutions. The bad subsuming strings are also eliminated */
    public HashSet<String> actualWins;

    /** Depth limit for avoiding infinite cycles
     */
    int maxDepth;

    public BruteForceAnalysis(HashMap<IntraResult, LinkedList<IntraResult>> successors, IntraResult start, int mDepth) {
	this(successors,start,mDepth,null);
    }

    /** Brute force analysis is a depth-first-search on all paths. It looks for winning paths and
     *  then prunes the nodes that do not lead to a win.
     *  @param other is the list of winning paths already found, maybe by other games.
     */
    public BruteForceAnalysis(HashMap<IntraResult, LinkedList<IntraResult>> successors, IntraResult start, int mDepth, HashSet<LinkedList<String>> other) {
	matchedPair = successors;
	startNode = start;
	maxDepth = mDepth;
	actualWins = new HashSet<String>();
	winningCommands = new HashSet<LinkedList<String>>();
	// Wins found earlier are replayed along with the new ones.
	if(other != null) winningCommands.addAll(other);

	// A timeout inside analyze also skips pruning, leaving actualWins with only the wins confirmed
	// before it.
	try {
	    analyze();
	    pruneNonWinPaths();
	} catch(TimeOutException e){
	    System.out.println("Timeout, giving up");
	}
    }

    /** This is called to analyze ADG produced by ADGGenerator.
     */
    protected void analyze() throws TimeOutException {
	if(Main.dfa_debug) System.out.println("Analysis begun...");
	if(startNode==null || matchedPair==null) {
	    System.err.println("ERROR: Cannot analyze");
	    if(startNode==null)  System.err.println("No start node specified");
	    return;
	}

	// The path holds only the start node, whose trigger never enters a command list; only nodes
	// entered after it add theirs.
	LinkedList startPath = new LinkedList();
	mightWinCommands = new HashSet<LinkedList<String>>();
	startPath.add(startNode);

	playGame(startPath,"");
	System.out.println("Analyzing " + winningCommands.size() + "(W) and " + mightWinCommands.size() + "(M)");
	if(Main.dfa_debug) {
	    System.out.println("------------- Winning Solutions: " + winningCommands.size());
	    int j=0;
	    for(LinkedList lo: winningCommands) {
		System.out.println(j + ": " + lo);
		j++;
	    }
	    System.out.println("------------- Possible Solutions: " + mightWinCommands.size());
	    j=0;
	    for(LinkedList lo: mightWinCommands) {
		System.out.println(j + ": " + lo);
		j++;
	    }
	} else System.out.println("Wins: " + winningCommands.size() + ", possibles: " + mightWinCommands.size());

	int debugSkipped = 0;
	//-------------- the following is for inter-validation for solutions
	int debugIndex = 0;
	// Replay runs only when a game is configured; otherwise actualWins stays empty.
	if(Main.dfa_solve_p != null) {
	    int wins = 0;
	    // Lexical order keeps all keys sharing a leading text together, so one bad prefix can skip
	    // the run of keys after it.
	    TreeMap<String,LinkedList> sortedWins = sortCommands(winningCommands);
	    for(String cm: sortedWins.keySet()) {
		debugIndex++;
		if(Main.dfa_debug) System.out.println(" Considering(W" + debugIndex + "): " + cm + ",        bad=" + badSubString);
		LinkedList cmds = sortedWins.get(cm);
		// Example: if a failed replay leaves badSubString "go take", the later key " go take box"
		// trims to "go take box" and is skipped. A skip keeps badSubString, so every following key
		// with that prefix is skipped too.
		if(!Main.dfa_ignore_bad && badSubString!=null && badSubString.length()!=0 && cm.trim().startsWith(badSubString)) {
		    debugSkipped++;
		    if(Main.dfa_debug) System.out.println("  One bad one skipped: " + badSubString);
		}
		else {
		    // Cleared before each replay; playInternally sets it again only on a failed replay.
		    badSubString = null;
		    if(playInternally(cmds.iterator())) {
			if(Main.dfa_debug) {
			    System.out.print("Detected win:");
			    for(Iterator it = cmds.iterator(); it.hasNext();) 
				System.out.print(" " + (String)it.next());
			    System.out.println("");
			}
			// An empty sequence, keyed "" by sortCommands, is never recorded as a win.
			if(cm.equals("")) ;
			else {
			    actualWins.add(cm);
			    wins++;
			    // Stop-on-first ends analysis at the first confirmed win, leaving the possible
			    // wins unchecked.
			    if(Main.dfa_solve_stop) return;
			}
		    }
		}
	    }

	    sortedWins = sortCommands(mightWinCommands);
	    // A bad prefix from the definite wins must not suppress possible wins.
	    badSubString = null;
	    debugIndex = 0;
	    for(String cm: sortedWins.keySet()) {
		debugIndex++;
		if(Main.dfa_debug) System.out.println(" Considering(M" + debugIndex + "): " + cm + ",        bad=" + badSubString);
		LinkedList cmds = sortedWins.get(cm);
		if(!Main.dfa_ignore_bad && badSubString!=null && badSubString.length()!=0 && cm.trim().indexOf(badSubString) == 0) {
		    debugSkipped++;
		    if(Main.dfa_debug) System.out.println("  One bad one skipped: " + badSubString);
		}
		else {
		    badSubString = null;
		    if(playInternally(cmds.iterator())) {
			if(Main.dfa_debug) {
			    System.out.print("Detected win:");
			    for(Iterator it = cmds.iterator(); it.hasNext();) 
				System.out.print(" " + (String)it.next());
			    System.out.println("");
			}
			if(cm.equals("")) ;
			else {
			    actualWins.add(cm);
			    wins++;
			    if(Main.dfa_solve_stop) return;
			}
		    }
		}
	    }

	    if(Main.dfa_debug) System.out.println("Bad choices removed: " + debugSkipped);
	}
    }

    /** Concatenates the commands of an iterator into a space-separated
	form suitable for the Player to use.
    */
    protected String winningCommand(Iterator<String> o) {
	// Every command gets a trailing space: ["go","north"] gives "go north " and an empty iterator
	// gives "".
	StringBuffer sb = new StringBuffer("");
	for(;o.hasNext();) {
	    String oo = o.next();
	    sb.append(oo).append(" ");
	}
	return sb.toString();
    }

    protected String winningCommand(Iterator<String> o, int max) {
	StringBuffer sb = new StringBuffer("");
	// Takes at most max commands: ["go","take","open"] with max 2 gives "go take "; max of zero or
	// less gives "".
	for(;o.hasNext() && max>0; max--) {
	    String oo = o.next();
	    sb.append(oo).append(" ");
	}
	return sb.toString();
    }

    /** Reproduce the game execution internally to check for disjointness
	@return <tt>true</tt> when the win is real
    */
    protected boolean playInternally(Iterator<String> o) throws TimeOutException{
	// Checked before each replay so validation stops once the global time budget is spent; the
	// exception reaches the constructor.
	if(Main.timeOut > 0 && (System.currentTimeMillis() - Main.timeStart) > Main.timeOut) {
	    throw new TimeOutException(System.currentTimeMillis()-Main.timeStart);
	}
	boolean ret;
        String[] tmpArgs = new String[2];
        tmpArgs[0] = Main.dfa_solve_p;
        tmpArgs[1] = "-fd";
	// The first replay builds the Player through main; later ones reuse it through reset.
	if(p==null) {
	    p = new Player();
	    ret = p.main( tmpArgs,o, Main.dfa_ignore_bad? null: new LinkedList<String>());
	} else {
	    ret = p.reset(tmpArgs,o,Main.dfa_ignore_bad?null:new LinkedList<String>()); 
	}

	if(ret==false) {
	    // The bad prefix is the first cmdsIssued entries of the Player's issued list, joined and
	    // trimmed.
	    if(Main.dfa_ignore_bad == false) badSubString = winningCommand(p.issued.iterator(),p.cmdsIssued).trim();
	    return false;
	} else {
	    badSubString = null;
	    return true;
	}
    }
    private Player p;

    /**
     * defWin and defLose hold the same value; they are matched against game.win and game.lose
     * through StateValue.equals.
     */
    private StateValue defWin = new StateValue("TRUE");
    private StateValue defLose = new StateValue("TRUE");
    private StateValue notWin = new StateValue("FALSE");

    /**
     * Trigger names along the current search path, pushed and popped in step with path.
     */
    private LinkedList<String> cbuild = new LinkedList<String>();
    private boolean tick;
    /**
     * Prefix from the last failed replay, or null; shared by analyze and playInternally.
     */
    private String badSubString;

    protected int playGame(LinkedList<IntraResult> path, String trail) throws TimeOutException {
	IntraResult last = path.getLast();
	// Result is 1 if this node or one below it within the depth limit is a definite win, -1 if
	// this node is a definite loss, else 0; a child's -1 never lowers best.
	int best = 0;
	if(Main.timeOut > 0 && (System.currentTimeMillis() - Main.timeStart) > Main.timeOut) {
	    throw new TimeOutException(System.currentTimeMillis()-Main.timeStart);
	}
	if(last==null) {
	    if(Main.dfa_debug) System.out.println(": ");
	    return best;
	}
	if(last.postCond==null || last.postCond.getState()==null);
	else {
	    HashMap vv = last.postCond.getState();
	    State rr = new State("game","win");
	    State ss = new State("game","lose");
	    if(vv.get(rr) != null && ((StateValue)vv.get(rr)).equals(defWin)) {
		trail = trail + " WIN";
		if(Main.dfa_debug) System.out.println("WIN: " + trail);
		// The live list is stored, then cbuild is replaced by a copy; otherwise removeLast during
		// unwinding would change the stored sequence and its hash inside the set.
		winningCommands.add(cbuild);
		cbuild = new LinkedList<String>(cbuild);
		best = 1;
	    }
	    if(vv.get(rr) != null && ((StateValue)vv.get(rr)).equals(notWin) == false && ((StateValue)vv.get(rr)).equals(defWin) == false) {
		trail = trail + " WIN?";
		if(Main.dfa_debug) System.out.println("WIN?: " + trail);
		mightWinCommands.add(cbuild);
		cbuild = new LinkedList<String>(cbuild);
	    }
	    // A definite loss ends the branch without expanding successors, even after a win was
	    // recorded here.
	    if(vv.get(ss) != null && ((StateValue)vv.get(ss)).equals(defLose)) {
		trail = trail + " LOSE";
		if(Main.dfa_debug) System.out.println("LOSE: " + trail);
		best = -1;
		return best;
	    }
	}

	// path counts the start node, so maxDepth 2 stops at three nodes, after two moves.
	if(path.size() >= maxDepth+1) {
	    return best;
	} else {
	    LinkedList list = matchedPair.get(last);
	    for(Iterator it = list.iterator(); it.hasNext();) {
		IntraResult r = (IntraResult) it.next();
		path.addLast(r);
		cbuild.addLast(r.action.triggerName);

		int sub = playGame(path,trail+"&"+r.action.toString());
		cbuild.removeLast();
		if(sub>best) best = sub;
		path.removeLast();
	    }
	    return best;
	}
    }

    /** Try to eliminate the nodes whose postconditions show no possibility for wins.
     */
    public void pruneNonWinPaths() {
	// Fixed point: win or tie nodes seed the set, and each pass adds any key with a successor
	// already in it, until a pass adds nothing. With A to B to C and C winning, C, B and A all
	// join.
	HashSet<IntraResult> reachingWin = new HashSet<IntraResult>();
	int found_one=1;
	while(found_one != 0) {
	    found_one = 0;
	    for(IntraResult key: matchedPair.keySet()) {
 		if(key.rt == ResultType.wins || key.rt == ResultType.ties) {
		    if(reachingWin.add(key)) found_one = 1;
		    continue;
		}
		// A node reaches a win when one of its successors does.
		for(IntraResult node: matchedPair.get(key)) {
		    if(node != null && reachingWin.contains(node) && reachingWin.contains(key)==false) {
			reachingWin.add(key);
			found_one = 1;
		    }
		}
	    }
	}

	int sz = matchedPair.keySet().size();
	int more = 0;
	// Nothing is removed when no node reaches a win; removed nodes go only as keys, so kept
	// successor lists may still name them.
	if(reachingWin.size()>0) {
	    HashSet<IntraResult> kill = new HashSet<IntraResult>();
	    for(IntraResult key: matchedPair.keySet()) {
		if(reachingWin.contains(key) == false) {
		    kill.add(key);
		    if(Main.dfa_debug) System.out.println("Eliminating node: " + key.irName());
		    more++;
		}
	    }
	    for(IntraResult node: kill) {
		matchedPair.remove(node);
	    }
	}
	if(Main.dfa_debug) System.out.println("Win pruning reduces size by: " + more);
    }

    /**
     * Each command is prefixed by a space, so ["go","north"] gives " go north" and an empty list
     * gives ""; lists with equal joined text keep the last one put.
     */
    TreeMap<String,LinkedList> sortCommands(HashSet<LinkedList<String>> original) {
	TreeMap<String,LinkedList> ret = new TreeMap<String,LinkedList>();
	for(LinkedList<String> cm: original) {
	    StringBuffer sb = new StringBuffer();
	    for(Iterator it = cm.iterator(); it.hasNext();) sb.append(" " + (String)it.next());
	    ret.put(sb.toString(),cm);
	}
	return ret;
    }
}
