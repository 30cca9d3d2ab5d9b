/*
 * Selects the actions (CFGs) that can help reach game.win by searching backward from that goal.
 * search keeps a worklist of StateEntry goals. traceCondition and lookForCondition find every
 * non-start CFG with a statement that can make the current goal hold. recordPath then walks back
 * from that statement through preNode links and turns the branch tests and earlier effects on the
 * way into new goals. Matching CFGs collect in winningSet, and report prints it together with the
 * removedCFGs set when a debug flag is on.
 */
package pnfg.dfa.app.winpath;

import java.util.LinkedHashSet;
import java.util.LinkedList;

import pnfg.HIR;
import pnfg.Main;
import pnfg.ast.Conditional;
import pnfg.ast.CounterConditional;
import pnfg.ast.CounterStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.Value;
import pnfg.ast.Variable;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;
import pnfg.ir.LoopBeginNode;
import pnfg.ir.MergeNode;
import pnfg.ir.StartNode;

public class WinningSet3 {
    /**
     * One goal fact, in one of three shapes set by which field is non-null: a property (prop), a
     * containment (within), or a counter comparison (c, op, n). invert, equals and toString check
     * within first, then prop, then c.
     */
    class StateEntry {
        static final int DOT = 0;         // loot.win
        static final int WITHIN = 1;      // game contains loot
        String obj;
        String prop;
        String within;
        boolean value;
        /**
         * Used only by counter entries: c is the counter's property name, op a CounterConditional
         * operator code and n the constant it is compared with.
         */
        String c;
        int op;
        int n;
        /**
         * Counter form; prop and within stay null and value stays false.
         */
        StateEntry(String o, String c, int op, int n) {
            obj = o;
            this.c = c;
            this.op = op;
            this.n = n;
        }
        StateEntry(String o, String p) {
            this(o, p, DOT, true);
        }
        StateEntry(String o, String p, boolean v) {
            this(o, p, DOT, v);
        }
        StateEntry(String o, String w, int t) {
            this(o, w, t, true);
        }
        /**
         * t picks the field that receives w, so StateEntry("loot", "game", WITHIN) means game
         * contains loot, and ("loot", "win", DOT) means loot.win.
         */
        StateEntry(String o, String w, int t, boolean v) {
            obj = o;
            if (t == DOT)
                prop = w;
            else
                within = w;
            value = v;
        }
        
        // there is an error here, whereby we assume that if (p in x) is false
        // then (p not in x)
        public StateEntry invert() {
            // Property and containment entries flip value. Counter entries keep n and swap in the
            // operator from CounterConditional.invertOpS.
            if (within != null) return new StateEntry(obj, within, WITHIN, !value);
            else if (prop != null) return new StateEntry(obj, prop, !value);
            else if (c != null) return new StateEntry(obj, c, CounterConditional.invertOpS(op), n);
            else return this; // invert fails
        }
        
        @Override
        public boolean equals(Object o) {
            if (o == null || o instanceof StateEntry == false)
                return false;
            StateEntry se = (StateEntry) o;
            // Two entries are equal only when obj, value and all three optional shapes match; a
            // null field matches only a null field.
            return se.obj.equals(obj) && 
                   (((se.prop == null && prop == null) || (se.prop != null && prop != null && se.prop.equals(prop))) && 
                    ((se.within == null && within == null) || (se.within != null && within != null && 
                     se.within.equals(within))) &&
                    se.value == value &&
                    ((se.c == null && c == null) || (se.c != null && c != null && se.c.equals(c) && 
                     se.op == op && se.n == n)));
        }
        
        @Override
        public int hashCode() {
            // Built from toString, so entries that are equal also print the same and hash the
            // same.
            return toString().hashCode();
        }
        
        public String toString() {
            if (within != null) {
                if (value) return within + " contains " + obj;
                else return within + " !contains " + obj;
            }
            else if (prop != null) {
                if (value) return obj + "." + prop;
                else return obj + "!." + prop;
            }
            else if (c != null) return obj + "." + c + CounterConditional.operatorString(op) + n;
            else return "***UNKNOWN***";
        }
    }
    
    /**
     * Insertion order is kept, so report lists actions in the order the search found them, with
     * the start CFG last.
     */
    public LinkedHashSet<CFG> winningSet = new LinkedHashSet();
    private CFG startCFG;
    
