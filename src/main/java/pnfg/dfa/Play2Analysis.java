/*
 * Searches for a winning play of a game by depth-first search over matched actions, starting from
 * a given start action and replaying each candidate command on an nfg.BatchRecPlayer. analyze sets
 * up the player and the initial flow set, then hands control to the recursive playGame, which
 * applies a command, recurses, and undoes it. Along the current path it keeps each game state's
 * filled-place set to detect cycles, and it caches states whose every continuation proved bad.
 * Optional filters cut each node's candidate moves: winning set, attention requirements, location
 * preconditions, text-flow change, and random order. Winning command strings and their action
 * paths are collected in public fields; statistics are printed as the search ends.
 */
package pnfg.dfa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.Stack;

import nfg.Place;

import pnfg.HIR;
import pnfg.Main;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.dfa.app.TextDetector;
import pnfg.dfa.app.adg.ActionMatcher;
import pnfg.dfa.app.adg.IntraResult;
import pnfg.dfa.app.adg.TimeOutException;
import pnfg.ir.CFG;
import pnfg.util.Err;

public class Play2Analysis {
  private HIR hir;
  /**
   * Stack of flow states whose top is the state after the last applied action; playGame pushes a
   * child's afterFlow before recursing and pops it afterwards, so depth stays balanced.
   */
  private Stack<IFlowSet> flowSets;
  
  //simulation scheme
  private ActionMatcher actionMatcher;
  /**
   * Candidates whose action is not in this set are dropped when Main.dfa_solve_winningset is on.
   */
  private LinkedHashSet<CFG> winningSet;
  /**
   * For each result, the list of results that may follow it; this is the successor relation the
   * search walks.
   */
  HashMap<IntraResult, LinkedList<IntraResult>> matchedPair; 
    
  //search information
  IntraResult startNode;
  /**
   * Path length limit, counted in actions after the start node.
   */
  int maxDepth;
  int nodesVisited;
  int	nodesExpanded, nodesExpandedMax, nodesExpandedTotal;
  int	cycleCount;
  int	cachedBadCount;
  int maxLengthCount;
  int	badMoveFilters;
  int deadendCount;
  long lastTime = 0;

  //data 
  public HashSet<String> winningCommands;
  /**
   * On each win the whole current path is appended, so paths of several wins run together in one
   * list.
   */
  public LinkedList<IntraResult> winninglist;
  /**
   * Maps a filled-place set to the comma-joined commands of the play that first proved every move
   * from that state bad.
   */
  public HashMap<HashSet<Place>,String> cachedBad = new HashMap<HashSet<Place>,String>();

  /**
   * The search runs inside the constructor, so the result fields are filled once it returns; a
   * timeout is caught here and reported with the node counters.
   */
  public Play2Analysis(HIR hir, ActionMatcher actionMatcher, LinkedHashSet<CFG> winningSet, IntraResult startNode, 
	int maxDepth) {
    this.hir = hir;
    this.actionMatcher = actionMatcher;
    matchedPair =actionMatcher.matchedPair; 
    this.winningSet = winningSet;
    this.startNode=startNode;
    this.maxDepth=maxDepth;
    flowSets = new Stack<IFlowSet>();
    // The initial flow set is replaced in analyze by the flow after the start action.
    flowSets.push(new CommonFlowSet(hir, AFlowSet.INIT_AS_START));
    winningCommands=new HashSet<String>();
    winninglist=new LinkedList<IntraResult>();		
    try {
      analyze();
    }  catch (TimeOutException e) {
      System.out.println(e);
      System.out.println("Nodes: "+nodesVisited + ", cycles removed="+cycleCount+", cachedBad="+cachedBadCount);	
    } 
  }

