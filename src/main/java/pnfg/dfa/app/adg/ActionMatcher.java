/*
 * Works out which actions may follow which. For every ordered pair (a1, a2) of results in the
 * given map, including an action paired with itself, match compares a1's post-condition with a2's
 * pre-condition. When they agree, a2 goes into a1's forward list and a1 into a2's backward list.
 * All of this runs in the constructor, so callers then only read the public maps. When accurate
 * matching is on, if-only actions also get requirement flow sets, which getNFGFormAttentionReq
 * turns into place sets and caches. The prune counters record why pairs were rejected.
 */
package pnfg.dfa.app.adg;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

import nfg.Place;

import pnfg.HIR;
import pnfg.Main;
import pnfg.dfa.CounterValue;
import pnfg.dfa.IDefinition;
import pnfg.dfa.IFlowSet;
import pnfg.dfa.IStateValue;
import pnfg.dfa.LocValue;
import pnfg.dfa.State;
import pnfg.dfa.StateValue;
import pnfg.dfa.UnknownLoc;
import pnfg.dfa.UnknownState;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.ir.CFG;
import pnfg.util.Converter;

public class ActionMatcher implements IDefinition, IStateValue {
    /**
     * Forward lists keyed by source result, in the map's iteration order. Every source gets an
     * entry before its inner loop runs, so a source with no followers holds an empty list rather
     * than no entry.
     */
    public LinkedHashMap<IntraResult, LinkedList<IntraResult>> matchedPair = new LinkedHashMap<IntraResult, LinkedList<IntraResult>>();
    /**
     * Reverse of matchedPair. Every value of the map gets an entry, possibly empty, during the
     * first outer iteration.
     */
    public LinkedHashMap<IntraResult, LinkedList<IntraResult>> backwardMatchedPair = new LinkedHashMap<IntraResult, LinkedList<IntraResult>>();
    /**
     * Filled only for if-only actions, and only when Main.dfa_solve_accurate_match is set. Other
     * results have no entry here.
     */
    public LinkedHashMap<IntraResult, LinkedList<IFlowSet>> attentiveReq = new LinkedHashMap<IntraResult, LinkedList<IFlowSet>>();
    /**
     * Lazy cache for getNFGFormAttentionReq. It is empty until that method or testOut is called.
     */
    public LinkedHashMap<IntraResult, LinkedList<HashSet<Place>>> attentiveReqNFGForm = new LinkedHashMap<IntraResult, LinkedList<HashSet<Place>>>();
    public LinkedHashMap<CFG, IntraResult> map;

    private HIR hir;
    /**
     * Rejection counters, each raised only inside match, one per pruning reason. They are printed
     * at the end of the constructor when Main.stats is on.
     */
    private int stats_match_start;
    private int stats_match_location;
    private int stats_match_lose;
    private int stats_match_counters;
    private int stats_match_other;