    /**
     * Prints a node and then follows postNode recursively. For a branch, both arms are printed
     * first, each stopping at its MergeNode.
     */
    private void printCFGNode(CFGNode n) {
    	if (n instanceof StartNode)
        	System.out.println("\tStart: " + n.toString());
    	else if (n instanceof BranchNode) { 
       		System.out.println("\tBranch: " + n.toString());
       		BranchNode bn = (BranchNode)n;
        	if (bn.trueBranch!=null)
        		printBranchNode(bn.trueBranch, true);
        	if (bn.falseBranch!= null)
        		printBranchNode(bn.falseBranch, false);
    	}
   		else 
   			System.out.println("\tNode: " + n.toString());

    	if (n.postNode!=null)
    		printCFGNode(n.postNode);
		
    }
    
    /**
     * Walks one arm along postNode and stops at the MergeNode where the arms join.
     */
    private void printBranchNode(CFGNode n, boolean trueNode) {
    	if (n instanceof MergeNode)
    		return;
    	if (trueNode)
    		System.out.println("\tTrue: " + n.toString());
    	else
    		System.out.println("\tFalse: " + n.toString());
    	if (n.postNode != null)
    		printBranchNode(n.postNode, trueNode);
    }

    /**
     * Searches backward from game.win: each goal is traced to the actions that can make it hold,
     * and their conditions become new goals until none is new. The start CFG is added last; the
     * CFGs not added are counted as pruned for the debug report.
     */
    public WinningSet3(HIR hir) {
        System.out.println("Creating WinningSet3!");
        LinkedHashSet<StateEntry> g = new LinkedHashSet(); // from CSP variables to true / false
        LinkedHashSet<StateEntry> w = new LinkedHashSet(); // from CSP variables to true / false
        
        LinkedHashSet<CFG> removedCFGs = new LinkedHashSet();
        
        startCFG = hir.getGraph().getStartCFG();
        g.add(new StateEntry("game", "win"));
        
        // Starts with every CFG except the start one marked as pruned; traceCondition takes out
        // the ones it adds.
        removedCFGs.addAll(hir.getGraph().cfg);
        removedCFGs.remove(startCFG);

        for (CFG iterator :  hir.getGraph().cfg) {
        	System.out.println("Iterator node: " + iterator.toString());
        	if (iterator.start != null)
        		printCFGNode(iterator.start);
        } 
        
        // The start CFG is added only after the search, so it is always in winningSet and comes
        // last in insertion order.
        search(hir, g, w, removedCFGs);
        winningSet.add(startCFG);
        report(removedCFGs);
    }

    WinningSet3() {
    }

    /**
     * Takes the goals in g one at a time until none is left; w holds those already traced.
     */
    void search(HIR hir, LinkedHashSet<StateEntry> g, LinkedHashSet<StateEntry> w,
                LinkedHashSet<CFG> removedCFGs) {
        // An entry moves to w before it is traced, and later finds are queued only if absent from
        // w. So each distinct entry is traced at most once, even if it turns up again.
        while (!g.isEmpty()) {
            StateEntry e = g.iterator().next();
            g.remove(e);
            w.add(e);
            LinkedHashSet<StateEntry> h = new LinkedHashSet();
            traceCondition(hir, e, h, removedCFGs);
            for (StateEntry se : h)
                if (!w.contains(se)) g.add(se);
        }
    }

    void report(LinkedHashSet<CFG> removedCFGs) {
        // Printing happens only when at least one of the four debug flags is set; otherwise
        // nothing is output.
        if (Main.dfa_debug||Main.dfa_debug_solve||Main.dfa_debug_winningset||Main.dfa_w12) {
        	Object[] prunedTmp = removedCFGs.toArray();
        	CFG[] prunedCFGs = null;
        	if (prunedTmp != null) {
        		prunedCFGs = new CFG[prunedTmp.length];
        		for (int i = 0; i < prunedTmp.length; i++)
        			prunedCFGs[i] = (CFG) prunedTmp[i];
        	}
        	
        	System.out.println("[WinningSet2] size: " + winningSet.size());
        	System.out.println("@START WinningSet");
        	
        	Object[] tmps = winningSet.toArray();
        	CFG[] cfgs = null;
        	if (tmps != null) {
        		cfgs = new CFG[tmps.length];
        		for (int i = 0; i < tmps.length; i++)
        			cfgs[i] = (CFG) tmps[i];
        	}
        	
        	if (cfgs != null) {
        		int x;
        		for (x = 0; x < cfgs.length; x++) {
        			System.out.println(cfgs[x].actionName);
        		}      		
        	}
        	System.out.println("@FINISH WinningSet");
        	
        	System.out.println("[WinningSet3] pruned: " + removedCFGs.size());
        	System.out.println("@START WinningSet2 pruned actions");
        	if (prunedCFGs != null) {
        		int x;
        		for (x = 0; x < prunedCFGs.length; x++) {
        			System.out.println("[WinningSet2 pruned] " + prunedCFGs[x].actionName);
        		}      		
        	} 	
        	System.out.println("@FINISH WinningSet2 pruned actions");		
		}         
    }