  protected void analyze() throws TimeOutException {
    if(Main.dfa_debug)
      System.out.println("Analysis begun...");

    // Without a start node or a successor relation there is nothing to search, so the fields stay
    // empty.
    if (startNode == null || matchedPair == null) {
      System.err.println("ERROR: Cannot analyze");
      if (startNode == null)
        System.err.println("No start node specified");
	    return;
    }

    LinkedList <IntraResult> list = new LinkedList<IntraResult>();
    int solutionCount=0;
    
    // The player must initialize from Main.dfa_solve_p before any command is applied; a failure is
    // reported as a TimeOutException, which the constructor catches.
    nfg.BatchRecPlayer maze=new nfg.BatchRecPlayer();
    //initialize world
    if(!maze.main(Main.dfa_solve_p)) 
      throw new TimeOutException("Cannot initialize nfg.BatchPlayerException");		
    
    // Path of filled-place sets for cycle detection, seeded with one empty set so the list is
    // never empty.
    LinkedList<HashSet<Place>> filledSets = new LinkedList<HashSet<Place>>();
    HashSet<Place> empty = new HashSet<Place>();
    filledSets.add(empty);
		

    list.add(startNode);
    // Pops the initial flow set and pushes the flow after the start action in its place, so the
    // stack still holds one entry.
    flowSets.push(new TextDetector(hir, startNode.action, flowSets.pop()).afterFlow);

    nodesVisited=0;			
    try { 
      playGame(list,filledSets,maze);	
    } finally {
      // This runs in finally, so the statistics appear even when a timeout ends the search.
      if(Main.stats) {
				System.out.println("[Stats] winning commands: "+winningCommands.size()); 
				System.out.println("[Stats] nodes: "+nodesVisited);
				System.out.println("[Stats] expanded: "+nodesExpanded);
				System.out.println("[Stats] noderatio: "+((nodesVisited==0)?0:(nodesExpanded*100/nodesVisited))+"%");
				System.out.println("[Stats] maxbranch: "+nodesExpandedMax);
				System.out.println("[Stats] avgbranch: "+((nodesExpanded==0)?0:nodesExpandedTotal/nodesExpanded));
				System.out.println("[Stats] cyclesremoved: "+cycleCount);	
				System.out.println("[Stats] cachedBadAdded: "+cachedBad.size());	
				System.out.println("[Stats] cachedBadHits: "+cachedBadCount); 
				System.out.println("[Stats] tooDeepCuts: "+maxLengthCount); 
				System.out.println("[Stats] filteredMoves: "+badMoveFilters); 
				System.out.println("[Stats] deadends: "+deadendCount);
      }
    }

		//Print the actions of the winning plays
		if (Main.verbose) {
    	// Each entry's action is printed on its own line.
    	for(int i=0; i<winninglist.size(); i++){
			System.out.println(winninglist.get(i).action+"; "); 
    	}
		}

    //Print winning solutions 
    if(winningCommands.size()>0)if(Main.dfa_debug) {
  	  System.out.println("------------- Winning Solutions: "+winningCommands.size()); 
    	for(String s:winningCommands) {
 				System.out.println(solutionCount+" WIN: "+s);
 				solutionCount++;
    	}
    }
  }

  /**
   * Joins the strings with ", " and no trailing separator, for example "a", "b" gives "a, b"; an
   * empty iterator gives "".
   */
  public String cmdList(Iterator<String> i) {
    StringBuffer b = new StringBuffer("");
    while(i.hasNext()){
      b.append(i.next());
      if(i.hasNext())
        b.append(", ");
    }
        
    return b.toString().trim();
  }

	/**
	 * Same joining as cmdList, applied to the actions of the results.
	 */
	public String cmdIList(Iterator<IntraResult> i) {
    StringBuffer b = new StringBuffer("");
    while(i.hasNext()){
      b.append(i.next().action.toString());
      if(i.hasNext())
        b.append(", ");
    }
        
    return b.toString().trim();
  }

  /**
   * Joins at most count strings; with count 2 and "a", "b", "c" the result is "a, b". A count of
   * zero or less gives "".
   */
  public String cmdList(Iterator<String> i, int count) {
    StringBuffer b = new StringBuffer("");
    while(i.hasNext() && count>0){
      b.append(i.next());
      count--;
      if(i.hasNext() && count>0)
        b.append(", ");
    }
        
    return b.toString().trim();
  }
	
