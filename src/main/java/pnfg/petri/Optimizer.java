package pnfg.petri;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.ListIterator;

import pnfg.Main;

/**
 * Runs the enabled reduction passes over one Net in place. The counters add up across calls on the
 * same instance, are only printed, and are never reset.
 */
public class Optimizer {
	Net n;
	
	//statistics
	private int tSeq,pSeq,tPair,pPair,tRedTrans;
	//redundantTransitionRemoval, reducePairs, reduceSequences
	
	public Optimizer(Net n){
		this.n = n;
	}
	
	/**
	 * Passes run in this fixed order, each on the net the previous one left, so reordering them
	 * changes the result. Each pass is gated by its own Main flag, and timing goes to stderr.
	 */
	public void optimize(){
		long time = System.currentTimeMillis();
		if(Main.optDeadCode){
			deadCode();
			time = System.currentTimeMillis() - time;
			if(Main.timing)
				System.err.println("Dead code: "+ time+ "ms");
		}
		if(Main.optSequence){
			time = System.currentTimeMillis();
			reduceSequences();
			time = System.currentTimeMillis() - time;
			if(Main.timing)
				System.err.println("Context sequence reduction: "+ time+ "ms");
		}
		if(Main.optPairs){
			time = System.currentTimeMillis();
			reducePairs();
			time = System.currentTimeMillis() - time;
			if(Main.timing)
				System.err.println("Pair reduction: "+ time + "ms");
		}
		if(Main.optRedTrans){
			time = System.currentTimeMillis();
			redundantTransitionRemoval();
			time = System.currentTimeMillis() - time;
			if(Main.timing)
				System.err.println("Redundant transition removal: "+ time + "ms");
		}
		if(Main.optNarrow){
			time = System.currentTimeMillis();
			narrow();
			time = System.currentTimeMillis() - time;
			if(Main.timing)
				System.err.println("Narrowing: "+ time + "ms");
		}
		if(Main.optConstants){
			time = System.currentTimeMillis();
			constantElimination();
			time = System.currentTimeMillis() - time;
			if(Main.timing)
				System.err.println("Constant elimination: "+ time + "ms");
		}
	}
	//remove all unconnected (both inputs and outputs in a group) structures
	public void deadCode(){
		
		// Counts only what is purged; with showDeadCode set, nothing is purged or counted.
		int deadtrans=0;
		int deadplaces=0;
		//recursively dead places.
		//for each place, if it's not dead, already, register it to be sure. (if it is dead, check for further paths.)
		//for each transition leading out of a dead place, also mark it as dead, the get place's outputs and repeat. 
		//when no more deadcode is found, exit. 
		//repeat as long as new deadcode is found.
		//any place/transition not marked deadcode at this point is live code.
		//loop over it and rem any which are not.
		boolean more = false;
		LinkedHashSet deadstuff = new LinkedHashSet();
		//recursively dead places.
		do{
			more = false;
			// more is set only when a place is newly marked, and a place is marked once, so the
			// loop ends after at most one sweep per place plus one.
			for(Place p : (Collection<Place>)n.places.values()){
				if(!p.isdead && p.isDead()){
					deadCode_place(p);
					more =true;
				}
			}
			//purge dead things (if wanted)
			if(!Main.showDeadCode){
				// Dead transitions are collected first and removed afterwards, since removing from
				// n.transitions while iterating its values could break the iteration. Purging
				// changes place links, so a place checked earlier may pass isDead() on the next
				// sweep.
				deadstuff.clear();
				for(Transition t : (Collection<Transition>)n.transitions.values()){
					if(t.isdead){
						deadstuff.add(t);
						deadtrans++;
					}
				}
				for(Transition t : (LinkedHashSet<Transition>)deadstuff){
					deadCode_purgeTransition(t);
				}
			}
		} while(more); //repeat as long as new deadcode is found
		if(Main.showDeadCode){
			return;
		}
		//kill the remaining dead places (the ones left unconnected)
		deadstuff.clear();
		// Removes every place left without any link, not only places marked dead.
		for(Place p : (Collection<Place>)n.places.values()){
			if(!p.connected()){
				deadstuff.add(p);
				deadplaces++;
			}
		}
		for(Place p : (LinkedHashSet<Place>)deadstuff){
			deadCode_purgePlace(p);
		}
		if(Main.verbose)
			System.err.println("Dead code: places=" + deadplaces + ", transitions="+deadtrans);
	}
	//result: does the place have any outgoing transitions to mark?
	protected boolean deadCode_place(Place p){
		//mark ourselves, then recurse into every outgoing transition.
		boolean result = false;
		p.isdead = true;
		// Every output is followed, not just the first, so everything downstream gets marked; the
		// result only says whether p had any output.
		for(ListIterator i = p.outputs.listIterator();i.hasNext();){
			Transition t = (Transition)i.next();
			result = true;
			deadCode_transition(t);
			//don't return directly! we want to mark everything!
		}
		return result;
	}
	protected boolean deadCode_transition(Transition t){
		//first mark ourselfs.
		//then continue iff we are connected to dead space
		boolean result = false;
		t.isdead = true;
		for(ListIterator i = t.outputs.listIterator();i.hasNext();){
			Place p = (Place)i.next();
			// p is marked before its outputs are followed and marked places are skipped, so a
			// cycle back to a marked place ends the recursion.
			if((!p.isdead) && p.isDead()){
				result = true;
				deadCode_place(p);
			}
		}
		return result;
		
	}
	//purge all connections to other nodes. To be used for dead nodes only, to prevent crashes with alive nodes.
	protected void deadCode_purgeTransition(Transition t){
		// Only the neighbours' lists are edited, so walking t's own lists here is not disturbed.
		for(ListIterator i = t.inputs.listIterator();i.hasNext();){
			Place p = (Place)i.next();
			p.removeOutput(t);
		}
		for(ListIterator i = t.outputs.listIterator();i.hasNext();){
			Place p = (Place)i.next();
			p.removeInput(t);
		}
		n.transitions.remove(t); //if we're wanted, we wouldn't be using this!
	}
	protected void deadCode_purgePlace(Place p){
		for(ListIterator i = p.inputs.listIterator();i.hasNext();){
			Transition t = (Transition)i.next();
			t.removeOutput(p);
		}
		for(ListIterator i = p.outputs.listIterator();i.hasNext();){
			Transition t = (Transition)i.next();
			t.removeInput(p);
		}
		n.places.remove(p);
	}
	
	
	