    public ActionMatcher(LinkedHashMap<CFG, IntraResult> map, HIR hir) {
        this.hir = hir;
        this.map = map;

        if (Main.dfa_debug_match)
            System.out.println("************** Action matcher: "+map.size());

        IntraResult a1, a2;
        // Nested loops over the same values give n*n calls to match. With 3 actions that is 9
        // calls, including each action against itself.
        for (Iterator<IntraResult> iterator = map.values().iterator(); iterator.hasNext();) {
            a1 = iterator.next();

            // The null check keeps an existing list, so the same result reached under a second CFG
            // key adds to its earlier list instead of replacing it.
            if (matchedPair.get(a1) == null)
                matchedPair.put(a1, new LinkedList<IntraResult>());

            LinkedList<IFlowSet> attRequirements;
            LinkedList<IFlowSet> tempReq;
            if (Main.dfa_solve_accurate_match && a1.action.isIfOnlyAction()) {
                if (attentiveReq.containsKey(a1)) {
                    attRequirements = attentiveReq.get(a1);
                } else {
                    attRequirements = new LinkedList<IFlowSet>();
                    attentiveReq.put(a1, attRequirements);
                }
                tempReq = getAccurateReq(a1);
                // The batch is appended unless every element is already present, so seeing the
                // same result again does not double its requirements.
                if (!attRequirements.containsAll(tempReq))
                    attRequirements.addAll(tempReq);
            }

            for(Iterator<IntraResult> iterator2 = map.values().iterator(); iterator2.hasNext();){
                a2 = iterator2.next();

                // A target's backward entry is created the first time it is seen in the inner
                // loop, before any match result is recorded for it.
                if (backwardMatchedPair.get(a2) == null)
                    backwardMatchedPair.put(a2, new LinkedList<IntraResult>());

                if (Main.dfa_debug_match)
                    System.out.print("Matching: \"" + a1.action.toString() + "\" ?and? \"" + a2.action.toString() + "\"");
                // Followers are added in the map's order, and so is the reverse entry. Both lists
                // therefore keep the same relative order.
                if (match(a1, a2)) {
                    matchedPair.get(a1).add(a2);
                    backwardMatchedPair.get(a2).add(a1);
                    if (Main.dfa_debug_match)
                        System.out.println(" (yes)");
                } else {
                    if (Main.dfa_debug_match)
                        System.out.println(" (no)");
                }
            }
            if (Main.dfa_debug_match)
                System.out.println("");
        }

        if (Main.dfa_debug_match)
            System.out.println("************** Action matcher done");
        // All five counters are printed, including zeros.
        if (Main.stats) {
        	System.out.println("[Stats] matchPruneByStart "+stats_match_start);
        	System.out.println("[Stats] matchPruneByLocation "+stats_match_location);
        	System.out.println("[Stats] matchPruneByCounters "+stats_match_counters);
        	System.out.println("[Stats] matchPruneByLose "+stats_match_lose);
        	System.out.println("[Stats] matchPruneByOther "+stats_match_other);
        }
    }
    
    /**
     * Returns the cached list when one exists. Otherwise it converts each requirement flow set in
     * order with Converter.IFlowSet2Place. A result with no requirements gets an empty list, and
     * that empty list is cached too.
     */
    public LinkedList<HashSet<Place>> getNFGFormAttentionReq(IntraResult ir){
    	LinkedList<HashSet<Place>> ll = attentiveReqNFGForm.get(ir);
    	if(ll != null)
    		return ll;
    	
    	ll = new LinkedList<HashSet<Place>>();
    	LinkedList<IFlowSet> flowReq = attentiveReq.get(ir);
    	for(int i=0; flowReq != null && i<flowReq.size(); i++){
    		ll.add(Converter.IFlowSet2Place(flowReq.get(i)));
    	}
    	
    	attentiveReqNFGForm.put(ir, ll);
    	return ll;
    }

    @Override
    public String toString(){
        String str = "";
        // to keep nicely alphabetized list
        IntraResult[] arr = new IntraResult[matchedPair.keySet().size()];
        matchedPair.keySet().toArray(arr);
        Arrays.sort(arr);

        for(int i=0; i<arr.length; i++){
            IntraResult ir1 = arr[i];
            str += "Action: " + ir1.action.toString() + " can be followed by:\n";
            LinkedList<IntraResult> ll = matchedPair.get(ir1);
            for(int j=0; j<ll.size(); j++)
                str += ll.get(j).action.toString() + ", ";
            str += "\n";
        }
        return str;
    }
    
    /**
     * Returns an empty list for any result that is not an if-only action. Otherwise it returns
     * everything ReqCollector gathered for the action.
     */
    private LinkedList<IFlowSet> getAccurateReq(IntraResult ir){
    	LinkedList<IFlowSet> req = new LinkedList<IFlowSet>();
    	
    	CommonFlowSet initFlow = new CommonFlowSet(hir);
    	if (ir.action.isIfOnlyAction()) {
    		// this should only be evaluated lazily based on whether the 
        	// result is matched on before and exists.. so if at all.. cut off here
    		ReqCollector rc = new ReqCollector(hir, ir.action, null);
    		req.addAll(rc.req);
        }
    	
    	return req;
    }