  /**
   * Earliest position in the issued command history that a bad subtree's cycle reached back to; a
   * child leaves it for its parent to read.
   */
  protected int cyccheck;
  /**
   * Depth-first search over the matched actions, bounded by maxDepth.
   * Returns 1 for a win, 0 when the depth limit was reached and -1 for a bad play.
   * @throws TimeOutException 
   */
  protected int playGame(LinkedList<IntraResult> list,  LinkedList<HashSet<Place>> filledSets, nfg.BatchRecPlayer rp) throws TimeOutException {
    int score;
    // Every call counts, including those that stop at once on a terminal, cycle, cached or depth
    // condition.
    nodesVisited++;

		// Game status check
    if (rp.error) {
      if(Main.dfa_debug||Main.dfa_debug_solve) 
				System.out.println("@Error result:: "+cmdList(rp.issued.iterator()) );
      return -1;
    } else if (rp.won) {
      if(Main.dfa_debug||Main.dfa_debug_solve)
				System.out.println("@Positive result:: "+cmdList(rp.issued.iterator()) );
      // A win stores the commands issued so far and the action path, then ends this branch with
      // score 1.
      winningCommands.add(cmdList(rp.issued.iterator()));
			winninglist.addAll(list);
      return 1;
    } else if (rp.lost) {
      if(Main.dfa_debug||Main.dfa_debug_solve)
				System.out.println("@Lose result:: "+cmdList(rp.issued.iterator()) );
      return -1;
    }
    
    //cycle check
    int ct=0;
    // filledSets runs from the most recent state back to the oldest, so ct counts how many steps
    // back the repeated state lies.
    for (HashSet<Place> current : filledSets ) {
      if (rp.sameAsFilled(current)) {
      	if(Main.dfa_debug||Main.dfa_debug_solve) {
      	  System.out.println("@Cycle result:: "+cmdList(rp.issued.iterator()) );
      	  System.out.println("@   "+ct+" matches:: "+cmdList(rp.issued.iterator(),rp.issued.size()-ct-1)); 
      	}
      	cycleCount++;
      	// Records where the repeated loop starts in the history; with 5 issued commands and a
      	// match at ct = 1, the value is 5 - 1 - 1 = 3.
      	cyccheck=Math.min(cyccheck, rp.issued.size()-ct-1);
      	return -1; // cycle
      }
      ct++;
    }

		// original bad command caching
    HashSet<Place> f = rp.getFilled();
    // A state already known to have only bad continuations is cut here unless caching is turned
    // off by Main.dfa_solve_play2_nc.
    if (!Main.dfa_solve_play2_nc && cachedBad.containsKey(f)) {
      if(Main.dfa_debug||Main.dfa_debug_solve) {
      	System.out.println("@Bad cache result for commands:: "+cmdList(rp.issued.iterator()) );
      	System.out.println("@  last came from:: "+cachedBad.get(f) );
      }
      cachedBadCount++;
      return -1; // cached bad result
    }

    // max walktrough length
    if (list.size() >= maxDepth+1) {
      if(Main.dfa_debug||Main.dfa_debug_solve) 
			  System.out.println("Max length:: "+cmdList(rp.issued.iterator()) );
      maxLengthCount++;
      // list also holds the start node, so with maxDepth 3 the search stops once 4 results are on
      // the path; 0 marks a branch that was not decided.
      return 0;
    }
		
    // Time out
    if (Main.timeOut>0 && (System.currentTimeMillis()-Main.timeStart)>Main.timeOut)  
    	throw new TimeOutException(System.currentTimeMillis()-Main.timeStart); 
    
    // playing round again
    // actions
    filledSets.addFirst(f);
    // filledSets gains f only after every early return above, so the removeFirst at the end of
    // this method always matches it.
    IntraResult last= list.getLast();
    if (last == null) {
      throw new TimeOutException("StackExhaustedException"); 
    }

    String lastCmd = "";
    // Successors come from the matched pairs of the last action on the path.
    LinkedList<IntraResult> next = matchedPair.get(last);
    String room = rp.youRoom();
    
    if (Main.dfa_debug || Main.dfa_debug_solve) {
    	System.out.print("Command list before filtering:");
      for(IntraResult x:next) 
      	System.out.print(x.action.start.toString()+" ");
      System.out.println();
    }

		//stats
		if(Main.dfa_all_match) {
      // With Main.dfa_all_match the branching statistics count candidates before filtering,
      // otherwise after.
      nodesExpanded++; 
      if(next.size()>nodesExpandedMax)nodesExpandedMax=next.size();
      nodesExpandedTotal=nodesExpandedTotal+next.size();
    }
	    
    //filtering
    if(Main.dfa_solve_winningset)
      next=winningSetFilter(next);
    // attentiveFilter builds its list from matchedPair for last, not from the list passed on by
    // the filter above.
    if (Main.dfa_solve_accurate_match)
    	next = attentiveFilter(last, room, f,rp);
    if(room != null)
      next=filterBadMoves(room, next);
    else
      next=new LinkedList<IntraResult>(next); // the filters below must not change matchedPair
    // Maps each kept candidate to its text analysis, so the flow after that action can be pushed
    // before recursing.
    HashMap<IntraResult,AForwardAnalysis> tnext=null;
    if (Main.dfa_filter_text_only)
    	tnext = textOnlyFilter(next);
    if (Main.dfa_solve_play_rand)
			next = randomizeList(next);

    if (Main.dfa_debug || Main.dfa_debug_solve) {
    	System.out.print("Command list after filtering:");
      for(IntraResult x:next) 
      	System.out.print(x.action.start.toString()+" ");
      System.out.println();
    }

    // for each deeper play
		boolean cacheable=true;
    int lastScore=-1;
    String dline = null;
    if(Main.dfa_debug || Main.dfa_debug_solve) {
    	dline="@Result for command: "+cmdList(rp.issued.iterator())+"("+next.size()+"): ";
    	System.out.println("@Considering: "+cmdList(rp.issued.iterator())+"("+next.size()+"): ");
    	System.out.println("@ConsideringI: "+cmdIList(list.iterator()));
		}
    // sweep starts at the current history length, meaning that no bad child has yet reached back
    // before this node.
    int sweep=rp.issued.size();
    // Stays true only if no tried move led straight to a loss or to a subtree scoring 0 or more.
    boolean deadend=true;
    if (!Main.dfa_all_match) {
      nodesExpanded++; 
      if(next.size()>nodesExpandedMax)nodesExpandedMax=next.size();
      nodesExpandedTotal=nodesExpandedTotal+next.size();
    }
    for (IntraResult in: next) {
      String cmd = in.action.triggerName;
      // A command equal to the last one that produced an error or a loss is skipped when
      // Main.dfa_solve_play_notbad is set; lastCmd is cleared after any move that is neither.
      if (Main.dfa_solve_play_notbad && cmd.equals(lastCmd)) {
        if(Main.dfa_debug||Main.dfa_debug_solve) {
        	dline=dline+cmd+"(*) ";
      	}
      } else if (cmd.equals("") || cmd.equals(" ") ) {
      	// An empty or blank trigger name stops the whole search.
      	throw new TimeOutException("Empty action encountered");
      } else {
        list.addLast(in);
			  rp.applyAction(cmd, Main.dfa_solve_play_emptiable);
			  if(rp.error) { 
			  	lastCmd=cmd;  
			  } else if (rp.lost) {
			  	lastCmd=cmd;
			  	deadend = false;
			  } else {
			  	lastCmd="";
			  } 

			  // Leaves the position of the command just applied, which equals this node's history
			  // length; a child that ends on error, loss or cache leaves it unchanged, so such a
			  // child never lowers sweep.
			  cyccheck=rp.issued.size()-1; // rough reset of the earliest cycle below here.
			
			  // play the next round
			  if (Main.dfa_filter_text_only)
          flowSets.push(tnext.get(in).afterFlow);
        if((Main.dfa_debug)||(Main.dfa_debug_text_only)||(Main.timing)) {
        	long currentTime = System.currentTimeMillis();
        	if(lastTime != 0) {
          	System.out.println("} took "+(currentTime - lastTime)+"ms");		
          } else {
          	System.out.println();
          }
          lastTime = currentTime;
          System.out.print("textOnlyFilter: Considering "+in.action+" {");
        }
        // The child sees the updated list, player state and filledSets, and returns 1, 0 or -1.
        score = playGame(list, filledSets, rp);
        if (Main.dfa_filter_text_only)
        	flowSets.pop();
        if(Main.dfa_debug||Main.dfa_debug_solve)
          dline=dline+cmd+"{"+score+"} ";
	
        // evaluate the playout
        if (score < 0) { // move was bad
          // If the child's cycle went back past this node, sweep drops below the history length
          // and this node's result will not be cached. Example: with 4 commands here, a child
          // cycle that matches the grandparent state gives 5 - 1 - 1 = 3.
          sweep=Math.min(cyccheck, sweep);			
        } else {				// move was not BAD! Check depths
          // The method returns the score of the last child that was not bad, so a win followed by
          // a depth cut returns 0.
          lastScore=score; 
          cacheable=false; 
          deadend = false;

          // sweep to here or here-1
          sweep=rp.issued.size()-1; 
          
          // evaluate length 
          if(Main.dfa_solve_stop && score>0) { 
          	break; // quit evaluating
          }
        }
        // Undoing the command and removing the result restores the player and path for the next
        // candidate.
        rp.unapplyLastAction();
        list.removeLast();
      }
    }

    // caching bad commands
    if(!Main.dfa_solve_play2_nc && cacheable) {
      // Caching happens only when every tried child was bad and none of their cycles reached
      // earlier than this node; otherwise the badness depends on the path and only sweep is passed
      // up.
      String identifier=cmdList(rp.issued.iterator());
      if( sweep >= rp.issued.size()) {
      	dline=dline+"[Cached]";
      	// original cacheable play
      	rp.makeFilled(); // fill rp.filledPlaces and save result
      	HashSet<Place> filledAfter = rp.getFilled();
      	if(Main.dfa_debug || Main.dfa_debug_solve) {
        	System.out.println("@Bad cache result adding:: "+identifier); 
         	System.out.println("@(matched play)         :: "+cmdIList(list.iterator()));
        	if (cachedBad.containsKey(filledAfter)) 	
          if(Main.dfa_debug || Main.dfa_debug_solve)
            System.out.println("@               (replacing):: "+cachedBad.get(filledAfter));
      	}
      	// A later entry for the same filled set replaces the earlier one.
      	cachedBad.put(filledAfter,identifier);
      } else {
			  if(Main.dfa_debug || Main.dfa_debug_solve) { 
			    System.out.println("@Propagating ("+sweep+","+lastScore+"):: "+identifier);
				  dline=dline+"[Prop="+sweep+"]"; 
				}
      }
    } else {
      dline=dline+"[ok]";	
    }

	  if(deadend) {
	    deadendCount++;
	    if(Main.dfa_debug || Main.dfa_debug_solve || Main.dfa_debug_deadend)
  	    System.out.println("@DeadEnd: "+cmdList(rp.issued.iterator()) );
	  }
	  if(Main.dfa_debug||Main.dfa_debug_solve) 
      System.out.println(dline);
	  
    // Removes the state added before the candidates were tried.
    filledSets.removeFirst();
    // The parent reads cyccheck after this call: it must cover every bad child, not just the last.
    cyccheck=sweep;

    // Stays -1 when every child was bad or no candidate remained after filtering.
    return lastScore;
  }