	//Sequences: context-induced sequential circuits and self loops.
	public void reduceSequences(){
		LinkedHashSet targets = new LinkedHashSet();
		Place begin,end;
		boolean more = true;
		do{
			more = false;
			//find context place not yet marked redundant
			for(Place p : (Collection<Place>)n.places.values()){
				// After any change the scan breaks and restarts, because collapsing removes
				// entries from n.places during this iteration. With showSequence set, collapse
				// returns true only for newly marked nodes, so the loop still ends.
				if(p.contextNode() && (!p.isredundant)){
					//find beginning/end of sequence.
					begin = findSequenceBeginning(p, p);
					end = findSequenceEnd(p, p);
					//nothing to collapse
					if(begin.equals(end))
						continue;
					//remove connected context and transitions.
					//-> take all transitions between begin and end, then re-insert in begin. 
					if(Main.veryverbose)
						System.err.println("Collapsing from " + begin + " to " + end);
					if(collapseSequence(begin,end)){
						more = true;
						break;
					}
				}
			}
		} while(more);
		if(Main.verbose)
			System.err.println("Sequence elimination: places=" + pSeq + ", transitions="+tSeq);
	}
	
	/**
	 * Walks back while each link passes through: one input transition with one input, one output
	 * and t.output null, coming from a context place with exactly one output. Together with
	 * findSequenceEnd this keeps every inner place one-in, one-out, which collapseSequence relies
	 * on. The equals check stops before from, the place the search started at, so a cycle ends.
	 */
	private Place findSequenceBeginning(Place inp, Place from){
		//take the first (only) transition
		if(inp.inputs.size() == 1){
			Transition t = (Transition)inp.inputs.getFirst();
			//roughly check if this is just a pass through transition:
			if((t.inputs.size() == 1) && (t.outputs.size() == 1) && (t.output == null)){
				Place next = (Place)t.inputs.getFirst();
				//repeat past this transition if it leads to another context node, unless it closes a loop
				if(next.contextNode() && next.outputs.size() == 1 && !next.equals(from))
					return findSequenceBeginning(next, from);
			}
		}
		return inp;
	}
	/**
	 * Mirror of findSequenceBeginning going forward; here the next place must have exactly one
	 * input.
	 */
	private Place findSequenceEnd(Place inp, Place from){
		//take the last (only) transition
		if(inp.outputs.size() == 1){
			Transition t = (Transition)inp.outputs.getFirst();
			//roughly check if this is just a pass through transition:
			if((t.outputs.size() == 1) && (t.inputs.size() == 1) && (t.output == null)){
				Place next = (Place)t.outputs.getFirst();
				//repeat past this transition if it leads to another context node, unless it closes a loop
				if(next.contextNode() && next.inputs.size() == 1 && !next.equals(from))
					return findSequenceEnd(next, from);
			}
		}
		return inp;
	}
	/**
	 * Folds each place after p up to end into p. p survives and takes over end's output
	 * transitions. For A -> t1 -> B -> t2 -> C with end C: step one removes t1 and B and links t2
	 * to A; step two removes t2 and C, links C's outputs to A, then stops because the removed
	 * place was end.
	 */
	private boolean collapseSequence(Place p, Place end){
		boolean result = false;
		//repeat until we hit the right edge of the sequence.
		Place nextp;
		do{
			Transition nextt = (Transition)p.outputs.getFirst();
			nextp = (Place)nextt.outputs.getFirst();
			//delete a context node and its associated transition.
			//the outputs of nextp get connected to p.
			if(Main.showSequence){
				//only mark, and walk along the sequence.
				if(!nextp.isredundant || !nextt.isredundant){
					result = true;
					nextp.isredundant = true;
					nextt.isredundant = true;
				}
				// continue in a do-while still tests the condition, so the marking walk also stops
				// at end.
				p = nextp;
				continue;
			}
			result = true;
			//disconnect output and delete
			nextt.disconnect();
			n.transitions.remove(nextt);
			tSeq++;
			//connect endtransition to p.
			for(ListIterator i = nextp.outputs.listIterator();i.hasNext();){
				Transition endt = (Transition)i.next();
				n.connect(p, endt);
			}
			//disconnect nextp and delete.
			nextp.disconnect();
			n.places.remove(nextp);
			pSeq++;
		} while(!end.equals(nextp));
		return result;
	}
	
