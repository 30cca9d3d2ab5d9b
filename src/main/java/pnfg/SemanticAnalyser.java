/*
 * Builds an intermediate tree from a parsed game script by walking the parser's node tree depth
 * first and turning each construct into objects of pnfg.ast. Top-level results collect in public
 * maps and lists: objects, sets, timers, functions keyed by name and arity, threads, the start
 * action, and the actions held in decls. Statement nodes are appended to the current cmdlist. Each
 * nested body saves the enclosing list on cmdlistList in its in-hook and restores it in its
 * out-hook, and pushes a scope of declarations that generic variables are resolved against. Leaf
 * hooks leave results in shared temporaries such as v, w, val and intval, which the parent's
 * out-hook reads and clears, so the hooks rely on children finishing before their parent. Semantic
 * errors print a message, and most of them end the process with System.exit(1).
 */
package pnfg;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import pnfg.analysis.DepthFirstAdapter;
import pnfg.ast.Action;
import pnfg.ast.CommandSpec;
import pnfg.ast.Conditional;
import pnfg.ast.Counter;
import pnfg.ast.CounterConditional;
import pnfg.ast.CounterDecl;
import pnfg.ast.CounterStmt;
import pnfg.ast.DeclStmt;
import pnfg.ast.ForStmt;
import pnfg.ast.Function;
import pnfg.ast.FunctionCallStmt;
import pnfg.ast.IfStmt;
import pnfg.ast.IntValue;
import pnfg.ast.LocalStmt;
import pnfg.ast.MoveBlock;
import pnfg.ast.MoveStmt;
import pnfg.ast.ObjectDecl;
import pnfg.ast.OutputStmt;
import pnfg.ast.SetDecl;
import pnfg.ast.SetStmt;
import pnfg.ast.StateDecl;
import pnfg.ast.StmtList;
import pnfg.ast.ThreadObject;
import pnfg.ast.Value;
import pnfg.ast.Variable;
import pnfg.node.AActiondecl;
import pnfg.node.AAndComparisons;
import pnfg.node.ACommandspec;
import pnfg.node.ACommandspechead;
import pnfg.node.ACommandspectail;
import pnfg.node.AComparisonCounterconditional;
import pnfg.node.ACondbiggerConditionalcomparisons;
import pnfg.node.ACondbiggerEqConditionalcomparisons;
import pnfg.node.ACondequalsConditionalcomparisons;
import pnfg.node.ACondlhs;
import pnfg.node.ACondnotEqConditionalcomparisons;
import pnfg.node.ACondsmallerConditionalcomparisons;
import pnfg.node.ACondsmallerEqConditionalcomparisons;
import pnfg.node.AContainsObjectstate;
import pnfg.node.ACountercondlhs;
import pnfg.node.ACounterdecl;
import pnfg.node.ACounterlist;
import pnfg.node.ACounterlisttail;
import pnfg.node.ADeclVarordecl;
import pnfg.node.ADontincludeElement;
import pnfg.node.AElementlist;
import pnfg.node.AElementlisttail;
import pnfg.node.AEnterMoveblockhead;
import pnfg.node.AExitMoveblockhead;
import pnfg.node.AForstmt;
import pnfg.node.AFunctioncall;
import pnfg.node.AFunctiondecl;
import pnfg.node.AIdVariable;
import pnfg.node.AIfstmt;
import pnfg.node.AIfstmthead;
import pnfg.node.AIncludeElement;
import pnfg.node.AInfixConditional;
import pnfg.node.AIntvalue;
import pnfg.node.AJustelse;
import pnfg.node.ALabeldecl;
import pnfg.node.ALocaldeclstmt;
import pnfg.node.ALocallist;
import pnfg.node.AMaybesetSetstmt;
import pnfg.node.AMaybeunsetSetstmt;
import pnfg.node.AMinusequalsCounterstmt;
import pnfg.node.AMinusequalsTimerstmt;
import pnfg.node.AMinusminusCounterstmt;
import pnfg.node.AMinusminusTimerstmt;
import pnfg.node.AMoveblock;
import pnfg.node.AMovestmt;
import pnfg.node.AMovestmthead;
import pnfg.node.AMovestmtheadhead;
import pnfg.node.ANotSetstmt;
import pnfg.node.ANotcontainsObjectstate;
import pnfg.node.ANotvarObjectstate;
import pnfg.node.AObject;
import pnfg.node.AObjectObjecthead;
import pnfg.node.AObjectstatetail;
import pnfg.node.AOrComparisons;
import pnfg.node.AOutputstmt;
import pnfg.node.AParForstmthead;
import pnfg.node.AParams;
import pnfg.node.AParamstail;
import pnfg.node.APlusequalsCounterstmt;
import pnfg.node.APlusequalsTimerstmt;
import pnfg.node.APlusplusCounterstmt;
import pnfg.node.APlusplusTimerstmt;
import pnfg.node.ARoomObjecthead;
import pnfg.node.ASeqForstmthead;
import pnfg.node.ASetCounterstmt;
import pnfg.node.ASetSetstmt;
import pnfg.node.ASetTimerstmt;
import pnfg.node.ASetaddSet;
import pnfg.node.ASetsimpleSet;
import pnfg.node.ASetsubtractSet;
import pnfg.node.ASetsuffix;
import pnfg.node.AStartdecl;
import pnfg.node.AStatedecl;
import pnfg.node.AStatelist;
import pnfg.node.AStatelisttail;
import pnfg.node.ATestConditional;
import pnfg.node.AThreadconddecl;
import pnfg.node.AThreadsimpledecl;
import pnfg.node.ATimerdecl;
import pnfg.node.AUnsetSetstmt;
import pnfg.node.AVarObjectstate;
import pnfg.node.AVarValue;
import pnfg.node.AVarVariable;
import pnfg.node.AVarVarordecl;
import pnfg.node.AVardecl;
import pnfg.node.AVardeclstmt;
import pnfg.node.AVardeclstmttail;
import pnfg.node.AVardeclstmttype;
import pnfg.node.PCmd;
import pnfg.node.PElement;
import pnfg.node.PParamstail;