    /**
     * Checks run in a fixed order. First, a target whose start.spec is null is rejected. Next,
     * Main.dfa_all_match accepts every other pair. Then location mismatches reject, then state
     * mismatches. Because the start.spec test comes first, it applies even in all-match mode.
     */
    private boolean match(IntraResult ir1, IntraResult ir2) {
        // prune start.spec commands
        if ( ir2.action.start.spec == null ){
            if (Main.dfa_debug_match)
                System.out.print("(start.spec)");
            stats_match_start++;
            return false;
        }
        
        if (Main.dfa_all_match)
            return true;

        // check if any of the "after" locations of ir1 are in present as mismatched in the "precondition" flow of ir2
        Iterator<String> keys_loc = ir1.postCond.getLoc().keySet().iterator();
        while (keys_loc.hasNext()) {
            String key = keys_loc.next();
            LocValue post_loc = ir1.postCond.getLoc().get(key);
            LocValue pre_loc = ir2.preCond.getLoc().get(key);
            if (pre_loc == null)
                continue; // This is after ir1, but before ir2, so doesn't say anything
            if (post_loc instanceof UnknownLoc
                    || pre_loc instanceof UnknownLoc)
                continue;
            // A key with two known, unequal values rejects the pair. For example, a post-condition
            // location of room A against a pre-condition of room B is counted as a location prune.
            if (post_loc.equals(pre_loc))
                continue;
            if (Main.dfa_debug_match)
                System.out.print("(mismatched locations)");
            stats_match_location++;
            return false;
        }

        // check if any of the "after" properties in ir1 are in present as mismatched in the "precondition" flow of ir2
        Iterator<State> state = ir1.postCond.getState().keySet().iterator();
        while (state.hasNext()) {
            State s = state.next();
            StateValue post_val = ir1.postCond.getState().get(s);
            StateValue pre_val = ir2.preCond.getState().get(s);
            if (Main.dfa_debug_match)
                System.out.print(" [" + s.obj + "." + s.prop + "=");
            if (pre_val == null) { // this is after ir1, but before ir2, so
                                    // don't care
                if (Main.dfa_debug_match)
                    System.out.print("*] ");
                continue;
            }
            if (post_val instanceof UnknownState
                    || pre_val instanceof UnknownState) {
                if (Main.dfa_debug_match)
                    System.out.print("?] ");
                continue;
            }
            // When the post value is a CounterValue, the pre value is cast to CounterValue as
            // well, and couldMatch decides. The "Rejecting" line prints whether or not debugging
            // is on.
            if (post_val instanceof CounterValue) {
                CounterValue cv1 = (CounterValue) post_val;
                CounterValue cv2 = (CounterValue) pre_val;
                if (!cv1.couldMatch(cv2)) {
                    if (Main.dfa_debug_match)
                        System.out.print("@] ");
                    System.out.println("Rejecting because of counters: "+cv1+", "+cv2);
                    stats_match_counters++;
                    return false;
                }
                if (Main.dfa_debug_match)
                    System.out.print("+] ");
                continue;
            }
            // Any other state value must be equal. A mismatch on the obj.prop key "game.lose"
            // raises the lose counter; any other key raises the other-mismatch counter.
            if (post_val.equals(pre_val)) {
                continue;
            } else {
                if (Main.dfa_debug_match)
                    System.out.print("X(" + post_val + "!=" + pre_val + "] ");
                // game.lose mismatches are counted separately from the others
                if ("game.lose".equals(s.obj + "." + s.prop))
                	stats_match_lose++;
                else
                	stats_match_other++;
                return false;
            }
        }

        // we found nothing about this noted, don't care about it
        return true;
    }
    
    // returns null if nothing mapped in the first place, i.e. not an action
    public IntraResult getByCFG(CFG cfg) {
    	return map.get(cfg);
    }
    /**
     * Prints the place-set requirements of every source result. As a side effect it fills the
     * attentiveReqNFGForm cache for all of them.
     */
    public void testOut(){
    	Set<IntraResult> s = matchedPair.keySet();
    	Iterator<IntraResult> it = s.iterator();
    	
    	System.out.println("====BEGIN=====Attention Requirements in NFG form=============");
    	while(it.hasNext()){
    		IntraResult ir = it.next();
    		System.out.println("act: " + ir.action.actionName +"\nnfg: "+getNFGFormAttentionReq(ir)+"\n");
    	}
    	System.out.println("=====END======Attention Requirements in NFG form=============");
    }
}