  /**
   * Keeps only candidates whose action is in winningSet, removing the others from the given list
   * itself and returning that same list.
   */
  private LinkedList<IntraResult> winningSetFilter(LinkedList<IntraResult> next){
    LinkedList<IntraResult> remove = new LinkedList<IntraResult>();
    for(int i = 0; i < next.size(); i++){
      IntraResult in = next.get(i);
      if(!winningSet.contains(in.action))remove.add(in);
    }
    next.removeAll(remove);
    return next;
  }

  /**
   * Builds a new list without the candidates isBad rejects for this room, counting each rejection.
   */
  private LinkedList<IntraResult> filterBadMoves(String room, LinkedList<IntraResult> next) {
  	LinkedList<IntraResult> goodMoves = new LinkedList<IntraResult>(); // filtered moves
		for (IntraResult r: next) {
	    if (!isBad(room,r))
	    	goodMoves.add(r);
	    else badMoveFilters++;
		}
		return goodMoves;
	}

  /**
   * Keeps a candidate if it has no attention requirements, or if at least one of its required
   * place sets passes isCandidate against the current filled places.
   */
  private LinkedList<IntraResult> attentiveFilter(IntraResult pre, String room, HashSet<Place> filledPlaces, nfg.BatchRecPlayer rp) {
    LinkedList<IntraResult> nextActions = matchedPair.get(pre);
    int originalSize = nextActions.size();
    
  	LinkedList<IntraResult> goodMoves = new LinkedList<IntraResult>(); // filtered moves
    for (int i=0;i<nextActions.size();i++) {
      boolean flag=false;
      IntraResult r = nextActions.get(i);
      LinkedList<HashSet<Place>> nfgr = actionMatcher.getNFGFormAttentionReq(r);
      if(!nfgr.isEmpty()) {
        for(int j=0;j<nfgr.size();j++){
          HashSet<Place> places = nfgr.get(j);
          if(isCandidate(places,filledPlaces,rp)) {
            flag=true;
            goodMoves.add(r);
            break; //check next action
          }
        }
        if(!flag && (Main.dfa_debug || Main.dfa_debug_solve))
          System.out.println("===Attentive Filter out: "+r.action.actionName+" after "+pre.action.actionName
          		+"; current game state = "+filledPlaces);
      } else {
        goodMoves.add(r);
      }
    }

    if(originalSize != goodMoves.size() && (Main.dfa_debug || Main.dfa_debug_solve))
      System.out.println("@Number of next actions is reduced from "+originalSize+" to "+goodMoves.size());

    return goodMoves;
	}

  
  /**
   * A required place that is filled in the game passes; one that is not filled rules the action
   * out only when its opposite place is filled. The opposite comes from a label swap, for example
   * "_not__dot_" becomes "_dot_". If no opposite is filled, the set passes.
   */
  private boolean isCandidate(HashSet<Place> places, HashSet<Place> filledPlaces, nfg.BatchRecPlayer rp) {
    for(Place placeInNFGR: places) {
      if(filledPlaces.contains(rp.getPlace(placeInNFGR.getLabel()))) {
        continue;
      }else {
        // a filled opposite place rules the action out
        String nfgrPlace = placeInNFGR.getLabel();
        // Only the first matching pattern is rewritten, and "_M__not_in_M_" is tested before
        // "_M_in_M_"; a label with none of the patterns is looked up as it stands.
        if(nfgrPlace.contains("_not__dot_")) {
          nfgrPlace = nfgrPlace.replace("_not__dot_", "_dot_");
        } else
        if(placeInNFGR.getLabel().contains("_M__not_in_M_")) {
          nfgrPlace = nfgrPlace.replace("_M__not_in_M_", "_M_in_M_");
        } else
        if(nfgrPlace.contains("_M_in_M_")) {
          nfgrPlace = nfgrPlace.replace("_M_in_M_", "_M__not_in_M_");
        } else 
        if(nfgrPlace.endsWith("_NOT_eq")) { 
          nfgrPlace = nfgrPlace.replace("_NOT_eq", "eqtrue");
        } 
        
        if(filledPlaces.contains(rp.getPlace(nfgrPlace)))
          return false;
      }
    }
    
    return true;
  }
  /**
   * True when the label holds "_not_"; a null label gives false.
   */
  private boolean isInverse(Place plc) {
  	String label = plc.getLabel();
  	if (label != null && label.contains("_not_"))
  		return true;
  	else return false;
  }

  
	/**
	 * Splits the subject name at the first "_dot_": "door_dot_open" gives obj "door" and prop
	 * "open". A name without "_dot_", or one starting with it, becomes obj alone; a null name
	 * leaves both fields null.
	 */
	private State getSubject(Place plc) {
		State subj = new State(null,null);
		String tempLabel= plc.getSubjectFullName();
		if(tempLabel != null) {
    	int loc = tempLabel.indexOf("_dot_");
    	if (loc > 0) {
    		subj.obj = tempLabel.substring(0, loc);
    		subj.prop = tempLabel.substring(loc
						    +"_dot_".length() , tempLabel.length());
    	} else {
    		subj.obj = tempLabel;
   		}
		}
    return subj;
  }
  /**
   * Wraps the place's object name, with no property.
   */
  private State getObject(Place plc) {
  	return new State(plc.getObjectFullName(), null);
  	
  }
  