    private boolean traceCondition(HIR hir, StateEntry e, LinkedHashSet<StateEntry> h,
                                   LinkedHashSet<CFG> removedCFGs) {
        // Scans every CFG for the single goal e, collecting the new goals from all matches into h.
        LinkedList l = hir.getGraph().cfg;
        boolean any = false;
        for (int i = 0; i<l.size(); i++) {
            CFG cfg = (CFG) l.get(i);

            if (cfg.isStartAction()) continue; // cfg impossible to win

            // A CFG joins winningSet when any path in its body can make e hold, even if other
            // paths cannot.
            if (lookForCondition(hir, e, cfg.start, h)) {
                winningSet.add(cfg);
                any = true;
                if (Main.dfa_debug||Main.dfa_debug_solve||Main.dfa_debug_winningset) {
					System.out.println("[WinningSet3] adding action: " + cfg.actionName + " due to condition: " + e);
					// The CFG is taken out of removedCFGs only inside this debug block, so without
					// one of these three flags the pruned list keeps every CFG.
					removedCFGs.remove(cfg);
					System.out.println("[WinningSet3] remaining actions: " + removedCFGs.size());
                }
                // An action bound to an environment adds the goal that the environment contains
                // "you", so that being there becomes a condition to trace too.
                if (cfg.start.env != null) {
                	StateEntry entry = new StateEntry("you", cfg.start.env, StateEntry.WITHIN);
                    h.add(entry);
                }
            }
        }
        return any;
    }
    
    private boolean inVar(HIR hir, Variable v, String s2, CFGNode n) {
      // True when v names s2 directly, or when v is generic and s2 is in its type's set. Loop
      // variables without a declaration get their type from the enclosing LoopBeginNode.
      return (!v.generic && v.id.equals(s2)) ||
             (v.generic && v.decl == null && hir.findSet(findLoopVarType(n, v.id)).contains(s2)) ||
             (v.generic && v.decl != null && hir.findSet(v.decl.type).contains(s2));        
    }

