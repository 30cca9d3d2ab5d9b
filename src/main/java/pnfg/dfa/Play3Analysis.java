/*
 * Runs a depth-first search over command sequences. From a start node it follows the matchedPair
 * successor lists, applies each candidate action to a shared BatchRecPlayer, recurses, then undoes
 * the action before trying the next sibling. The player's error, won, lost and cycle flags end a
 * branch, and each winning sequence is collected as a string. Candidate lists can be narrowed by
 * the winning set, by the player's location and by text-only flow analysis, and can be shuffled.
 * States whose whole subtree failed, with no cycle reaching above them, go into cachedBad, so
 * later visits return at once.
 */
package pnfg.dfa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.Stack;

import pnfg.HIR;
import pnfg.Main;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.dfa.app.TextDetector;
import pnfg.dfa.app.adg.ActionMatcher;
import pnfg.dfa.app.adg.IntraResult;
import pnfg.dfa.app.adg.TimeOutException;
import pnfg.ir.CFG;
import pnfg.util.Err;
import pnfg.util.HashQueue;

/**
 * Searches for winning command sequences by replaying matched actions with a BatchRecPlayer.
 */
public class Play3Analysis {
    /**
     * Flow results along the current path. The bottom entry is the start flow. With text-only
     * filtering, each child's after-flow is pushed before recursing and popped afterwards, so peek
     * gives the flow at the current node.
     */
    private Stack<IFlowSet> flowSets;
    private HIR hir;

	private ActionMatcher actionMatcher;
    private LinkedHashSet<CFG> winningSet;
	private long lastTime=0;
	
	/**
	 * Successor candidates for each node, taken from the action matcher; playGame looks up the
	 * path's last node here.
	 */
	HashMap<IntraResult, LinkedList<IntraResult>> matchedPair;
	IntraResult startNode;
	int maxDepth;
	int nodesVisited, nodesExpanded;
	int nodesExpandedMax;
	int nodesExpandedTotal;
	int cycleCount;
	int cachedBadCount;
	int maxLengthCount;
	int badMoveFilters;
	int deadendCount;
    /**
     * Each winning sequence is stored as a comma-joined string, so repeated sequences collapse
     * into one entry.
     */
    public HashSet<String> winningCommands;
    /**
     * Every winning path, start node included, is appended whole, so several wins end up
     * concatenated in this one list.
     */
    public LinkedList<IntraResult> winninglist;
	/**
	 * Maps a losing player state to the command string that last led to it; a lookup re-inserts
	 * the entry so it moves to the end of insertion order.
	 */
	public LinkedHashMap cachedBad=new HashQueue();
	/**
	 * Lowest issued-command index that a failed subtree's cycle reached back to. It is set to the
	 * new command's index before each recursive call, and children only lower it.
	 */
	protected int cyccheck;
	/**
	 * Smallest command count at which a node finished; it is refreshed within a 60 second window
	 * and only shown in the dynamic stats.
	 */
	protected int minbackupdepth;
	protected long minbackupdepth_t;
	
    public Play3Analysis(HIR hir, ActionMatcher actionMatcher, LinkedHashSet<CFG> winningSet, IntraResult startNode, int maxDepth) {
        this.actionMatcher=actionMatcher;
        this.matchedPair = actionMatcher.matchedPair;
        this.winningSet = winningSet;
        this.startNode=startNode;
        this.maxDepth=maxDepth;
        this.hir=hir;
        winningCommands=new HashSet<String>();
        winninglist=new LinkedList<IntraResult>();
        flowSets = new Stack<IFlowSet>();
        // The stack must hold an entry before analyze runs, since text-only filtering pops and
        // peeks it.
        flowSets.push(new CommonFlowSet(hir, AFlowSet.INIT_AS_START));
        try {
            // A timeout unwinds through analyze, whose finally block still prints the stats, and
            // is caught here.
            this.analyze(hir);
        } catch (TimeOutException ex) {
            System.out.println(ex);
            System.out.println("Nodes: "+this.nodesVisited+", cycles removed="+this.cycleCount+", cachedBad="+this.cachedBadCount);
        }
    }