	public void reducePairs(){
		//search for triples (or rather, pairs)
		
		boolean more = false;
		LinkedHashSet dels = new LinkedHashSet();
		do{
			more =false;
			
			//find a transition-place-transition pair. merge it if the two transitions differ, and haven't been done yet.
			for(Transition t:(Collection<Transition>)n.transitions.values()){
				// Nodes queued in dels are skipped for the rest of this sweep; they stay in the
				// maps until the sweep ends.
				if((t.input != null) || dels.contains(t))
					continue;
				Place prim = t.uniqueContextOut();
				if(prim ==null)
					continue;
				if(prim.inputs.size()==1 && prim.outputs.size() == 1){
					Transition next = (Transition)prim.outputs.getFirst();
					//if there is no output from this, then t and next can be merged.
					if((next.output !=null) || dels.contains(next))
						continue;
					Place sec = next.uniqueContextIn();
					if(sec == null)
						continue;
					// t must differ from next: a place that is both output and input of one
					// transition is a self loop, not a pair.
					if(sec.equals(prim) && (!t.equals(next))){
						// With showPairs set, only marks are placed and more stays false, so a
						// single sweep runs.
						if(Main.showPairs){
							if(next.isredundant)
								continue;
							else
								next.isredundant = true;
							sec.isredundant = true;
							continue;
						} else{
							//TM
							t.merge(next);
							//remove transition B
							next.disconnect();
							dels.add(next);
							tPair++;
							//delete Context.
							if(sec.connected())
								System.err.println("** Context node should've been disconnected: " + sec);
							// The context place is queued for removal even if it still has links;
							// that case only prints a warning.
							dels.add(sec);
							pPair++;
							if(Main.veryverbose)
								System.err.println("TM: "+ t);
							// A merge changes t's links and may form a new pair, hence another
							// sweep.
							more = true;
						}
					}
				}
			}
			//delete dead stuff and repeat
			for(Object o : dels){
				if(o instanceof Place)
					n.places.remove(o);
				else
					n.transitions.remove(o);
			}
			dels.clear();
		}
		while(more);
		if(Main.verbose)
			System.err.println("Pair compaction: places=" + pPair + ", transitions="+tPair);
	}
	