    private boolean lookForCondition(HIR hir, StateEntry e, CFGNode n, LinkedHashSet<StateEntry> h) {
        boolean any = false;
        // Covers a straight chain of nodes. Branch arms are searched by recursion and end at their
        // MergeNode, where the arm's result is returned to the caller.
        for (; n != null; n = n.postNode) {
            if (n instanceof BranchNode) {
                BranchNode bn = (BranchNode) n;
                if (bn.falseBranch != null)
                    any |= lookForCondition(hir, e, bn.falseBranch, h);
                if (bn.trueBranch != null)
                    any |= lookForCondition(hir, e, bn.trueBranch, h);
                // step past the branch's post node in addition to the loop step
                n = n.postNode;
            }
            else if (n instanceof MergeNode) return any;
            else {
                if (n.stmt != null) {
                    if (n.stmt instanceof SetStmt && e.prop != null) {
                        SetStmt ss = (SetStmt) n.stmt;
                        // A set matches when it targets e's object and property and can produce
                        // e's value. Example: for goal loot!.win, a negative set of loot.win
                        // matches. An inverse set matches either value.
                        if (inVar(hir, ss.v, e.obj, n) &&
                            ss.property.equals(e.prop) &&
                            ((ss.positive && e.value) ||
                             (ss.negative && e.value == false) ||
                             ss.inverse)) {
                            // condition on e definitely appears
                            recordPath(hir, n, h);
                            any = true;
                        }
                    }
                    else if (n.stmt instanceof MoveStmt && e.within != null) {
                        MoveStmt ms = (MoveStmt) n.stmt;
                        if (inVar(hir, ms.subject, e.obj, n) &&
                            inVar(hir, (e.value ? ms.dest : ms.src), e.within, n)) {
                            recordPath(hir, n, h);
                            any = true;
                        }
                    } else if (n.stmt instanceof CounterStmt && e.c!= null) {
										CounterStmt cs = (CounterStmt) n.stmt;
										if (inVar(hir, cs.v, e.obj, n) &&
										    cs.property.equals(e.c)) {
										  // cs.number must parse as an int; a non-numeric string
										  // throws NumberFormatException.
										  int val = Integer.parseInt(cs.number); // check effect
										  
										  // Only ASSIGN and POSTINC can record a path. With ASSIGN,
										  // the path is recorded only when the constant and e.n
										  // satisfy the relation chosen by e.op. With POSTINC, it
										  // is always recorded.
										  if (cs.operator == CounterStmt.ASSIGN) {
										    switch (e.op) {
										      case CounterConditional.SMALLER:
										        if (val<e.n) recordPath(hir, n, h);
										        break;
										      case CounterConditional.BIGGER:
										        if (val>e.n) recordPath(hir, n, h);
										        break;
										      case CounterConditional.SMALLER_EQ:
										        if (val<=e.n) recordPath(hir, n, h);
										        break;
										      case CounterConditional.BIGGER_EQ:
										        if (val>=e.n) recordPath(hir, n, h);
										        break;
										      case CounterConditional.NOT_EQ:
										        if (val!=e.n) recordPath(hir, n, h);
										        break;
										      case CounterConditional.EQUALS:
										        if (val==e.n) recordPath(hir, n, h);
										        break;
										    }
										  } else if (cs.operator == CounterStmt.POSTINC) {
										    recordPath(hir, n, h);
										  }
										  // any is set for every counter statement on the right
										  // object and counter, even when the ASSIGN relation
										  // fails and no path was recorded.
										  any = true;                 
										}
										      	
                    }
                }  
            }
        }
                
        return any;
    }

    private void recordPath(HIR hir, CFGNode n, LinkedHashSet<StateEntry> h) {
        // if statements deeper in parse tree come before more shallow
        // since deeper nodes added lower in tree
        // assume no duplicates!
        LinkedHashSet<StateEntry> h2 = new LinkedHashSet();
        
        // n2 is the node the walk just came from. It starts as n's successor, so the first step
        // never counts as entering from a branch arm.
        CFGNode n2 = n.postNode;
        while (n != null) {
            if (n instanceof BranchNode) {
                BranchNode bn = (BranchNode) n;
                // Tells which arm the walk came up through. A first node equal to neither arm ends
                // the program. Coming from the false arm records the condition negated (ok false);
                // any other case records it as taken (ok true).
                if (bn.falseBranch != null && bn.trueBranch != n2) {
                    if (bn.trueBranch != null && bn.falseBranch != n2) {
                        System.err.println("lost path information: " + n2 + " -> " + n);
                        System.exit(1);
                    }
                    else if (!bn.usesCounters)
                        recordConditional(hir, bn.c, h2, false, n);
                    else
                        recordConditional(hir, bn.counterCond, h2, false, n);
                }
                else if (!bn.usesCounters)
                    recordConditional(hir, bn.c, h2, true, n);
                else
                    recordConditional(hir, bn.counterCond, h2, true, n);
            }
            else if (n.stmt != null) {
                if (n.stmt instanceof SetStmt) {
                    SetStmt ss = (SetStmt) n.stmt;
                    // A plain set records its property with value equal to ss.negative. Example: a
                    // set with negative false records obj!.prop as a prior goal. Inverse sets add
                    // nothing.
                    if (!(ss.inverse) && !(ss.maybe))
                      recordConditionalProperty(hir, ss.v, ss.property, h2, false, ss.negative, n);
                    // a maybe-set leaves the property unknown, so forget it
                    else if (ss.maybe) unrecordConditionalProperty(hir, ss.v, ss.property, h2, n);
                } else if (n.stmt instanceof MoveStmt) {
                    // Moving a subject out of src needs it to be in src first, so "src contains
                    // subject" is recorded; dest does not add a goal.
                    MoveStmt ms = (MoveStmt) n.stmt;
                    recordConditionalMove(hir, ms.subject, ms.src, ms.dest, h2, n);
                }
            }

            // The walk goes back through preNode to the CFG's first node. Nodes further back are
            // handled later, so their addPriorCond calls can replace entries from nodes nearer the
            // target.
            n2 = n;
            n = n.preNode; // important - assume no preNode is a merge node
        }
        
        // h2 is built separately per path and only merged at the end, so the replacements
        // addPriorCond makes on one path never remove entries from another path.
        h.addAll(h2);
    }