    protected void analyze(HIR hir) throws TimeOutException {
		if(Main.dfa_debug) System.out.println("Analysis begun...");
        if(this.startNode!=null && this.matchedPair!=null) {
            LinkedList y=new LinkedList();
            int i=0;
            BatchRecPlayer bp=new BatchRecPlayer(hir);
            // The start action is applied before the search and the start node seeds the path, so
            // the first candidate list is matchedPair's entry for the start node.
            bp.applyAction(startNode.action,true);
            y.add(this.startNode);
            if (Main.dfa_filter_text_only) {
                // Replaces the initial flow with the flow after the start action, leaving exactly
                // one entry on the stack.
                flowSets.push(new TextDetector(this.hir, startNode.action,
                    flowSets.pop()).afterFlow);
            }
            this.minbackupdepth=0;this.minbackupdepth_t=System.currentTimeMillis();
            nodesVisited=0;
            try {
                playGame(y,bp);
            } finally {
				if(Main.dfa_debug_search_stats) System.out.println();
				if (Main.stats) {
					System.out.println("[Stats] winning commands: "+winningCommands.size());
					System.out.println("[Stats] nodes: "+nodesVisited);
					System.out.println("[Stats] expanded: "+nodesExpanded);
					// Percent of visited nodes that were expanded; for example, 40 expanded out of
					// 200 visited prints 20%.
					System.out.println("[Stats] noderatio: "+(nodesVisited==0?0:(nodesExpanded*100)/nodesVisited)+"%");
					System.out.println("[Stats] maxbranch: "+nodesExpandedMax);
					System.out.println("[Stats] avgbranch: "+(nodesExpanded==0?0:nodesExpandedTotal/nodesExpanded));
					System.out.println("[Stats] cyclesremoved: "+cycleCount);
					System.out.println("[Stats] cachedBadAdded: "+cachedBad.size());
					System.out.println("[Stats] cachedBadHits: "+cachedBadCount);
					System.out.println("[Stats] tooDeepCuts: "+maxLengthCount);
					System.out.println("[Stats] filteredMoves: "+badMoveFilters);
					System.out.println("[Stats] deadends: "+deadendCount);
				}
			}
			if(Main.verbose) {
				for(int j=0;j<winninglist.size();j++)
					System.out.println(winninglist.get(j).action+"; ");
			}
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

    public String cmdIList(Iterator<IntraResult> i) {
        StringBuffer buf=new StringBuffer("");

        while (i.hasNext()) {
            buf.append(i.next().action.toString());
            if (i.hasNext()) buf.append(", ");
        }
        return buf.toString().trim();
    }

    /**
     * Joins at most length items; for example, length 2 over a, b, c gives "a, b".
     */
    public String cmdList(Iterator<String> i,int length) {
        StringBuffer buf=new StringBuffer("");
        while (i.hasNext() && length>0) {
            buf.append(i.next());
			length--;
            if (i.hasNext() && length>0) buf.append(", ");
        }
        return buf.toString().trim();
    }

	/* Returns:
		+1 winning
		0 unknown
		-1 lose
	*/
	protected int playGame(LinkedList<IntraResult> y, BatchRecPlayer bp) throws TimeOutException {
		
		// Checks run in a fixed order: error, win, loss, cycle, cached bad state, depth and then
		// timeout. Only a node that passes all of them is expanded.
		this.nodesVisited++;
        int bestResult;
		
		if (bp.error) {
			if (Main.dfa_debug || Main.dfa_debug_solve) System.out.println("@Error result:: "+cmdList(bp.issued.iterator()));
			return -1;
		}
		if (bp.won) {
			if (Main.dfa_debug || Main.dfa_debug_solve) System.out.println("@Positive result:: "+cmdList(bp.issued.iterator()));
			winningCommands.add(cmdList(bp.issued.iterator()));
			winninglist.addAll(y);
			return 1;
		}
		if (bp.lost) {
			if (Main.dfa_debug || Main.dfa_debug_solve) System.out.println("@Lose result:: "+cmdList(bp.issued.iterator()));
			return -1;
		}
		if (bp.cycle>=0) {
			if (Main.dfa_debug || Main.dfa_debug_solve) System.out.println("@Cycle result:: "+cmdList(bp.issued.iterator()));
			this.cycleCount++;
			// Index of the issued command the cycle reaches back to. For example, 5 issued
			// commands with cycle 1 gives 3, which stops ancestors holding more than 3 commands
			// from caching their state.
			int myfrom=bp.issued.size()-bp.cycle-1;
			this.cyccheck=Math.min(cyccheck,myfrom);
			return -1;
		}

		Object bpstate=bp.getState();
		// Skipped when dfa_solve_play2_nc is set; that flag also disables adding entries below.
		if(!Main.dfa_solve_play2_nc && this.cachedBad.containsKey(bpstate)) {
			if (Main.dfa_debug || Main.dfa_debug_solve) System.out.println("@Bad cache result for commands:: "+cmdList(bp.issued.iterator())+"\n@  last came from:: "+this.cachedBad.get(bpstate));
			Object p=this.cachedBad.get(bpstate);
			this.cachedBad.remove(bpstate); // put it at the end
			this.cachedBad.put(bpstate,p);
			this.cachedBadCount++;
			return -1;
		}
		// Returns 0 rather than -1, so a cut branch counts as unknown: the parent then clears
		// all_l and does not cache itself as bad. For example, with maxDepth 3 the cut happens
		// once the path holds the start node plus three actions.
		if (y.size()>=this.maxDepth+1) {
			if (Main.dfa_debug || Main.dfa_debug_solve) System.out.println("Max length:: "+cmdList(bp.issued.iterator()));
            this.maxLengthCount++;
			return 0;
	    }
        if (Main.timeOut>0 && (System.currentTimeMillis()-Main.timeStart>Main.timeOut)) {
            throw new TimeOutException(System.currentTimeMillis()-Main.timeStart);
	    }
		IntraResult lastNode = y.getLast();
    	if (lastNode==null)
			throw new TimeOutException("StackExhaustedException");      	

		bestResult=-1;
		LinkedList<IntraResult> myMatchedCmds = this.matchedPair.get(lastNode);
			
		String curloc = bp.youRoom();
		if (Main.dfa_debug || Main.dfa_debug_solve) {
			System.out.print("Command list before filtering:");
			for (IntraResult cmd : myMatchedCmds) {
				System.out.print(cmd.action.start.toString() + " ");
			}
			System.out.println();
		}
		// With dfa_all_match the branching stats count the raw candidate list; otherwise they are
		// counted after filtering, below.
		if(Main.dfa_all_match) {
			this.nodesExpanded++;
			if(myMatchedCmds.size()>this.nodesExpandedMax)
				this.nodesExpandedMax=myMatchedCmds.size();
			this.nodesExpandedTotal += myMatchedCmds.size();
		}
		if (Main.dfa_solve_winningset) {
			myMatchedCmds = winningSetFilter(myMatchedCmds);
		}
		if (Main.dfa_solve_accurate_match) {
			System.err.println("Accurate match not available.");
		}
		// Location filtering only applies when the player's room is known; otherwise a copy keeps
		// the filters below off the list stored in matchedPair.
		if (curloc!=null)
			myMatchedCmds = filterBadMoves(curloc, myMatchedCmds);
		else
			myMatchedCmds = new LinkedList<IntraResult>(myMatchedCmds);
		// Each surviving candidate maps to its analysis; the loop reads it, so randomizing must
		// only reorder and never drop entries.
		HashMap<IntraResult, AForwardAnalysis> tnext=null;
		if (Main.dfa_filter_text_only) {
			tnext=textOnlyFilter(myMatchedCmds);
		}
		if (Main.dfa_solve_play_rand) {
			myMatchedCmds = randomizeList(myMatchedCmds);
		}
		if (Main.dfa_debug || Main.dfa_debug_solve) {
			System.out.print("Command list after filtering:");
			for (IntraResult cmd : myMatchedCmds) {
				System.out.print(cmd.action.start.toString() + " ");
			}
			System.out.println();
		}
		// all_l stays true only if every child returned -1. all_dead_end stays true only if, in
		// addition, no child's own action caused a loss or a cycle. With no candidates, both stay
		// true.
		boolean all_l=true,all_dead_end=true;
		// Starts at this node's command count. A failed child whose cycle reached further back
		// lowers it below that count, which blocks caching.
		int chMinIssued=bp.issued.size();
		if(Main.dfa_debug || Main.dfa_debug_solve) {
			String last_cmds=cmdList(bp.issued.iterator()), header;
			header = "@Result for command: " + last_cmds + "(" + myMatchedCmds.size() + "): ";
			System.out.println("@Considering: " + last_cmds + "(" + myMatchedCmds.size() + "): ");
			System.out.println("@ConsideringI: " + cmdIList(y.iterator()));
		}
		if(!Main.dfa_all_match) {
			this.nodesExpanded++;
			if(myMatchedCmds.size()>this.nodesExpandedMax)
				this.nodesExpandedMax=myMatchedCmds.size();
			this.nodesExpandedTotal += myMatchedCmds.size();
		}
		for (IntraResult it : myMatchedCmds) {
			int chResult;
			String cmd = it.action.triggerName;
			// An empty or blank trigger aborts the whole search through the timeout path.
			if (cmd.equals("") || cmd.equals(" ")) throw new TimeOutException("Empty action encountered");
			if(Main.dfa_debug_search) {
				System.out.print(" "+cmd);System.out.flush();
			}
			// The path, the player and the flow stack are changed here and restored after the
			// recursive call, so every sibling starts from the same state.
			y.addLast(it);
			bp.applyAction(it.action);
			if ((bp.lost)||(bp.cycle>=0)) all_dead_end=false;
			// Default for the child is the index of the command just issued; the child lowers it
			// only when a cycle in its subtree reaches further back.
			this.cyccheck=bp.issued.size()-1;
			if (Main.dfa_filter_text_only) flowSets.push(tnext.get(it).afterFlow);

			if (Main.dfa_debug || Main.timing) {
                long currentTime = System.currentTimeMillis();
				if (this.lastTime!=0) {
					System.out.println("} took "+(currentTime - this.lastTime)+"ms");
				} else {
					System.out.println("");
				}
                this.lastTime = currentTime;
                System.out.print("textOnlyFilter: Considering "+it.action+" {");
			}
			chResult=playGame(y,bp); // chResult is the child result
			if (Main.dfa_filter_text_only) flowSets.pop();
			// A win or unknown child makes this node non-losing; bestResult takes that child's
			// value, and with dfa_solve_stop a win ends the loop at once.
			if(chResult>=0) {
				all_l=false;
				all_dead_end=false;
				bestResult=chResult; // Pass up
				if (Main.dfa_solve_stop && bestResult > 0) break;
			} else {
				chMinIssued=Math.min(this.cyccheck,chMinIssued);
			}
			if(Main.dfa_debug_search) {
				StringBuffer sbb=new StringBuffer(3*(cmd.length()+1));
				// Backspaces, spaces and backspaces again erase the printed command from the
				// console line.
				for(int i=0;i<=cmd.length();i++) sbb.append("\b");
				for(int i=0;i<=cmd.length();i++) sbb.append(" ");
				for(int i=0;i<=cmd.length();i++) sbb.append("\b");
				System.out.print(sbb);System.out.flush();
			}
			bp.unapplyLastAction();
			y.removeLast();
		}
		// A state is cached as losing only when every child failed and no child's cycle reached
		// back below this node's command count.
		if (!Main.dfa_solve_play2_nc && all_l && chMinIssued>=bp.issued.size()) {
			String lc=cmdList(bp.issued.iterator());
			Object p=bp.getState();
			if (Main.dfa_debug || Main.dfa_debug_solve) System.out.println("@Bad cache result adding:: "+lc);
			this.cachedBad.put(p,lc);
		}
		if (all_dead_end) {
			this.deadendCount++;
			if (Main.dfa_debug || Main.dfa_debug_solve || Main.dfa_debug_deadend) {
				System.out.println("[DeadEnd]: "+cmdList(bp.issued.iterator()));
			}
		}
		// The parent reads this after the call, so it must cover every child, not just the last.
		this.cyccheck=chMinIssued;
		int bpc=bp.issued.size();
		// Replaced when unset, when a shallower node finishes, or when the last update is over
		// 60000 ms old. For example, a minimum of 3 set 61 s ago is reset to 7 by a node finishing
		// at 7 commands.
		if(this.minbackupdepth==0 || bpc<this.minbackupdepth || System.currentTimeMillis()-this.minbackupdepth_t>60000) {
			this.minbackupdepth=bpc; this.minbackupdepth_t=System.currentTimeMillis();
		}
		if(Main.dfa_debug_search_stats) {
			System.out.print("\r[DynamicStats] Nodes: "+this.nodesVisited+" Depth: "+bpc+" MinBDepth: "+((this.minbackupdepth>0)?(Integer.toString(this.minbackupdepth)):"?")+" DeadEnds: "+this.deadendCount+" BadCache: "+this.cachedBad.size()+" BadHits: "+this.cachedBadCount);
			System.out.flush();
		}		
		return bestResult;
	}

	/**
	 * Keeps only candidates whose action is in winningSet, removing the rest from the given list
	 * itself and returning that same list.
	 */
	private LinkedList<IntraResult> winningSetFilter(LinkedList<IntraResult> myMatchedCmds) {
		LinkedList<IntraResult> toRemove = new LinkedList<IntraResult>();
		for (int i=0; i<myMatchedCmds.size(); i++) {
			IntraResult node = myMatchedCmds.get(i);
			if (!winningSet.contains(node.action)) {
				toRemove.add(node);
			}
		}
		myMatchedCmds.removeAll(toRemove);
		return myMatchedCmds;
	}

	
	/**
	 * Builds a new list, so the input is left as it was, and counts each rejected move.
	 */
	private LinkedList<IntraResult> filterBadMoves(String curloc, LinkedList<IntraResult> myMatchedCmds) {
		LinkedList<IntraResult> ret=new LinkedList<IntraResult>();
		for(Iterator<IntraResult> it=myMatchedCmds.iterator();it.hasNext();) {
			IntraResult itIt=it.next();
			if(!isBad(curloc,itIt)) ret.add(itIt);
			else badMoveFilters++;
		}
		return ret;
	}

	private boolean isBad(String curloc, IntraResult item) {
		// Uses the precondition's location for "you". None, or an UnknownLoc, never rejects a
		// move. An inverted location rejects it when it names the current room. A plain location
		// rejects it when it names any other room; for example, a move requiring kitchen is
		// rejected while the player is in hall.
		LocValue lc=item.preCond.getLoc().get("you");
		if (lc==null) {
			return false;
		} else if (lc.invert) {
			if (lc instanceof UnknownLoc) {
				return false;
			} else {
				if(lc.location.equals(curloc)) return true;
				else return false;
			}
		} else {
			if (lc instanceof UnknownLoc) {
				return false;
			} else {
				if(lc.location.equals(curloc)) return false;
				else return true;
			}
		}
	}

    private HashMap<IntraResult, AForwardAnalysis> textOnlyFilter(LinkedList<IntraResult> myMatchedCmds) {
        HashMap<IntraResult, AForwardAnalysis> tmap =
            new HashMap<IntraResult, AForwardAnalysis>();
        if (Main.dfa_debug || Main.dfa_debug_text_only) System.out.println("");
        for (Iterator<IntraResult> iter = myMatchedCmds.iterator(); iter.hasNext(); ) {
            IntraResult item = iter.next();
            if (Main.dfa_debug) System.out.println("Beforeflow: "+flowSets.peek());
            long st=System.currentTimeMillis();
            // Each candidate is analyzed starting from the flow at the current node, which is the
            // top of flowSets.
            AForwardAnalysis afa = new TextDetector(this.hir, item.action, flowSets.peek());
            long tt=System.currentTimeMillis()-st;
			if(Main.dfa_debug || Main.timing) System.out.println("Analyzing "+item.action+" took "+tt+"ms.");
            if (afa.afterFlow == null) { // null flow, skip this action
                iter.remove();
                if (Main.dfa_debug) System.out.println("Afterflow: null");
                if (Main.dfa_debug || Main.dfa_debug_text_only) System.out.println("textOnlyFilter: Removing "+item.action);
                continue;
            } else {
				if (Main.dfa_debug) {
					System.out.println("Afterflow: "+afa.afterFlow.toString(1));
				}
			}
            // A candidate whose after-flow equals the current flow is dropped as well, so only
            // actions that change the flow stay and get a map entry.
            if (flowSets.peek().equals(afa.afterFlow)) {
				if(Main.dfa_debug || Main.dfa_debug_text_only) System.out.println("textOnlyFilter: Removing "+item.action);
				iter.remove();
            } else {
                tmap.put(item, afa);
            }
        }
        return tmap;
    }
	
	/**
	 * A static generator seeded from Main.dfa_solve_play_rand_value and shared by all instances;
	 * the same seed and the same call order repeat the same shuffles.
	 */
	private static Random random = new Random(Main.dfa_solve_play_rand_value);
	private static LinkedList<IntraResult> randomizeList(LinkedList<IntraResult> list) {
		LinkedList<IntraResult> y = new LinkedList<IntraResult>();
		int n = list.size();
		if (n < 1) {
			return list;
		}
		// Draws without replacement: each pass moves a random one of the m remaining items to y.
		// For example, with 3 items the indices come from 0..2 and then 0..1, and the last item
		// left goes at the end. The input list keeps only that item.
		for (int m=n;m>1;m--) {
			int z = random.nextInt(m);     
			y.addLast(list.get(z));
			list.remove(z);
		}
		y.addLast(list.getFirst());
		// After a full draw the input still holds its one remaining item and y holds all n items.
		if (!(list.size()==1 && y.size()==n)) {
			new Err("randomizing list failed: "+(list.size()-1)+" left, "+y.size()+" in y.size() when we expect "+n);
		}
		return y;
	}
}