	public void redundantTransitionRemoval(){
		//this time, check if a neighbouring transition has exactly the same input and output places.
		/*
		 * 
		 *  \you/ \me/  
		 * [________]
		 *  |p1  pn|
		 *  [you  me]
		 *  Then you can be deleted.
		 */
		LinkedHashSet trans = new LinkedHashSet();
		//for each (background) transition in the graph, check all neighbour transitions.
		Place p;
		Transition t2;
		for(Transition t : (Collection<Transition>)n.transitions.values()){
			// A transition already consumed never consumes others, so in a group with identical
			// links the first one met in iteration order survives.
			if(t.input != null || t.output != null || trans.contains(t))
				continue;
			//looping through input places to find neighbours
			for(ListIterator i = t.inputs.listIterator();i.hasNext();){
				p = (Place)i.next();
				//loop through neighbours of this transition
				for(ListIterator ii = p.outputs.listIterator();ii.hasNext();){
					t2 = (Transition)ii.next();
					if(t2.input != null || t2.output != null || t.equals(t2) || trans.contains(t2))
						continue;
					if(redundantTransition(t,t2)){
						trans.add(t2);
						t2.isredundant = true;
						if(Main.veryverbose){
							System.err.println("RedTrans: " + t.name +" consumes "+ t2.name);
						}
						tRedTrans++;
						//unregister later (we now have t2 to enumerate while t stays where it is.)
					}
				}	
			}
		}
		// With showRedTrans set, the transitions are only flagged isredundant and stay in the net.
		if(!Main.showRedTrans){
			//unregister the redundant transitions
			if(Main.veryverbose)
				System.err.println("RedTrans: deleting transitions: "+ trans.size());
			for(Transition red : (LinkedHashSet<Transition>)trans){
				red.disconnect();
				n.transitions.remove(red);
			}
			trans.clear();
		}
		if(Main.veryverbose)
			System.err.println("RedTrans: pass complete");
		if(Main.verbose)
			System.err.println("Redundant transition removal: transitions="+ tRedTrans);
		
	}
	
	private boolean redundantTransition(Transition t, Transition other){
		// Compares as sets through containsAll in both directions, so repeats are ignored: inputs
		// [p1, p1] and [p1] count as equal.
		if(t.outputs.containsAll(other.outputs)
				&& other.outputs.containsAll(t.outputs)
				&& t.inputs.containsAll(other.inputs)
				&& other.inputs.containsAll(t.inputs)
				)
			return true;
		return false;
	}
	