public class SemanticAnalyser
	extends DepthFirstAdapter
{

    /* State fields */

	public LinkedHashMap objects = new LinkedHashMap();
	/**
	 * Maps a set name to its SetDecl; a second definition of the same name ends the process, so
	 * each name maps to exactly one definition.
	 */
	public LinkedHashMap sets = new LinkedHashMap();
	/**
	 * Declarations of the object being built, or the top-level ones outside any object; inAObject
	 * swaps in a fresh set and outAObject restores the saved one.
	 */
	public LinkedHashSet decls = new LinkedHashSet();
	/**
	 * Maps a timer name to its Counter, filled by outATimerdecl; a repeated name ends the process.
	 */
	public LinkedHashMap timers = new LinkedHashMap();
	/**
	 * The key is the function name followed by its parameter count, so 'f' with two parameters is
	 * stored under 'f2'; a later declaration with the same key replaces the earlier one.
	 */
	public LinkedHashMap functions = new LinkedHashMap();
	/**
	 * One ThreadObject per thread declaration, in source order.
	 */
	public Vector threads = new Vector();
	/**
	 * Set by outAStartdecl; a later start declaration replaces an earlier one.
	 */
	public Action startAction;
	/**
	 * Stack of declaration lists with the innermost first: bodies push with addFirst on entry and
	 * pop with removeFirst on exit, and findDeclStmt scans from the front so inner declarations
	 * shadow outer ones.
	 */
	LinkedList scope = new LinkedList();
	
    /* ObjectDecl temporaries */
	LinkedHashSet olddecls;

    /* State temporaries */

	LinkedList statelist;

    /* Counter temporaries */
    
    LinkedList counterlist;

    /* Script temporaries */

	LinkedList cmdlist;
	/**
	 * Stack of enclosing statement lists: each nested body appends the current cmdlist here before
	 * starting a new one and takes it back with removeLast, so pushes and pops must pair up.
	 */
	LinkedList cmdlistList = new LinkedList();
	/**
	 * Stack of enclosing if statements, so an if nested in another if's body restores the outer
	 * ifstmt when it finishes.
	 */
	LinkedList ifstmts = new LinkedList();
	/**
	 * This is a stack of enclosing for statements, kept like ifstmts for a for nested in another
	 * for's body.
	 */
	LinkedList forstmts = new LinkedList();

    /* Temporary values of various types of object necessary
       for constructing the real AST
       (Storing them allows the easy construction of chains of nodes) */
    CommandSpec cmdspec;
    /**
     * Conditional being built; outACondlhs creates it with the left value and outAInfixConditional
     * fills in the connective and the right value.
     */
    Conditional c;
    /**
     * Counter comparison being built; its left side comes from val and its right side from intval.
     */
    CounterConditional counterCond;
    /**
     * If statement under construction, whose condition fields the conditional hooks set.
     */
    IfStmt ifstmt;
    /**
     * For statement created by a for head and completed by outAForstmt.
     */
    ForStmt forstmt;
    /**
     * Move statement whose subject, source and destination are taken from v by three successive
     * hooks.
     */
    MoveStmt movestmt;
    /**
     * Object declaration being built; the label, counter and move-block hooks write into it, so
     * they need an enclosing object.
     */
    ObjectDecl od;
    /**
     * Parameter names gathered by caseAParams and caseAParamstail; filled only while a function
     * declaration or call is processed, and null otherwise.
     */
    Vector params;

    /**
     * Block opened by an enter head; outAMoveblock attaches it to od and clears it.
     */
    MoveBlock enterBlock;
    MoveBlock exitBlock;
    /**
     * Type and name from the most recent variable declaration, consumed and cleared by whichever
     * hook uses them.
     */
    String declType;
    String declName;

	/**
	 * Last variable visited; each consumer reads it and sets it back to null so a stale variable
	 * is not reused.
	 */
	Variable v;
	/**
	 * Holds the first variable of a two-variable object state while v is overwritten by the
	 * second.
	 */
	Variable w;
	Variable x;
	/**
	 * Last value built by an object-state or variable-value hook, read by the conditional hooks.
	 */
	Value val;
	/**
	 * Last integer literal, used as the right side of a counter comparison.
	 */
	IntValue intval;

	/**
	 * Writes element y's identifier into s[i], prefixed with '!' when the element is excluded, so
	 * an excluded 'key' becomes '!key'; any other element type prints its class and a stack trace
	 * and ends the process.
	 */
	private void addToSet(String s[], int i, PElement y) {
		if(y instanceof AIncludeElement) {
			s[i] = ((AIncludeElement)y).getId().getText();
		} else if (y instanceof ADontincludeElement) {
			ADontincludeElement z = (ADontincludeElement)y;
			s[i] = "!"+(z.getId().getText());
		} else {
			System.out.println("Unexpected class: "+y.getClass());
			new Throwable().printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Evaluates a set literal left to right into vv. Each element is added, or removed when
	 * written with a leading '-', and an element that names an already defined set stands for all
	 * of that set's members. For example, with A = {x, y}, the list 'A, z, -x' yields y, z.
	 * Vector.remove drops only the first occurrence and does nothing when the element is absent,
	 * while adding an element already present keeps both copies.
	 */
	public void outASetsimpleSet(ASetsimpleSet n) {
		String s = n.getId().getText();
		Vector vv = new Vector();
		AElementlist list = (AElementlist) n.getElementlist();
		{
			ListIterator listIter = list.getElementlisttail().listIterator();
			// The first element is read through its printed form; for a removal, substring(2)
			// skips the sign and the character after it before trimming.
			String y = list.getElement().toString().trim();
			if(y.startsWith("-")){
				//A "-x" is the first element
				String z = y.substring(2).trim();
				if(sets.containsKey(z)){
					//I'm subtracting a set, remove all its elements
					SetDecl sd = (SetDecl)sets.get(z);	
					for(int j=0; j<sd.contents.length; j++){
						vv.remove(sd.contents[j].toString());
					}	
					
				}
				else{
					//I'm subtracting a unique element
					vv.remove(z);
				}				
			}
			else {
				if(sets.containsKey(y.trim())){
					//I'm adding a set, add all its element in the definition
					SetDecl sd = (SetDecl)sets.get(y.trim());	
					for(int j=0; j<sd.contents.length; j++){
						vv.add(sd.contents[j].toString());
					}	
				}
				else {					
					//I'm adding a unique element
					vv.add(y);
				}
			}
			while (listIter.hasNext()) {
				AElementlisttail tail = (AElementlisttail) listIter.next();
				// Each tail's printed form has two characters before the element, which
				// substring(2) drops; a removal then starts with '-', and the same two-character
				// skip isolates the name.
				String z = tail.toString().substring(2).trim();				
				if(z.startsWith("-")){			
					String w = z.substring(2).trim();				
					if(sets.containsKey(w)){
						//I'm subtracting a set, remove all its elements
						SetDecl sd = (SetDecl)sets.get(w);	
						for(int j=0; j<sd.contents.length; j++){
							vv.remove(sd.contents[j].toString());
						}	
					}
					else{
						//I'm subtracting the unique element w
						vv.remove(w);
					}				
				}
				else {
					if(sets.containsKey(z.trim())){
						//I'm adding a set, add all its element in the definition
						SetDecl sd = (SetDecl)sets.get(z.trim());	
						for(int j=0; j<sd.contents.length; j++){
							vv.add(sd.contents[j].toString());
						}	
					}
					else{					
						//I'm adding the unique element z
						vv.add(z);
					}
				}				
			}
		}
		// The array keeps vv's order; the duplicate-name check runs after building, and a repeated
		// name ends the process before the map is touched.
		int size = vv.size();
		SetDecl sd = new SetDecl();
		sd.name = s;
		sd.contents = new String[size];
		for (int j = 0; j < vv.size(); j++) {
			sd.contents[j] = (String)vv.get(j);
		}
		if(sets.get(s) != null) {
			System.out.println("Duplicate set definition: "+s);
			System.exit(1);
		}
		sets.put(s, sd);
	}

	
	/**
	 * Defines a set as a copy of the named set minus the listed elements. Every listed element
	 * must be present or the process ends, so removing 'c' from {a, b} fails while removing 'a'
	 * yields {b}. The named set is not changed because getOriginalSet returns a fresh Vector.
	 */
	public void outASetsubtractSet(ASetsubtractSet n){
		String name = n.getId().getText();
		String subtract_name = n.getSetname().toString();
		Vector subtract = getOriginalSet(subtract_name);
		Vector s = getCurrentSet((AElementlist) n.getElementlist());
		for(int j=0; j<s.size(); j++){
			if(subtract.contains(s.elementAt(j))){
				subtract.remove(s.elementAt(j));
			}
			else{
				System.out.println("Cannot Remove - Set '"+subtract_name+"' does not contains the element "+ s.elementAt(j));
				System.exit(1);
			}
		}	
		addSet(name, subtract);
	}
	
	/**
	 * Defines a set as a copy of the named set plus the listed elements; an element already
	 * present ends the process, so adding 'c' to {a, b} gives {a, b, c} while adding 'a' fails.
	 */
	public void outASetaddSet(ASetaddSet n){
		String name = n.getId().getText();
		String add_name = n.getSetname().toString();
		Vector add = getOriginalSet(add_name);
		Vector s = getCurrentSet((AElementlist) n.getElementlist());
		for(int j=0; j<s.size(); j++){
			if(!add.contains(s.elementAt(j))){
				add.add(s.elementAt(j));
			}
			else{
				System.out.println("Cannot Add - Set '"+add_name+"' already contains the element "+ s.elementAt(j));
				System.exit(1);
			}
		}	
		addSet(name, add);
	}
	
	/**
	 * Stores v under name as a SetDecl whose contents are the elements' strings in vector order; a
	 * name that is already defined ends the process.
	 */
	private void addSet(String name, Vector v){
		SetDecl sd = new SetDecl();
		sd.name = name;
		Object[] arrayObject = v.toArray();
		String[] arrayString = new String[arrayObject.length]; 
		for(int k = 0; k<arrayObject.length; k++){
			arrayString[k] = arrayObject[k].toString();
		}
		sd.contents = arrayString;
		if(sets.get(name) != null) {
			System.out.println("Duplicate set definition: "+name);
			System.exit(1);
		}
		sets.put(name, sd);		
	}
	
	/**
	 * Looks up a set by its trimmed name, ending the process if it is undefined, and returns its
	 * members in a new Vector that callers may change freely.
	 */
	private Vector getOriginalSet(String s){
		String transformed = s.trim();
		if(!sets.keySet().contains(transformed)){
			System.out.println("The set: "+transformed+" is undefined");
			System.exit(1);
		}
		SetDecl sd = (SetDecl)sets.get(transformed);
		Vector set_vector = new Vector();
		for(int i = 0; i<sd.contents.length; i++){
			set_vector.add(sd.contents[i]);			
		}
		return set_vector;
	}
	
	/**
	 * Collects the identifiers of an element list in order, the head first and then each tail.
	 * Every element is cast to AIncludeElement, so an excluded element here throws
	 * ClassCastException.
	 */
	private Vector getCurrentSet(AElementlist list){
		Vector s = new Vector();
		LinkedList tail = list.getElementlisttail();
		tail.listIterator();
		ListIterator listIter = tail.listIterator();
		//add the first element
		AIncludeElement e = (AIncludeElement)list.getElement();
		String z = e.getId().getText();
		s.add(z);
		while(listIter.hasNext()){
			AElementlisttail t = (AElementlisttail) listIter.next();
			AIncludeElement elem = (AIncludeElement)t.getElement();
			String k = elem.getId().getText();
			s.add(k);			
		}
		return s;
	}
	

	/**
	 * Writes into od, so it works only inside an object declaration; the string token's text is
	 * stored unchanged.
	 */
	public void outALabeldecl(ALabeldecl n) {
		od.label = n.getString().getText();
	}

    /**
     * Opens a fresh statement list and scope for the block body; the head hook then records
     * whether this is an enter or an exit block.
     */
    public void inAMoveblock(AMoveblock n) {
        cmdlistList.add(cmdlist);
        cmdlist = new LinkedList();
        scope.addFirst(new LinkedList());
	}

	/**
	 * Attaches the finished body to whichever block the head created, hands that block to od, and
	 * then restores the enclosing list and scope. Clearing enterBlock and exitBlock keeps the next
	 * move block from reusing them.
	 */
	public void outAMoveblock(AMoveblock n) {
		if(enterBlock != null) {
			enterBlock.bodyStmts = StmtList.build(cmdlist);
			od.enterBlock = enterBlock;
			enterBlock = null;
		}
		if(exitBlock != null) {
			exitBlock.bodyStmts = StmtList.build(cmdlist);
			od.exitBlock = exitBlock;
			exitBlock = null;
		}
        cmdlist = (LinkedList)cmdlistList.removeLast();
        scope.removeFirst();
	}

	/**
	 * Only marks the kind of block; the body is filled in when the whole block closes.
	 */
	public void outAEnterMoveblockhead(AEnterMoveblockhead n) {
		enterBlock = new MoveBlock();
		enterBlock.type = "enter";
	}

	public void outAExitMoveblockhead(AExitMoveblockhead n) {
		exitBlock = new MoveBlock();
		exitBlock.type = "exit";
	}

	/**
	 * Starts a new object and saves the outer decls, so that actions and states declared inside
	 * belong to this object alone.
	 */
	public void inAObject(AObject n) {
		od = new ObjectDecl();
		olddecls = decls;
		decls = new LinkedHashSet();
	}

	/**
	 * The object kind comes from the head node's type; an unknown head prints its class, but the
	 * object is still stored with room unchanged. A repeated object name replaces the earlier
	 * entry in objects.
	 */
	public void outAObject(AObject n) {
		od.name = n.getId().getText();
		od.decls = decls;
		if(n.getObjecthead() instanceof AObjectObjecthead) {
			od.room = false;
		} else if (n.getObjecthead() instanceof ARoomObjecthead) {
			od.room = true;
		} else {
			System.out.println("What is this: "+n.getObjecthead().getClass());
		}
		objects.put(od.name, od);
		decls = olddecls;
	}

	/**
	 * Turns the collected state names into an array in list order, counting first to size it, and
	 * adds the StateDecl to the current decls.
	 */
	public void outAStatedecl(AStatedecl n) {
		ListIterator statelistIter = statelist.listIterator();
		int i = 0;
		while(statelistIter.hasNext()) {
			statelistIter.next();
			i+=1;
		}
		StateDecl statedecl = new StateDecl();
		statedecl.states = new String[i];
		statelistIter = statelist.listIterator();
		i = 0;
		while(statelistIter.hasNext()) {
			statedecl.states[i] = (String)statelistIter.next();
			i+=1;
		}
		decls.add(statedecl);
	}

	public void inAStatelist(AStatelist n) {
        statelist = new LinkedList();
    }

	/**
	 * In a depth-first walk the tail hooks finish before this parent hook, so the tails are
	 * already in the list and the head name goes in front with addFirst; 'a, b, c' becomes [a, b,
	 * c].
	 */
	public void outAStatelist(AStatelist n) {
		statelist.addFirst(n.getId().getText());
    }

	public void outAStatelisttail(AStatelisttail n) {
        statelist.add(n.getId().getText());
    }



	/**
	 * Builds one Counter per entry of counterlist and registers it in timers under its name,
	 * ending the process on a name that any timer already uses.
	 */
	public void outATimerdecl(ATimerdecl n){
		ListIterator counterlistIter = counterlist.listIterator();
		int i = 0;
		while(counterlistIter.hasNext()) {
			counterlistIter.next();
			i+=1;
		}
		counterlistIter = counterlist.listIterator();
		i = 0;
		while(counterlistIter.hasNext()) {			
			String timer = (String)counterlistIter.next();
			Counter cd = new Counter(getNameFromDecl(timer), getMinFromDecl(timer), getMaxFromDecl(timer));
			if (timers.containsKey(cd.name)) {
				System.out.println("Duplicate definition of timer: " + cd.name);
				System.exit(1);
			}
			timers.put(cd.name, cd);
		}
	}

	/**
	 * Entries have the form name|min|max, as built by the counter list hooks; this returns the
	 * text before the first bar, e.g. 'hp' from 'hp|0 |10 '.
	 */
	private String getNameFromDecl(String declString){
		return declString.substring(0, declString.indexOf('|'));
	}
	
	/**
	 * Returns the text between the two bars minus its last character, so 'hp|0 |10 ' gives '0'.
	 */
	private String getMinFromDecl(String declString){
		return declString.substring(declString.indexOf('|')+1, declString.indexOf('|', declString.indexOf('|')+1 )-1);
	}
	
	/**
	 * Returns the text after the second bar minus its last character, so 'hp|0 |10 ' gives '10'.
	 */
	private String getMaxFromDecl(String declString){
		return declString.substring(declString.indexOf('|', declString.indexOf('|')+1)+1, declString.length()-1);
	}
	
	/**
	 * Adds each listed counter to the current object od, so this needs an enclosing object. Names
	 * already seen in this one declaration are tracked in s, and a repeat ends the process; names
	 * from earlier declarations are not checked here.
	 */
	public void outACounterdecl(ACounterdecl n){
		ListIterator counterlistIter = counterlist.listIterator();
		int i = 0;
		while(counterlistIter.hasNext()) {
			counterlistIter.next();
			i+=1;
		}
		CounterDecl cd = new CounterDecl();
		cd.counters = new String[i];
		String[] s = new String[i]; 
		counterlistIter = counterlist.listIterator();
		i = 0;
		while(counterlistIter.hasNext()) {			
			String declString = (String)counterlistIter.next();			
			if(counterExists(s, i, getNameFromDecl(declString))){
				System.out.println("Duplicate definition of counter: "+getNameFromDecl(declString));
				System.exit(1);
			}
			Counter cd_temp = new Counter(getNameFromDecl(declString), getMinFromDecl(declString), getMaxFromDecl(declString));
			od.addCounter(cd_temp);
			s[i] = getNameFromDecl(declString);			
			i+=1;
		}
	}

	/**
	 * Reports whether c occurs among the first size entries of l; entries at index size and beyond
	 * are not yet filled and are never read.
	 */
	private boolean counterExists(String[] l, int size, String c){
		if(size == 0){
			return false;
		}
		else{
			for(int j=0; j<size; j++){
				if(l[j].equals(c)){
					return true;
				}
			}
			return false;
		}
	}

	public void inACounterlist(ACounterlist n) {
        counterlist = new LinkedList();
    }

	public void outACounterlist(ACounterlist n) {
		// Same ordering as the state list: the tails are appended first, then the head goes in
		// front. The min and max parts come from the nodes' printed forms.
		counterlist.addFirst(n.getId().getText()+"|"+n.getNumber()+"|"+n.getCounterend());
    }

	public void outACounterlisttail(ACounterlisttail n) {
        counterlist.add(n.getId().getText()+"|"+n.getNumber()+"|"+n.getCounterend());
    }




	/* Thread definitions */

	public void inAThreadsimpledecl(AThreadsimpledecl n) {
        // A thread body gets its own statement list but no new scope, so generic variables inside
        // it resolve only against scopes already open.
        cmdlistList.add(cmdlist);
        cmdlist = new LinkedList();
	}

	/**
	 * A conditional thread is built as an if statement whose condition the conditional hooks fill
	 * in; ifstmt is replaced here without being saved on ifstmts.
	 */
	public void inAThreadconddecl(AThreadconddecl n) {
        cmdlistList.add(cmdlist);
        cmdlist = new LinkedList();
        c = null;
        counterCond = null;
        ifstmt = new IfStmt();
	}

	public void outAThreadconddecl(AThreadconddecl n) {
		// Wraps the if statement in a one-statement list, which becomes the thread's whole body.
		LinkedList cmdlist2 = new LinkedList();
		ifstmt.thenStmts = StmtList.build(cmdlist);
		cmdlist2.add(ifstmt);
		ifstmt = null;
		ThreadObject t = new ThreadObject();
		t.stmts = StmtList.build(cmdlist2);
		threads.add(t);
        cmdlist = (LinkedList)cmdlistList.removeLast();
	}
    
	/**
	 * Stores the thread and restores the enclosing statement list.
	 */
	public void outAThreadsimpledecl(AThreadsimpledecl n) {
		ThreadObject t = new ThreadObject();
		t.stmts = StmtList.build(cmdlist);
		threads.add(t);
        cmdlist = (LinkedList)cmdlistList.removeLast();
	}
    
    /*
     * Defining and calling functions
     */

	public void caseAFunctiondecl(AFunctiondecl n) {
		// Overrides the default walk to control the order: parameters are gathered first, then a
		// scope and a statement list are opened and only the command children are visited. The
		// scope popped at the end is kept in fn.scope and holds the declarations made in the body.
		Function fn = new Function();
		fn.name = n.getId().getText();
		params = new Vector();
		if(n.getParams() != null) {
			n.getParams().apply(this);
			fn.params = new String[params.size()];
			for (int i = 0; i < params.size(); i++) {
				fn.params[i] = params.elementAt(i).toString();
	      	}
		} else {
			fn.params = new String[0];
		}
        scope.addFirst(new LinkedList());
        cmdlistList.add(cmdlist);
        cmdlist = new LinkedList();
		for (Object cmd: n.getCmd().toArray()) {
            ((PCmd)cmd).apply(this);
		}
		fn.stmts = StmtList.build(cmdlist);
		// Keying by name plus arity lets functions with the same name but different parameter
		// counts coexist, e.g. 'move' with one parameter is stored as 'move1'.
		functions.put((fn.name+fn.params.length), fn);
        cmdlist = (LinkedList)cmdlistList.removeLast();
        fn.scope=((LinkedList)scope.removeFirst());
        params = null;
	}
    
	public void caseAParams(AParams n) {
		// Adds the head parameter, then applies each tail, which adds its own name, so params ends
		// up in source order.
		params.add(n.getId().getText());
		for(Object pt: n.getParamstail().toArray()) {
			((PParamstail)pt).apply(this);
		}
	}

	public void caseAParamstail(AParamstail n) {
		params.add(n.getId().getText());
	}

	public void caseAFunctioncall(AFunctioncall n) {
		// Records the call with its argument names as plain strings; the arguments are not checked
		// against functions or scope here, and a call without arguments gets an empty array.
		FunctionCallStmt fn = new FunctionCallStmt();
		fn.name = n.getId().getText();
		params = new Vector();
		if(n.getParams() != null) {
			n.getParams().apply(this);
			fn.params = new String[params.size()];
			for (int i = 0; i < params.size(); i++) {
				fn.params[i] = params.elementAt(i).toString();
	      	}
		} else {
			fn.params = new String[0];
		}
        cmdlist.add(fn);
        params = null;
	}

	/* If Statements */

	public void inAIfstmthead(AIfstmthead n) {
        // Saves the outer statement list and if statement before starting a new one, and clears
        // both condition temporaries so the new condition does not inherit the previous one.
        cmdlistList.add(cmdlist);
        cmdlist = new LinkedList();
        ifstmts.add(ifstmt);
        c = null;
        counterCond = null;
        ifstmt = new IfStmt();
		scope.addFirst(new LinkedList());
	}

	/**
	 * The else body gets its own list and scope, like the then body.
	 */
	public void inAJustelse(AJustelse n) {
        cmdlistList.add(cmdlist);
        cmdlist = new LinkedList();
		scope.addFirst(new LinkedList());
	}

	/**
	 * The scope pushed by inAIfstmthead is popped here, after the whole statement including any
	 * else part. The finished if goes into the enclosing list that outAIfstmthead already
	 * restored, and the outer if statement comes back from ifstmts.
	 */
	public void outAIfstmt(AIfstmt n) {
		cmdlist.add(ifstmt);
        ifstmt = (IfStmt)ifstmts.removeLast();
		scope.removeFirst();
	}

	/**
	 * Closes the then body and restores the list that will receive the if statement.
	 */
	public void outAIfstmthead(AIfstmthead n) {
		ifstmt.thenStmts = StmtList.build(cmdlist);
        cmdlist = (LinkedList)cmdlistList.removeLast();
	}

	/**
	 * The else body is stored as a second IfStmt without a condition, with usesCounters copied
	 * from the parent.
	 */
	public void outAJustelse(AJustelse n) {
		IfStmt i = new IfStmt();
		ifstmt.elsePart = i;
		i.usesCounters = ifstmt.usesCounters;
		i.thenStmts = StmtList.build(cmdlist);
        cmdlist = (LinkedList)cmdlistList.removeLast();
		scope.removeFirst();
	}
	
	/*
	 * Counter conditionals
	 */

	public void outAComparisonCounterconditional(AComparisonCounterconditional n) {
		// The left side was set in outACountercondlhs; the right side is the last integer literal,
		// and the operator follows the comparison node's type. intval is cleared so it is not
		// reused.
		counterCond.rhs = intval;
		intval = null;
		if (n.getConditionalcomparisons() instanceof ACondequalsConditionalcomparisons) {
			counterCond.operator = CounterConditional.EQUALS;
		} else if (n.getConditionalcomparisons() instanceof ACondsmallerConditionalcomparisons) {
			counterCond.operator = CounterConditional.SMALLER;
		} else if (n.getConditionalcomparisons() instanceof ACondsmallerEqConditionalcomparisons) {
			counterCond.operator = CounterConditional.SMALLER_EQ;
		} else if(n.getConditionalcomparisons() instanceof ACondbiggerConditionalcomparisons) {
			counterCond.operator = CounterConditional.BIGGER;
		} else if(n.getConditionalcomparisons() instanceof ACondbiggerEqConditionalcomparisons) {
			counterCond.operator = CounterConditional.BIGGER_EQ;
		} else if (n.getConditionalcomparisons() instanceof ACondnotEqConditionalcomparisons) {
			counterCond.operator = CounterConditional.NOT_EQ;
		} else {
			System.out.println("Unexpected type: "+n.getConditionalcomparisons().getClass());
			new Throwable().printStackTrace();
			System.exit(1);
		}
	}

	/* Conditionals */

	public void outAInfixConditional(AInfixConditional n) {
		// Completes the conditional opened by outACondlhs with the right-side value and its
		// connective; any other connective ends the process.
		c.rhs = val;
        val = null;
		if (n.getComparisons() instanceof AAndComparisons) {
			c.operator = Conditional.AND;
		} else if (n.getComparisons() instanceof AOrComparisons) {
			c.operator = Conditional.OR;
		} else {
			System.out.println("Unexpected type: "+n.getComparisons().getClass());
			new Throwable().printStackTrace();
			System.exit(1);
		}
		ifstmt.c = c;
		ifstmt.usesCounters = false;
	}

	public void outACondlhs(ACondlhs n) {
		// Creates the conditional as soon as the left side is done, so the right side can
		// overwrite val without losing the left. Setting usesCounters to false marks that
		// ifstmt.c, not counterCond, holds the condition.
		c = new Conditional();
		c.infix = true;
		c.lhs = val;
		ifstmt.c = c;
		ifstmt.usesCounters = false;
	}
	
	public void outACountercondlhs(ACountercondlhs n) {		
		// Counter comparisons keep their condition in counterCond and set usesCounters to true.
		counterCond = new CounterConditional();		
		counterCond.lhs = val;	
		ifstmt.counterCond = counterCond;
		ifstmt.usesCounters = true;
	}

	public void outATestConditional(ATestConditional n) {
		// A lone value test uses nofix and has only a left side.
		c = new Conditional();
		c.nofix = true;
		c.lhs = val;
		ifstmt.c = c;
		ifstmt.usesCounters = false;
		val = null;
	}

	/* sequential for */
	
	public void outASeqForstmthead(ASeqForstmthead n) {
        // Takes the loop variable's type and name left by outAVardecl and clears them so a later
        // declaration statement does not see them.
        forstmt = new ForStmt();
        forstmt.declType = declType;
        forstmt.declName = declName;
        declType = null;
        declName = null;
	}
    
	/* parallel for */

	public void outAParForstmthead(AParForstmthead n) {
        // Same as the sequential head, with forall set.
        forstmt = new ForStmt();
        forstmt.declType = declType;
        forstmt.declName = declName;
        forstmt.forall = true;
        declType = null;
        declName = null;
	}

    public void inAForstmt(AForstmt n) {
        // The for head is a child visited after this hook, so the value saved on forstmts is the
        // enclosing loop's statement, or null at the outermost level.
        forstmts.add(forstmt);
        cmdlistList.add(cmdlist);
        cmdlist = new LinkedList();
        scope.addFirst(new LinkedList());
    }

    public void outAForstmt(AForstmt n) {
        // Builds the body, restores the enclosing list before adding the loop to it, and brings
        // back the outer loop statement.
        forstmt.bodyStmts = StmtList.build(cmdlist);
        cmdlist = (LinkedList)cmdlistList.removeLast();
        scope.removeFirst();
        cmdlist.add(forstmt);
        forstmt = (ForStmt)forstmts.removeLast();
    }

	/* Action definitions */

	public void inAStartdecl(AStartdecl n) {
        // The start body replaces cmdlist without saving it, so it is handled as a top-level body
        // with no other list open.
        cmdlist = new LinkedList();
        scope.addFirst(new LinkedList());
	}

	public void outAStartdecl(AStartdecl n) {
        startAction = new Action();
        startAction.stmts = StmtList.build(cmdlist);
        // cmdlist is left null after the start body, so a statement hook reached outside any body
        // would throw NullPointerException.
        cmdlist = null;
        scope.removeFirst();
	}


	public void inAActiondecl(AActiondecl n) {
        cmdlist = new LinkedList();
        // Pushes a scope first, so the command-spec declarations that the head and tail hooks add
        // to the front scope belong to this action.
        scope.addFirst(new LinkedList());
	}

	public void outAActiondecl(AActiondecl n) {
		Action action = new Action();
        action.c = cmdspec;
        // Compares the command spec's printed form with every action already in decls; a match
        // only prints an error, and the duplicate is still added.
        for (Object obj: decls) {
            if (obj instanceof Action) {
                Action act = (Action) obj;
                if (cmdspec.toString().equals(act.c.toString())) {
                    System.out.println("Semantic ERROR: duplicate action "+cmdspec.toString()+" in the same scope");
                }
            }
        }
        cmdspec = null;
		action.stmts = StmtList.build(cmdlist);
		decls.add(action);
        cmdlist = null;
        scope.removeFirst();
	}

	public void outACommandspectail(ACommandspectail n) {
        // The right side is either a variable left in v or a declaration left in declType and
        // declName, which is added to the innermost scope so body statements can resolve it.
        if (v != null) {
            cmdspec.rhsv = v;
            v = null;
        } else {
            DeclStmt ds = new DeclStmt();
            ds.type = declType;
            ds.decls = new String[1];
            ds.decls[0] = declName;
            cmdspec.rhsd = ds;
            ((LinkedList)scope.getFirst()).add(ds);
            declType = null;
            declName = null;
        }
	}
    
	public void outACommandspechead(ACommandspechead n) {
        // Starts the command spec; the left side is handled like the right side in
        // outACommandspectail.
        cmdspec = new CommandSpec();
        if (v != null) {
            cmdspec.lhsv = v;
            v = null;
        } else {
            DeclStmt ds = new DeclStmt();
            ds.type = declType;
            ds.decls = new String[1];
            ds.decls[0] = declName;
            cmdspec.lhsd = ds;
            ((LinkedList)scope.getFirst()).add(ds);
            declType = null;
            declName = null;
        }
	}
	
	public void outACommandspec(ACommandspec n) {
        // Runs after the head and tail hooks, so cmdspec already exists when the command name is
        // set.
        cmdspec.cmd = n.getId().getText();
	}

    /* Variable (possibly local) declaration */

    public void outAVardecl(AVardecl n) {
        // Leaves the type and name for the parent hook; nothing is added to any list here.
        declType = ((AVardeclstmttype)n.getVardeclstmttype()).getId().getText();
        declName = n.getId().getText();
    }

    public void outAVarVarordecl(AVarVarordecl n) {
        // A plain variable in a variable-or-declaration position discards any pending declaration,
        // so the consumer reads v instead.
        declType = null;
        declName = null;
    }

    public void outADeclVarordecl(ADeclVarordecl n) {
        // A declaration clears v, which is how the command spec hooks choose between the two
        // forms.
        v = null;
    }

	public void outAVardeclstmt(AVardeclstmt n) {        
		// Counts the tails to size the array, then fills it with the head name at index 0 followed
		// by the tails in order, so a declaration of a, b and c gives [a, b, c]. The statement
		// goes both into the body and into the innermost scope for later lookups.
		int i = 0;
        ListIterator listIter;
        listIter = n.getVardeclstmttail().listIterator();
		while (listIter.hasNext()) {
			AVardeclstmttail tail = (AVardeclstmttail) listIter.next();
			i+=1;
		}
        DeclStmt ds = new DeclStmt();
        ds.type = declType;
        ds.decls = new String[i+1];
        ds.decls[0] = declName;
        if (i > 0) {
            i = 1;
            listIter = n.getVardeclstmttail().listIterator();
            while (listIter.hasNext()) {
                AVardeclstmttail tail = (AVardeclstmttail) listIter.next();
                ds.decls[i++] = tail.getId().getText();
            }
        }
        cmdlist.add(ds);
        ((LinkedList)scope.getFirst()).add(ds);
        declType = null;
        declName = null;
	}    

	public void outALocaldeclstmt(ALocaldeclstmt n) {
		// Uses the same counting scheme as declarations, with the head identifier first and then
		// each list entry. Local names are not added to scope, so findDeclStmt does not find them.
		LocalStmt ls = new LocalStmt();


		int i = 0;
        ListIterator listIter = n.getLocallist().listIterator();
		while (listIter.hasNext()) {
			ALocallist list = (ALocallist) listIter.next();
			i+=1;
		}
        ls.vars = new String[i+1];
        ls.vars[0] = n.getId().getText();
        if (i > 0) {
            i = 1;
            listIter = n.getLocallist().listIterator();
            while (listIter.hasNext()) {
                ALocallist list = (ALocallist) listIter.next();
                ls.vars[i++] = list.getId().getText();
            }
        }
        cmdlist.add(ls);
	}    

	public void outAOutputstmt(AOutputstmt n) {
		OutputStmt os = new OutputStmt();
		String s = n.getString().getText();
		// Drops the first and last characters of the string token, so a token of hi with a quote
		// on each side is stored as hi.
		os.s = s.substring(1, (s.length()-1));
		cmdlist.add(os);
	}    

	/* Move statements */

	public void outAMovestmtheadhead(AMovestmtheadhead n) {
        // The first variable visited is the subject; each move hook takes v and clears it so the
        // next variable can be read.
        movestmt = new MoveStmt();
		movestmt.subject = v;
        v = null;
	}

	public void outAMovestmthead(AMovestmthead n) {
		// The second variable is the source.
		movestmt.src = v;
        v = null;
	}

	public void outAMovestmt(AMovestmt n) {
		// The last variable is the destination, and the finished move is added to the current
		// body.
		movestmt.dest = v;
		cmdlist.add(movestmt);
		movestmt = null;
        v = null;
	}

	/* Counter statements */

	public void outASetCounterstmt(ASetCounterstmt n) {
        // Assigns a value. The number's printed form loses its last character, e.g. '5 ' becomes
        // '5'.
        CounterStmt cs = new CounterStmt();
		cs.operator = CounterStmt.ASSIGN;
        cs.v = v;
		cs.property = n.getId().getText();
		cs.number = n.getNumber().toString().substring(0, n.getNumber().toString().length()-1);
		cmdlist.add(cs);
        v = null;
	}    

	public void outAPlusequalsCounterstmt(APlusequalsCounterstmt n) {
		CounterStmt cs = new CounterStmt();
		// Adds the given amount using the POSTINC operator.
		cs.operator = CounterStmt.POSTINC;
        cs.v = v;
		cs.property = n.getId().getText();
		cs.number = n.getNumber().toString().substring(0, n.getNumber().toString().length()-1);
		cmdlist.add(cs);
        v = null;
	}
	
	public void outAPlusplusCounterstmt(APlusplusCounterstmt n){
		CounterStmt cs = new CounterStmt();
		// An increment is encoded as POSTINC by '1'.
		cs.operator = CounterStmt.POSTINC;
        cs.v = v;
		cs.property = n.getId().getText();
		cs.number = "1";
		cmdlist.add(cs);
        v = null;
	}    
	
	public void outAMinusequalsCounterstmt(AMinusequalsCounterstmt n) {
		CounterStmt cs = new CounterStmt();
		// Subtraction reuses POSTINC with the amount negated as text, so '3 ' becomes '-3'.
		cs.operator = CounterStmt.POSTINC;
        cs.v = v;
		cs.property = n.getId().getText();
		cs.number = "-"+n.getNumber().toString().substring(0, n.getNumber().toString().length()-1);
		cmdlist.add(cs);
        v = null;
	}
	
	public void outAMinusminusCounterstmt(AMinusminusCounterstmt n){
		CounterStmt cs = new CounterStmt();
		// A decrement is encoded as POSTINC by '-1'.
		cs.operator = CounterStmt.POSTINC;
        cs.v = v;
		cs.property = n.getId().getText();
		cs.number = "-1";
		cmdlist.add(cs);
        v = null;
	}

	/* Timer statements */

	public void outASetTimerstmt(ASetTimerstmt n) {
        CounterStmt cs = new CounterStmt();
		// Timers share CounterStmt with isTimer set, and use the same number handling as counters.
		cs.isTimer = true;
		cs.operator = CounterStmt.ASSIGN;
        // a timer set without a subject is global
        if (v == null) {
            v = new Variable();
            v.id = Counter.GLOBAL;
        }
        cs.v = v;
		cs.property = n.getId().getText();
		cs.number = n.getNumber().toString().substring(0, n.getNumber().toString().length()-1);
		cmdlist.add(cs);
        v = null;
	}    

	public void outAPlusequalsTimerstmt(APlusequalsTimerstmt n) {
		// Like outAPlusequalsCounterstmt, but for a timer.
		CounterStmt cs = new CounterStmt();
		cs.isTimer = true;
		cs.operator = CounterStmt.POSTINC;
        // a timer statement without a subject is global
        if (v == null) {
            v = new Variable();
            v.id = Counter.GLOBAL;
        }
        cs.v = v;
		cs.property = n.getId().getText();
		cs.number = n.getNumber().toString().substring(0, n.getNumber().toString().length()-1);
		cmdlist.add(cs);
        v = null;
	}

	public void outAPlusplusTimerstmt(APlusplusTimerstmt n) {
		CounterStmt cs = new CounterStmt();
		cs.isTimer = true;
		cs.operator = CounterStmt.POSTINC;
        // a timer statement without a subject is global
        if (v == null) {
            v = new Variable();
            v.id = Counter.GLOBAL;
        }
        cs.v = v;
		cs.property = n.getId().getText();
		cs.number = "1";
		cmdlist.add(cs);
        v = null;
	}    

	public void outAMinusequalsTimerstmt(AMinusequalsTimerstmt n) {
		CounterStmt cs = new CounterStmt();
		cs.isTimer = true;
		// The amount is negated as text, as for counters.
		cs.operator = CounterStmt.POSTINC;
        // a timer statement without a subject is global
        if (v == null) {
            v = new Variable();
            v.id = Counter.GLOBAL;
        }
        cs.v = v;
		cs.property = n.getId().getText();
		cs.number = "-"+n.getNumber().toString().substring(0, n.getNumber().toString().length()-1);
		cmdlist.add(cs);
        v = null;
	}

	public void outAMinusminusTimerstmt(AMinusminusTimerstmt n) {
		CounterStmt cs = new CounterStmt();
		cs.isTimer = true;
		cs.operator = CounterStmt.POSTINC;
        // a timer statement without a subject is global
        if (v == null) {
            v = new Variable();
            v.id = Counter.GLOBAL;
        }
        cs.v = v;
		cs.property = n.getId().getText();
		cs.number = "-1";
		cmdlist.add(cs);
        v = null;
	}    

	/* Set statements */

	public void outASetSetstmt(ASetSetstmt n) {
		SetStmt ss = new SetStmt();
		// Each set statement records its flags through positive, negative, maybe and inverse; when
		// the suffix is present it names the property, and otherwise property is not set.
		ss.positive = true;
        ss.v = v;
		if (n.getSetsuffix() != null)
			ss.property = ((ASetsuffix)n.getSetsuffix()).getId().getText();
		cmdlist.add(ss);
        v = null;
	}    

	public void outAUnsetSetstmt(AUnsetSetstmt n) {
		SetStmt ss = new SetStmt();
		ss.negative = true;
        ss.v = v;
		if (n.getSetsuffix() != null)
			ss.property = ((ASetsuffix)n.getSetsuffix()).getId().getText();
		cmdlist.add(ss);
        v = null;
	}    

	public void outAMaybesetSetstmt(AMaybesetSetstmt n) {
		SetStmt ss = new SetStmt();
		ss.positive = true;
		// The maybe variants set maybe alongside the direction.
		ss.maybe = true;
        ss.v = v;
		if (n.getSetsuffix() != null)
			ss.property = ((ASetsuffix)n.getSetsuffix()).getId().getText();
		cmdlist.add(ss);
        v = null;
	}    

	public void outAMaybeunsetSetstmt(AMaybeunsetSetstmt n) {
		SetStmt ss = new SetStmt();
		ss.negative = true;
		ss.maybe = true;
        ss.v = v;
		if (n.getSetsuffix() != null)
			ss.property = ((ASetsuffix)n.getSetsuffix()).getId().getText();
		cmdlist.add(ss);
        v = null;
	}    

	public void outANotSetstmt(ANotSetstmt n) {
		SetStmt ss = new SetStmt();
		// Inverse sets neither positive nor negative.
		ss.inverse = true;
        ss.v = v;
		if (n.getSetsuffix() != null)
			ss.property = ((ASetsuffix)n.getSetsuffix()).getId().getText();
		cmdlist.add(ss);
        v = null;
	}    

	/* Value definitions */
	
	public void outAVarObjectstate(AVarObjectstate n) {
		// Property test: val.v is the object taken from v, and val.w is a new Variable holding the
		// property identifier.
		val = new Value();
		val.property = true;
		val.v = v;
		val.w = new Variable();
		val.w.id = n.getId().getText();
		val.invert = false;
        v = null;
	}

	public void outAContainsObjectstate(AContainsObjectstate n) {
		// Both variables were visited: inAObjectstatetail saved the first in w before the second
		// replaced v, so val.v is the first and val.w the second. Both temporaries are then
		// cleared.
		val = new Value();
		val.contains = true;
		val.v = w;
		val.w = v;
		val.invert = false;
        v = null;
        w = null;
	}

	public void outAIntvalue(AIntvalue n) {
		// The literal is kept as text; the counter comparison hook picks it up from intval.
		intval = new IntValue();
		intval.value = n.getNumber().getText();		
	}

	public void outANotvarObjectstate(ANotvarObjectstate n) {
		// Same as outAVarObjectstate, with invert set to true.
		val = new Value();
		val.property = true;
		val.v = v;
		val.w = new Variable();
		val.w.id = n.getId().getText();
		val.invert = true;
        v = null;
	}

	public void outANotcontainsObjectstate(ANotcontainsObjectstate n) {
		// Same as outAContainsObjectstate, with invert set to true.
		val = new Value();
		val.contains = true;
		val.v = w;
		val.w = v;
		val.invert = true;
        v = null;
        w = null;
	}

	public void outAVarValue(AVarValue n) {
        // A bare variable used as a value.
        val = new Value();
        val.simple = true;
        val.v = v;
        v = null;
	}

	public void inAObjectstatetail(AObjectstatetail n) {
		// Runs before the tail's variable is visited, which preserves the first variable in w.
		w = v;
	}

	/**
	 * Searches the scopes from innermost outward, and each scope in insertion order, returning the
	 * first DeclStmt that declares name, or null when none does.
	 */
	protected DeclStmt findDeclStmt(String name) {
        for (ListIterator listIter = scope.listIterator(); listIter.hasNext();) {
            for (ListIterator innerIter = ((LinkedList)listIter.next()).listIterator(); innerIter.hasNext();) {
                DeclStmt dr = (DeclStmt) innerIter.next();
                if (dr.declares(name)) {
                    return dr;
                }
            }
        }
        return null;
	}

    public void outAVarVariable(AVarVariable n) {
        // Generic variables are resolved against scope at the moment they are seen, so a
        // declaration that appears later in the body is not found and decl stays null.
        v = new Variable();
        v.id = n.getId().getText();
        v.generic = true;
        v.decl = findDeclStmt(v.id);
    }

    public void outAIdVariable(AIdVariable n) {
        // Identifier variables are not looked up and keep decl unset.
        v = new Variable();
        v.id = n.getId().getText();
        v.generic = false;
    }

//Debug output

	public void print() {
                // Prints the objects, the sets and the top-level actions; every entry of decls is
                // cast to Action, so any other declaration there throws ClassCastException.
                System.out.println("=Objects=============================================================");
                for(Object obj: objects.values())
			System.out.println(obj);
                System.out.println("=Sets================================================================");
                for(Object obj: sets.values())
			System.out.println(obj);
		System.out.println("=Actions=============================================================");
		for(Object obj: decls) {
			Action asd = (Action) obj;
			System.out.println(obj);
		}
	}
}