  /**
   * Decides from the action's precondition on "you" whether it cannot fire in the current room. An
   * inverted location is bad only when it names this room; a plain location is bad only when it
   * names another room. A missing or unknown location never counts as bad.
   */
  private boolean isBad(String room, IntraResult next) {
    LocValue val = next.preCond.getLoc().get("you");
    if (val == null) 
			return false;
    if (val.invert) {
    	if(val instanceof UnknownLoc) {
    		return false; // don't filter
    	} else
    	if(val.location.equals(room))
      	return true;  // bad because it's us
    	else return false;
    } else {
      if(val instanceof UnknownLoc) {
        return false; // unknown whether the action is good or not
      } else
      if(val.location.equals(room))
        return false; // definitely this room
      else return true;  // bad because it's not us
    }
  }
  
  /**
   * Runs the text analysis of each candidate from the top flow state. It drops candidates whose
   * flow after the action is null or equal to the current flow, removing them from the given list.
   * The kept ones are returned with their analyses.
   */
  private HashMap<IntraResult, AForwardAnalysis> textOnlyFilter(LinkedList<IntraResult> next) 
  		throws TimeOutException {
  	HashMap<IntraResult, AForwardAnalysis> out = new HashMap<IntraResult, AForwardAnalysis>();
  	if(Main.dfa_debug || Main.dfa_debug_text_only) {
  		System.out.println("");
  	}
  	for(Iterator<IntraResult> it=next.iterator(); it.hasNext(); ) {
  		IntraResult nx = it.next();
  		if(Main.dfa_debug)
  			System.out.println("Beforeflow: "+flowSets.peek());
  		long starttext = System.currentTimeMillis();
  		AForwardAnalysis t = new TextDetector(hir, nx.action, flowSets.peek());
  		long textperf = System.currentTimeMillis() - starttext;
  		if(Main.dfa_debug || Main.timing) {
  			System.out.println("Analyzing "+nx.action+" took "+textperf+"ms.");
  		}
  		if(t.afterFlow == null) {
  			it.remove();
  			if(Main.dfa_debug) 
  				System.out.println("Afterflow: null");
  			if (Main.dfa_debug || Main.dfa_debug_text_only)
  				System.out.println("textOnlyFilter: Removing "+nx.action);
  			continue;
  		}
  		if(Main.dfa_debug)
  			System.out.println("Afterflow: "+t.afterFlow.toString(1));
  		if (flowSets.peek().equals(t.afterFlow)) {
  			if (Main.dfa_debug || Main.dfa_debug_text_only)
  				System.out.println("textOnlyFilter: Removing "+nx.action);
  			it.remove();
  		} else { // store value
  			out.put(nx, t);
  		}
  	}
		return out;
  }

  /**
   * Static and seeded from Main.dfa_solve_play_rand_value when the class is loaded, so a given
   * seed gives the same sequence of shuffles in one run.
   */
  private static Random random=new Random(Main.dfa_solve_play_rand_value);  // shake up the order

  /**
   * Moves elements from y to a new list in random order, drawing from the i remaining ones each
   * round. With 3 elements it draws from 3, then from 2, then takes the last. y is left holding
   * one element, and an empty y is returned as it is.
   */
  private static LinkedList<IntraResult> randomizeList(LinkedList<IntraResult> y) {
  	LinkedList<IntraResult> z = new LinkedList<IntraResult>();
  	int size = y.size();
  	int position;
  	if (size < 1) return y;
  	for (int i=size; i>1; i--) {
  		position = random.nextInt(i);
  		z.addLast(y.get(position));
  		y.remove(position);
  	}
  	z.addLast(y.getFirst());
  	// If the counts do not match, an Err is constructed with the counts in its message.
  	if (y.size() != 1 || z.size() != size) 
  		new Err("randomizing list failed: "+(y.size()-1)+" left, "+z.size()+" in y.size() when we expect "+size);
  	return z;
  }

} //end class