	//G narrowing - find the part of the graph that is relevant to the outcome
	//from each significant node (win/lose), do a backwards graph traversal.
	//keep every place and transition visited, then filter out every node not visited, once finished.
	public void narrow(){
		// list is the work queue and target holds everything reached. LinkedHashSet iterates in
		// insertion order, so taking the first element walks breadth-first; a node enters list
		// only when first added to target, so each node is handled once.
		LinkedHashSet list = new LinkedHashSet();
		LinkedHashSet target = new LinkedHashSet();
		//put conditions in the target list.
		list.add(n.getPlace("win"));
		list.add(n.getPlace("lose"));
		target.add(n.getPlace("win"));
		target.add(n.getPlace("lose"));
		
		//then repeat for each associated transition.
		int pl=2, pt = 0;
		Transition nt;
		Place np;
		for(;;){
			if(list.isEmpty())
				break;
			//add list items to target.
			// if place, find transition
			Object o = list.iterator().next();
			list.remove(o);
			if(o instanceof Place){
				Place p = (Place)o;
				for(ListIterator i = p.inputs.listIterator();i.hasNext();){
					nt = (Transition)i.next();
					if(!target.contains(nt)){
						//if an input transition also sets/freezes this place, don't follow that path.
						if(p.outputs.contains(nt))
							continue;
						list.add(nt);
						target.add(nt);
						pt++;
					}
				}
			}//if transition, find place
			else{
				Transition t = (Transition)o;
				for(ListIterator i = t.inputs.listIterator();i.hasNext();){
					np = (Place)i.next();
					// The walk never goes back through Idle, so transitions feeding Idle are kept
					// only if reached another way; Idle itself is kept below.
					if(target.contains(np) || np.name.equals("Idle"))
						continue;
					list.add(np);
					target.add(np);
					pl++;
				}
			}
		}
		target.add(n.getPlace("Idle")); //don't remove Idle.
		target.add(n.getPlace("start")); //don't remove the start.
		int downpl = 0, downpt = 0;
		LinkedHashSet toremove = new LinkedHashSet();
		for(Object o : n.transitions.values()){
			if(!target.contains(o)){
				toremove.add(o);
			}
		}
		Transition t;
		for(Object o : toremove){
				t = (Transition)o;
				// With showNarrow set, nodes are coloured and kept, not removed.
				if(Main.showNarrow != null){
					t.colour = Main.showNarrow;
					continue;
				}
				//cleanly disconnect transition.
				if(t.connected()){
					t.disconnect();
					downpt++;
				}
				n.transitions.remove(t);
		}
		toremove.clear();
		for(Object o : n.places.values()){
			if(!target.contains(o)){
				toremove.add(o);
			}
		}
		for(Object o : toremove){
					Place p= (Place)o;
					
					if(Main.showNarrow != null){
						p.colour = Main.showNarrow;
						continue;
					}
					//cleanly disconnect place.
					if(p.connected()){
						p.disconnect();
						downpl++;
					}
					n.places.remove(p);
		}
		if(Main.verbose)
			System.err.println("Narrowed places: " + pl+" (down "+downpl+")");
		if(Main.verbose)
			System.err.println("Narrowed transitions: " + pt + " (down "+ downpt+")");
	}
	
	void constantElimination(){
		//find all connected, marked places that have only context connections,
		//	then delete them
		LinkedHashSet toremove = new LinkedHashSet();
		// Collect first and remove afterwards, so n.places is unchanged during this loop. No show
		// flag applies here: matching places are always removed.
		for(Place p : (Collection<Place>)n.places.values()){
			if(!p.connected())
				continue;
			if(!p.isMarked())
				continue;
			if(p.onlyContextConnections())
				toremove.add(p);
		}
		for(Object o : toremove){
			Place p = (Place) o;
			if(Main.veryverbose)
				System.err.println("Eliminating context node: " + p);
			p.disconnect();
			n.places.remove(p);
		}
		if(Main.verbose)
			System.err.println("Constant elimination: " + toremove.size() +" place(s)");
	}
}