    private void addPriorCond(StateEntry se, LinkedHashSet<StateEntry> h) {
        // The new entry displaces its inverse, so one path never yields both obj.p and obj!.p.
        // Example: h holds loot!.win, and adding loot.win leaves only loot.win.
        StateEntry se2 = se.invert();
        if (h.contains(se2)) h.remove(se2);  // conditional; actually both can be true
        h.add(se);
    }

	public void recordConditional(HIR hir, Conditional c, LinkedHashSet<StateEntry> h, boolean ok, CFGNode n) {
		// Both sides of an infix conditional are recorded with the same ok, so each side becomes
		// its own goal.
		recordConditionalValue(hir, c.lhs, h, ok, n);
		if (c.infix)
		recordConditionalValue(hir, c.rhs, h, ok, n);
	}

	public void recordConditional(HIR hir, CounterConditional c, LinkedHashSet<StateEntry> h, boolean ok, CFGNode n) {
		if (c.lhs.property) {
			// On the untaken arm the operator is inverted. Example: c < 3 reached through the
			// false arm records c >= 3, assuming invertOp yields the complement.
			int op = (ok ? c.operator : c.invertOp());
			Variable v = c.lhs.v;
			// The right side must be a numeric literal; parseInt throws on anything else.
			int val = Integer.parseInt(c.rhs.value);
			if (!v.generic) {
				addPriorCond(new StateEntry(v.id, 
						c.lhs.w.id, op, val), h);
			}
			else {
				// A generic variable expands into one entry for each member of its set, all with
				// the same counter, operator and value.
				String[] ss = hir.findSet(v.decl == null ? findLoopVarType(n, v.id) : v.decl.type).contentsArray();
				for (int i = 0; i<ss.length; i++)
					addPriorCond(new StateEntry(ss[i], 
							c.lhs.w.id, op, val), h);
			}
		}
		else {
			System.err.println("Why is there anything other than a property here?");
			System.exit(1);
		}
	}
  
    private void recordConditionalMove(HIR hir, Variable subject, Variable src,
			Variable dest, LinkedHashSet<StateEntry> h, CFGNode n) {
    	// The four cases only differ in which of subject and src are expanded. Generic ones become
    	// every member of their set, so the generic-by-generic case records each pairing.
    	if (!subject.generic) {
    		if (!src.generic) {
	    		addPriorCond(new StateEntry(subject.id, 
	    				src.id, StateEntry.WITHIN, true), h);
	    	}
	    	else {
	    		String[] ss = hir.findSet(src.decl == null ? findLoopVarType(n, src.id) : src.decl.type).contentsArray();
	    		for (int i = 0; i<ss.length; i++)
		    		addPriorCond(new StateEntry(subject.id, 
		    				ss[i], StateEntry.WITHIN, true), h);
	    	}    		
    	}
    	else {
    		if (!src.generic) {
	    		String[] subjs = hir.findSet(subject.decl == null ? findLoopVarType(n, subject.id) : subject.decl.type).contentsArray();
	    		for (int i = 0; i<subjs.length; i++)
		    		addPriorCond(new StateEntry(subjs[i], 
		    				src.id, StateEntry.WITHIN, true), h);
	    	}
	    	else {
	    		String[] subjs = hir.findSet(subject.decl == null ? findLoopVarType(n, subject.id) : subject.decl.type).contentsArray();
	    		for (int i = 0; i<subjs.length; i++) {
		    		String[] ss = hir.findSet(src.decl == null ? findLoopVarType(n, src.id) : src.decl.type).contentsArray();
		    		for (int j = 0; j<ss.length; j++)
			    		addPriorCond(new StateEntry(subjs[i], 
			    				ss[j], StateEntry.WITHIN, true), h);
	    		}
	    	}
    	}
		
	}

  private void recordConditionalValue(HIR hir, Value v, LinkedHashSet<StateEntry> h, boolean ok, CFGNode n) {
      // Property tests go to recordConditionalProperty, and containment tests become WITHIN
      // entries. Any other value kind ends the program.
      if (v.property) {
          recordConditionalProperty(hir, v.v, v.w.id, h, ok, v.invert, n);
      }
      else if (v.contains) {
          Variable v1 = v.v;
          Variable v2 = v.w;
    	  if (!v1.generic) {
    		  if (!v2.generic) {
                  // The entry's obj is the contained item v2 and within is the container v1. Its
                  // value is !invert on the taken arm and invert on the other, so a false-arm test
                  // of "v1 contains v2" records v1 !contains v2.
                  addPriorCond(new StateEntry(v2.id, 
                		  v1.id, StateEntry.WITHIN, (ok ? !v.invert : v.invert)), h);
    		  }
    		  else {
    			  String[] ss = hir.findSet(v2.decl == null ? findLoopVarType(n, v2.id) : v2.decl.type).contentsArray();
    			  for (int i = 0; i<ss.length; i++)
                      addPriorCond(new StateEntry(ss[i], 
                    		  v1.id, StateEntry.WITHIN, (ok ? !v.invert : v.invert)), h);
    		  }
    	  }
    	  else {
    		  if (!v2.generic) {
    			  String[] ss = hir.findSet(v1.decl == null ? findLoopVarType(n, v1.id) : v1.decl.type).contentsArray();
    			  for (int i = 0; i<ss.length; i++)
                      addPriorCond(new StateEntry(v2.id, 
                    		  ss[i], StateEntry.WITHIN, (ok ? !v.invert : v.invert)), h);    				  
    		  }
    		  else {
    			  String[] ss = hir.findSet(v1.decl == null ? findLoopVarType(n, v1.id) : v1.decl.type).contentsArray();
    			  for (int i = 0; i<ss.length; i++) {
    				  String[] ss2 = hir.findSet(v2.decl == null ? findLoopVarType(n, v2.id) : v2.decl.type).contentsArray();
        			  for (int j = 0; j<ss2.length; j++)
        				  addPriorCond(new StateEntry(ss2[j], 
        						  ss[i], StateEntry.WITHIN, (ok ? !v.invert : v.invert)), h);    				  
    			  }
    		  }
    	  }
      }
      else {
        System.err.println("Why is there anything other than a property or contains here? " + v);
        System.exit(1);
      }
  } 

  /**
   * Value is !invert when ok and invert otherwise. Example: the test loot.win reached through its
   * false arm gives ok false, invert false, so loot!.win is recorded.
   */
  private void recordConditionalProperty(HIR hir, Variable v, String prop, LinkedHashSet<StateEntry> h, boolean ok, boolean invert, CFGNode n) {
      if (!v.generic) {
          addPriorCond(new StateEntry(v.id, 
              prop, (ok ? !invert : invert)), h);
      }
      else {
          String[] ss = hir.findSet(v.decl == null ? findLoopVarType(n, v.id) : v.decl.type).contentsArray();
          for (int i = 0; i<ss.length; i++)
              addPriorCond(new StateEntry(ss[i], 
                  prop, (ok ? !invert : invert)), h);
      }
  }  
  
  /**
   * Removes both the true and false entries for the property, on each object the variable can
   * stand for. Any goal on it recorded from nodes nearer the target is then dropped.
   */
  private void unrecordConditionalProperty(HIR hir, Variable v, String prop, LinkedHashSet<StateEntry> h, CFGNode n) {
      if (!v.generic) {
          h.remove(new StateEntry(v.id, 
              prop, true));
          h.remove(new StateEntry(v.id, 
              prop, false));
          
      }
      else {
      	String[] ss = hir.findSet(v.decl == null ? findLoopVarType(n, v.id) : v.decl.type).contentsArray();
          for (int i = 0; i<ss.length; i++)
          {
              h.remove(new StateEntry(ss[i], 
                  prop, true));
              h.remove(new StateEntry(ss[i], 
                  prop, false));
          }
      }
  }  
    
  /**
   * Searches backward from n's predecessor for the nearest loop that declares id and returns that
   * loop's declared type name.
   */
  private String findLoopVarType(CFGNode n, String id) {
    CFGNode n2 = n.preNode;
    while (n2 != null) {
      if (n2 instanceof LoopBeginNode) {
        LoopBeginNode lbn = (LoopBeginNode) n2;
        if (lbn.declName.equals(id))
          return lbn.declType;
        else
          System.out.println("[WinningSet3] loop var " + lbn.declName +  "!=" + id);
      }
      n2 = n2.preNode;
    }

    System.out.println("[WinningSet3] Unable to find loop var: " + id);
    // Reached when no enclosing loop declares id; callers pass this null straight on to
    // hir.findSet.
    return null;
  }
}
