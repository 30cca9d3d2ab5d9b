package pnfg.petri;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ListIterator;

import pnfg.HIR;
import pnfg.Main;
import pnfg.ast.Action;
import pnfg.ast.CommandSpec;
import pnfg.ast.Conditional;
import pnfg.ast.Counter;
import pnfg.ast.CounterConditional;
import pnfg.ast.CounterStmt;
import pnfg.ast.DeclStmt;
import pnfg.ast.ForStmt;
import pnfg.ast.Function;
import pnfg.ast.FunctionCallStmt;
import pnfg.ast.IfStmt;
import pnfg.ast.LocalStmt;
import pnfg.ast.MoveStmt;
import pnfg.ast.ObjectDecl;
import pnfg.ast.OutputStmt;
import pnfg.ast.SetStmt;
import pnfg.ast.StateDecl;
import pnfg.ast.StmtList;
import pnfg.ast.ThreadObject;
import pnfg.ast.Value;
import pnfg.ast.Variable;
import pnfg.ir.Room;
import pnfg.ir.Thing;
import pnfg.petri.util.ActionSubNet;
import pnfg.petri.util.CounterComparators.CounterBiggerComparator;
import pnfg.petri.util.CounterComparators.CounterBiggerEqualsComparator;
import pnfg.petri.util.CounterComparators.CounterComparator;
import pnfg.petri.util.CounterComparators.CounterEqualsComparator;
import pnfg.petri.util.CounterComparators.CounterNotEqualComparator;
import pnfg.petri.util.CounterComparators.CounterSmallerComparator;
import pnfg.petri.util.CounterComparators.CounterSmallerEqualsComparator;

public class Net {
  public static final String THING_IN_ROOM = "-in-";
  public static final String THING_NOT_IN_ROOM = "-!in-";
  public static final String OBJECT_IN_STATE = ".";
  public static final String OBJECT_NOT_IN_STATE = "!.";
  public static final String COUNTER_EQUALS_VALUE = "==true(C)";
  public static final String COUNTER_NOT_EQUALS_VALUE = "==false(C)";
  public static final String TIMER_EQUALS_VALUE = "==true(T)";
  public static final String TIMER_NOT_EQUALS_VALUE = "==false(T)";
  public static final String COMMANDSPEC = "@";
  public static final String CONTEXTSPEC = "*";
  public static final String LOCALSPEC = "~";
  public static final String LOCALNOTPREFIX = "!";

  public Place threadsStartPlace;
  public Place threadsEndPlace;
  
  public Place timersStartPlace;
  public Place timersEndPlace;


  protected LinkedHashMap globalActions;
  protected LinkedHashMap reuseStatements = new LinkedHashMap();
  protected LinkedHashMap functionNets;
  protected LinkedHashMap globalExcludes; // global action key -> room names overriding it
  public static final String IDLE = "Idle";
  public static final String OFFSCREEN = "offscreen";
  public static final String START = "start";
  public static final String WIN = "win";
  public static final String LOSE = "lose";
  public static final String GAME = "game";
  public static final String YOU = "you";
  protected LinkedHashMap places = new LinkedHashMap();
  public LinkedHashMap transitions = new LinkedHashMap();

  public String currentYouAction;
  public static final String FUNC = "FUNC";
  private int funcnum=0;

  protected LinkedList bindings = new LinkedList();
  protected HIR hir;
  private static int contextCount = 0;
  private static int localCount = 0;

  private int stmtListDepth;

  /**
   * Instantiates a new net.
   *
   * @param hir the hir
   */
  public Net(HIR hir) {
    this.hir = hir;

    // Instantiate some of the special nodes to avoid issues later
    Place winPlace = new Place(WIN);
    // WIN and LOSE are created first because buildSetStmt fetches them with getPlace, which exits
    // on an unknown name.
    places.put(WIN, winPlace);
    Place losePlace = new Place(LOSE);
    places.put(LOSE, losePlace);

    // All state places must exist before any statement is compiled, since the builders below look
    // them up with getPlace.
    buildPlacesForObjectsInLocations(hir.things, hir.rooms);
    buildPlacesForObjectStates(hir.things, hir.rooms);
    buildPlacesForObjectCounters(hir.things, hir.rooms);
    buildPlacesForTimers(hir.timers);

    // Functions come first so functionNets is filled before threads, timers or actions call them.
    // Default globals are built last, after every real global, so they only cover keys that no
    // global has claimed.
    buildNoParamFunctionActionNets();
    buildThreadNet();
    buildTimerNet();
    buildGlobalActionsNets();
  }

  private void buildTimerNet() {
    // This chains one +1 increment per timer between timersStartPlace and timersEndPlace, so every
    // action return advances all timers once. Increments stop at the timer's max.
    if (hir.timers.size() > 0) {
      // Starting node
      Place previousPlace = null;
      Place currentPlace = this.newContext();
      timersStartPlace = this.newContext();
      Transition start = this.newTransition();
      connect(timersStartPlace, start);
      connect(start, currentPlace);

      Iterator timerIterator = hir.timers.values().iterator();
      while (timerIterator.hasNext()) {
        previousPlace = this.newContext();
        CounterStmt counterstmt = new CounterStmt();
        counterstmt.operator = CounterStmt.POSTINC;
        counterstmt.number = "1";
        counterstmt.property = ((Counter) timerIterator.next()).name;
        Variable v = new Variable();
        v.id = Counter.GLOBAL;
        counterstmt.v = v;
        if (Main.veryverbose) {
          System.err.println("Building timer update..");
        }
        // The arguments are source then target: the chain flows from currentPlace into the
        // new context.
        buildCounterStmt(counterstmt, currentPlace, previousPlace);
        currentPlace = previousPlace;
      }
      // Ending node
      Transition end = this.newTransition();
      // previousPlace is non-null here because timers is not empty.
      connect(previousPlace, end);
      timersEndPlace = this.newContext();
      connect(end, timersEndPlace);
    }
  }

  /**
   * Examples: ("you","take","lamp") gives "(you,take,lamp)", and ("you","look",null) gives
   * "(you,look)".
   */
  private String getGlobalActionKey(String lhsv, String command, String rhsv) {
    String key = null;
    
    key = lhsv + "," + command + (rhsv == null ? "" : "," + rhsv);
    
    return "(" + key + ")";
  }
 
  private void buildNoParamFunctionActionNets() {
	  functionNets = new LinkedHashMap();
	  for (Function func : (Collection<Function>)hir.functions.values()) {
		  // The subnet is built for every no-parameter function. buildFunctionStmt only links to
		  // it when functionCommoning is on.
		  if (func.params.length == 0) {
			  // no-parameter function, reuse the sub-net
			  if (Main.veryverbose)
	        		  System.err.println("Building reusable subnet for function "+func.name);
			  Place newPlace = newContext();		  
			  Place endPlace = buildStmtList(func.stmts, newPlace);
			  ActionSubNet actionNet = new ActionSubNet();
		          actionNet.start = newPlace;
		          actionNet.end = endPlace;		  
		          functionNets.put(func.name, actionNet);
		  }	 
	  }

  }

  private void buildGlobalActionsNets() {
    globalActions = new LinkedHashMap();
    globalExcludes = new LinkedHashMap();
    
    // A declared object variable expands into one global per set member, with the variable bound
    // to that member while its statements are built.
    for (int i = 0; i < hir.actions.length; i++) {
    String lhsv = null;
    lhsv = (hir.actions[i].c.lhsv == null ? null : hir.actions[i].c.lhsv.id);
    if (lhsv == null) {
        System.out.println("ERROR:  multiple subjects not yet supported in global actions.");
        System.exit(1);
    }
      if (hir.actions[i].c.rhsd != null) {
        Iterator iter = setMembers(hir.actions[i].c.rhsd.type);
        while (iter.hasNext()) {
          String rhsv = (String) iter.next();
          
          enterScope();
          setBinding(hir.actions[i].c.rhsd.first(), rhsv);
          buildGlobalActionsNets(hir.actions[i], lhsv, rhsv);
          exitScope();
        }
        
      } else {
    String rhsv = null;    
    rhsv = (hir.actions[i].c.rhsv == null ? null : hir.actions[i].c.rhsv.id);    
        buildGlobalActionsNets(hir.actions[i], lhsv, rhsv);
      }
    }
    // The reset keeps transitions built later from carrying the last global's command.
    currentYouAction = null;
    
    // Force all default global commands to be built last
    buildDefaultGlobalActionsNets();  
  }

  private void buildGlobalActionsNets(Action action, String lhsv,
      String rhsv) {
    Place previousPlace;
    Place currentPlace = newContext();

    String actionKey = getGlobalActionKey(lhsv, action.c.cmd, rhsv);
    if (Main.verbose) {
      if (rhsv != null) System.err.println("Building GLOBAL action: (" + rhsv + ") " + actionKey);
      else System.err.println("Building GLOBAL action: " + actionKey);
    }
    
    if (lhsv.equals(Net.YOU)) {
    if (rhsv != null)
      currentYouAction = action.c.cmd + " " + rhsv;
    else
      currentYouAction = action.c.cmd;
    }
    else
      currentYouAction = null;
    
    previousPlace = buildStmtList(action.stmts, currentPlace);

    ActionSubNet actionNet = new ActionSubNet();
    actionNet.start = currentPlace;
    actionNet.end = previousPlace;
    globalActions.put(actionKey, actionNet);
    // Every global starts with an empty override set. Room-local builds add room names to it.
    globalExcludes.put(actionKey, new LinkedHashSet());
  }

  /**
   * Every room action key that has no global gets a default global. All defaults share one subnet,
   * built from the first default's statements.
   */
  private void buildDefaultGlobalActionsNets() {
    LinkedList actionList = new LinkedList();
    ActionSubNet actionNet = null;

    for (int i = 0; i < hir.rooms.length; i++) {
      Iterator roomIter = hir.rooms[i].od.decls.iterator();
      while (roomIter.hasNext()) {
        Object d = roomIter.next();
        if (d instanceof Action) {
          Action a = (Action) d;
          if (a.c.lhsv == null) {
            System.out.println("ERROR: can't build global default for multiple subject commands.");
            System.out.println("ERROR: for now, rerun with -noDefaultGlobals and don't make input errors when playing");
            System.exit(1);    
          }
          if (a.c.rhsd != null) {
            Iterator iter = setMembers(a.c.rhsd.type);
            while (iter.hasNext()) {
              String rhsv = (String) iter.next();
              
              enterScope();
              setBinding(a.c.rhsd.first(), rhsv);
              String key = getGlobalActionKey(a.c.lhsv.id, a.c.cmd, rhsv);
              if (Main.veryverbose) System.err.println("..." + key);
              
              if (!globalActions.containsKey(key)) {
                if (Main.verbose) System.err.println("Building DEFAULT global: " + a.c.rhsd.first() + " = " + key);
                
                actionNet = buildDefaultGlobalActionSubNet(actionNet, a.c.lhsv.id, a.c.cmd, rhsv, actionList);
                globalActions.put(key, actionNet);
                globalExcludes.put(key, new LinkedHashSet());
              }
              exitScope();
            }
            continue;
          }

          String rhsv = null;
          rhsv = (a.c.rhsv == null ? null : a.c.rhsv.id);
          String key = getGlobalActionKey(a.c.lhsv.id, a.c.cmd, rhsv);
          if (Main.veryverbose) System.err.println("..." + key);

          if (!globalActions.containsKey(key)) {
            if (Main.verbose) System.err.println("Building DEFAULT global: \"" + key + "\"");
            
            actionNet = buildDefaultGlobalActionSubNet(actionNet, a.c.lhsv.id, a.c.cmd, rhsv, actionList);

            globalActions.put(key, actionNet);
            globalExcludes.put(key, new LinkedHashSet());
          }
        }
      }
    }

    // Add all the default globals to a new hir.actions list.
    int size = actionList.size();
    // The synthesized Actions are appended to hir.actions, so build() visits them as globals for
    // every room.
    if (size > 0) {
      Action arrayActions[] = new Action[hir.actions.length + size];
      System.arraycopy(hir.actions, 0, arrayActions, 0, hir.actions.length);
      int i = hir.actions.length;
      for (ListIterator act = actionList.listIterator(); act.hasNext(); arrayActions[i++] = (Action) act.next())
        ;
      hir.actions = arrayActions;
    }
  }

  /**
   * With defaultLose the default sets game.lose; otherwise it prints "What?". The Action is always
   * recorded, but the net is built only once, while actionNet is still null.
   */
  private ActionSubNet buildDefaultGlobalActionSubNet(ActionSubNet actionNet,
      String lhsv, String cmd, String rhsv, LinkedList actionList) {
    Action a = new Action();
    CommandSpec c = new CommandSpec();
    c.lhsv = new Variable();
    c.lhsv.id = lhsv;
    if (rhsv != null) {
      c.rhsv = new Variable();
      c.rhsv.id = rhsv;
    }
    c.cmd = cmd;
    a.c = c;
    a.stmts = new StmtList();
    if (Main.defaultLose) {
      SetStmt win = new SetStmt();
      win.positive = true;
      win.v = new Variable();
      win.v.id = Net.GAME;
      win.property = Net.LOSE;
      a.stmts.a = win;
    } else {
      OutputStmt output = new OutputStmt();
      a.stmts.a = output;
      output.s = "What?";
    }
    actionList.add(a);

    // If a net for the default globals has not been built before, build it.
    if (actionNet == null) {
      Place newPlace = newContext();
      Place endPlace = buildStmtList(a.stmts, newPlace);
      actionNet = new ActionSubNet();
      // isDefault lets buildAction skip these nets when defaultActions is off.
      actionNet.isDefault = true;
      actionNet.start = newPlace;
      actionNet.end = endPlace;
    }
    return actionNet;
  }

  private void buildThreadNet() {
    // All threads run one after another, in hir.threads order, as one chain between
    // threadsStartPlace and threadsEndPlace. buildActionHelper passes through this chain after
    // every action.
    if (hir.threads.size() > 0) {
      // Starting node
        Place currentPlace = this.newContext();
        Place previousPlace = null;
        threadsStartPlace =  this.newContext();
        Transition start = this.newTransition();
        connect(threadsStartPlace, start);
        connect(start, currentPlace);

      Iterator it = hir.threads.iterator();
      while (it.hasNext()) {
        if (Main.veryverbose)   System.err.println("# Build thread start #");
        ThreadObject thread = (ThreadObject) it.next();
        previousPlace = buildStmtList(thread.stmts, currentPlace);
        if (Main.veryverbose)   System.err.println("# Build thread done  #");
        currentPlace = previousPlace;
      }
      // Ending node
      Transition end = this.newTransition();
      connect(previousPlace, end);
      threadsEndPlace = this.newContext();
      connect(end, threadsEndPlace);
    }
  }

  /**
   * Gets the node.
   *
   * @param name the name
   * @return the node
   */
  public Place getPlace(String name) {
    // An unknown name prints a stack trace and exits.
    Place n = (Place) places.get(name);
    if (n == null) {
      System.err.println("ERROR: Can't find place: \"" + name + "\"");
      Throwable t = new Throwable();
      t.printStackTrace();
      System.exit(1);
    }
    return n;
  }

  /**
   * Gets the node if existing. Since place with no
   * connections are not added to the pnml, we have to check them case by case
   * where we get (and use) the place in order to prevent crashes with unknown
   * nodes.
   * 
   * @param name the name of the node to get
   * @return the node or null if not existing
   */
  public Place getPlaceNE(String name) {
    Place n = (Place) places.get(name);
    // Hide nodes with no connections
    if (n != null && !n.connected())
      n = null;
    return n;
  }

  /**
   * Gets the room.
   *
   * @param name the name
   * @return the room
   */
  public Room getRoom(String name) {
    // Returns null when no room has that name.
    for (int i = 0; i < hir.rooms.length; i++) {
      if ((hir.rooms[i].getName()).equals(name))
        return hir.rooms[i];
    }
    return null;
  }

  /**
   * This clears exitBlock on every room with that name, so later moves of YOU out of it no longer
   * splice the block in.
   */
  public void setRoomEnteringBlockAsTreated(String roomName) {
    for (int i = 0; i < hir.rooms.length; i++) {
      if ((hir.rooms[i].getName()).equals(roomName))
        hir.rooms[i].od.exitBlock = null;
    }
  }

  /**
   * Look for a place in the net, and add one to it if needed
   * 
   * @param name Name of the place to find or add
   * @return The place if already existing or the new place otherwise
   */
  public Place getPlaceLazy(String name) {
    Place n = (Place) places.get(name);
    if (n == null) {
      n = new Place(name);
      places.put(name, n);
    }
    return n;
  }

  /**
   * Every transition is stamped with the YOU command being built, or null. The transitions map is
   * keyed by the transition itself and serves as an insertion-ordered set.
   */
  protected Transition newTransition(String e) {
    Transition t = new Transition(e);
    t.youAct = currentYouAction;
    transitions.put(t, t);
    return t;
  }
  
  protected Transition newTransition() {
    Transition t = new Transition();
    t.youAct = currentYouAction;
    transitions.put(t, t);
    return t;
  }

  /**
   * ("lamp","hall") gives "lamp-in-hall".
   */
  public static String keyThingInRoom(String object, String room) {
    return object + THING_IN_ROOM + room;
  }

  /**
   * Callers must check Main.noNotNodes first, since asking for a not-key with not-nodes off exits.
   * ("lamp","hall") gives "lamp-!in-hall".
   */
  public static String keyThingNotInRoom(String object, String room) {
    if (Main.noNotNodes) {
    System.err.println("ERROR: not node key requested");
    Throwable t = new Throwable();
    t.printStackTrace();
    System.exit(1);    
    }
    return object + THING_NOT_IN_ROOM + room;
  }

  /**
   * ("door","open") gives "door.open".
   */
  public static String keyObjectInState(String object, String state) {
    return object + OBJECT_IN_STATE + state;
  }

  /**
   * ("door","open") gives "door!.open".
   */
  public static String keyObjectNotInState(String object, String state) {
    return object + OBJECT_NOT_IN_STATE + state;
  }

  // Keys of the places that trigger a command (subject and verb)
  public static String keyCommandSpec(String lhs, String cmd) {
    return COMMANDSPEC + lhs + " " + cmd;
  }

  // Keys of the places that trigger a command (subject, verb and object)
  public static String keyCommandSpec(String lhs, String cmd, String rhs) {
    return COMMANDSPEC + lhs + " " + cmd + " " + rhs;
  }

  /**
   * contextCount is static, so context names are unique across every Net in the JVM: "*0", "*1"
   * and so on.
   */
  protected Place newContext() {
    String contextName = CONTEXTSPEC + contextCount;
    Place p = new Place(contextName);
    places.put(contextName, p);
    contextCount++;
    return p;
  }

  /**
   * At count 5, suffix "x" gives "*5:x".
   */
  protected Place newContext(String suffix) {
    String contextName = CONTEXTSPEC + contextCount + ":" + suffix;
    Place p = new Place(contextName);
    places.put(contextName, p);
    contextCount++;
    return p;
  }

  /**
   * A local is a pair of places: "~3" for true, which starts empty, and "!~3" for false, which
   * starts marked. Every local therefore begins false. The method returns the true key.
   */
  protected String newLocal() {
	  
  String localNotK = LOCALNOTPREFIX + LOCALSPEC + localCount;
  Place ln = new Place(localNotK);
  ln.mark();
  places.put(localNotK, ln);
	  
    String localK = LOCALSPEC + localCount;
    Place l = new Place(localK);
    places.put(localK, l);
    
    localCount++;
    return localK;
  }

  /**
   * The arc is recorded on both the place and the transition.
   */
  protected void connect(Place place, Transition transition) {
    place.addOutput(transition);
    transition.addInput(place);
  }
  protected void connect(Transition transition, Place place) {
    transition.addOutput(place);
    place.addInput(transition);
  }

  /**
   * This is a read arc: the transition needs a token in place and puts it back, so it tests a
   * condition without changing it.
   */
  protected void contextConnect(Place place, Transition transition) {
    place.addOutput(transition);
    place.addInput(transition);
    transition.addOutput(place);
    transition.addInput(place);
  }

  // Manage variable bindings
  protected void enterScope() {
    // bindings is a stack with the innermost scope first. lookup searches outward from it, so
    // inner bindings shadow outer ones, and setBinding always writes to the innermost.
    LinkedHashMap map = new LinkedHashMap();
    bindings.addFirst(map);
  }

  /**
   * This re-enters a scope map captured earlier by exitScope, as stored with a conditional branch.
   */
  protected void enterScope(LinkedHashMap map) {
    bindings.addFirst(map);
  }

  protected LinkedHashMap exitScope() {
    return (LinkedHashMap) bindings.removeFirst();
  }

  protected LinkedHashMap getScope() {
    return (LinkedHashMap) bindings.getFirst();
  }

  protected Place getLocal(String name) {
    String value = lookup(name);
    if (value == null) System.out.println("ERROR: can't find local for "+name);
    return getPlace(value);  
  }

  protected Place getNotLocal(String name) {
    String value = lookup(name);
    if (value == null) System.out.println("ERROR: can't find local for "+name);
    return getPlace(LOCALNOTPREFIX + value);  
  }

  protected Place getLocalFromKey(String name) {
    return getPlace(name);  
  }

  protected Place getNotLocalFromKey(String name) {
    return getPlace(LOCALNOTPREFIX + name);  
  }

  
  /**
   * Yields "~0" up to "~(max-1)", the true keys of all locals made so far. remove exits.
   */
  static class localIterator implements Iterator {
	   int max;
	   int cur;
	   public localIterator(int max) {
		   this.max = max;
		   this.cur = 0;
	   }

	   public boolean hasNext() {
             if (cur < max)
              return true;
             else
              return false;
	   }

	   public Object next() {
             String res = Net.LOCALSPEC + cur;
             cur++;
             return res;
	   }

	   public void remove() {
             System.out.println("ERROR: localIterator.remove() not implemented");
             System.exit(1);
	   }	
  }
  
  /**
   * localCount is static, so this covers locals from every Net in the JVM.
   */
  public Iterator getLocals() {	 
	  return new localIterator(localCount);
  }
  
  /**
   * Returns null when no scope binds name.
   */
  protected String lookup(String name) {
	
	for (ListIterator i = bindings.listIterator(); i.hasNext();) {
      String value = (String) ((LinkedHashMap) i.next()).get(name);
      if (value != null) return value;
    }
    return null;
  }

  protected void printScope() {
    String indent = "";
    for (ListIterator i = bindings.listIterator(); i.hasNext();) {
      LinkedHashMap map = (LinkedHashMap) i.next();
      Iterator keyIter = (map.keySet()).iterator();
      while (keyIter.hasNext()) {
        String key = (String) keyIter.next();
        String value = (String) map.get(key);
        System.out.println("//" + indent + key + ": " + value);
      }
      indent = indent + " ";
    }
  }

  protected void setBinding(String var, String value) {
    LinkedHashMap map = (LinkedHashMap) bindings.getFirst();
    map.put(var, value);
  }

  protected void removeBinding(String var) {
    LinkedHashMap map = (LinkedHashMap) bindings.getFirst();
    map.remove(var);
  }

  /**
   * The initial marking puts every thing, and every room but offscreen, inside offscreen. With
   * thing lamp and rooms hall and offscreen, "lamp-in-offscreen" and "lamp-!in-hall" are marked.
   * Rooms get location places too, so they can be moved like things.
   */
  protected void buildPlacesForObjectsInLocations(Thing things[], Room rooms[]) {
    // for each room, render a room-specific object location
    for (int i = 0; i < rooms.length; i++) {
      String room = rooms[i].getName();
      boolean roomIsOffscreen = OFFSCREEN.equals(room);
      // for each thing
      for (int j = 0; j < things.length; j++) {
        String object = things[j].getName();
        String key = keyThingInRoom(object, room);
        Place n = new Place(key);
        places.put(key, n);
        if (roomIsOffscreen)
          n.mark();
        
        // Generate the node for not in room
        if (!Main.noNotNodes) {
          key = keyThingNotInRoom(object, room);
          n = new Place(key);
          if (!roomIsOffscreen)
            n.mark();
          places.put(key, n);
        }
      }
      // for each room
      for (int j = 0; j < rooms.length; j++) {
        String thisRoom = rooms[j].getName();
        String key = keyThingInRoom(thisRoom, room);
        Place n = new Place(key);
        places.put(key, n);
        // offscreen is never placed inside itself.
        if (roomIsOffscreen && !OFFSCREEN.equals(thisRoom))
          n.mark();
        
        // Generate the node for not in room
        if (!Main.noNotNodes) {
          key = keyThingNotInRoom(thisRoom, room);
          n = new Place(key);
          if (!roomIsOffscreen || OFFSCREEN.equals(thisRoom))
            n.mark();
          places.put(key, n);
        }
      }
    }
  }

  protected void buildPlacesForObjectStates(Thing things[], Room rooms[]) {
    // for each thing
    for (int i = 0; i < things.length; i++) {
      // for each state decl
      ObjectDecl od = things[i].od;
      Iterator iter = od.decls.iterator();
      while (iter.hasNext()) {
        Object d = iter.next();
        if (d instanceof StateDecl) {
          StateDecl sd = (StateDecl) d;
          for (int j = 0; j < sd.states.length; j++) {
            // for each state
            String state = sd.states[j];
            // Positive state
            String key = keyObjectInState(od.name, state);
            Place n = new Place(key);
            places.put(key, n);
            // Negative state
            key = keyObjectNotInState(od.name, state);
            n = new Place(key);
            // Every state starts false: the not-in-state place holds the token.
            n.mark();
            places.put(key, n);
          }
        }
      }
    }

    // for each room
    for (int i = 0; i < rooms.length; i++) {
      ObjectDecl od = rooms[i].od;
      Iterator iter = od.decls.iterator();
      while (iter.hasNext()) {
        Object d = iter.next();
        if (d instanceof StateDecl) {
          StateDecl sd = (StateDecl) d;
          for (int j = 0; j < sd.states.length; j++) {
            String state = sd.states[j];
            // Positive state
            String key = keyObjectInState(od.name, state);
            Place n = new Place(key);
            places.put(key, n);
            // Negative state
            key = keyObjectNotInState(od.name, state);
            n = new Place(key);
            n.mark();
            places.put(key, n);
          }
        }
      }
    }
  }
  
  /*
   * Counter parse helper methods
   */
  private String getNameFromCounterDecl(String decl) {
    return decl.substring(0, decl.indexOf('|'));
  }
  
  private String getNameFromCounterDeclType2(String decl) {
    return decl.substring(decl.indexOf('{') + 1, decl.indexOf('|'));
  }

  private String getMinFromCounterDecl(String decl) {
    return decl.substring(decl.indexOf('|') + 1, decl.indexOf('|', decl.indexOf('|') + 1) - 1);
  }

  private String getMaxFromCounterDecl(String decl) {
    return decl.substring(decl.indexOf('|', decl.indexOf('|') + 1) + 1, decl.length() - 1);
  }
  
  private String getMaxFromCounterDeclType2(String decl) {
    return decl.substring(decl.indexOf('|', decl.indexOf('|') + 1) + 1, decl.length() - 3);
  }
  
  /**
   * There is one place per value from min to max, and only the min place is marked, so counters
   * start at their minimum. min 0, max 3 gives four places with the token on 0. A non-numeric
   * bound throws NumberFormatException.
   */
  private void addPlacesForCounters(ObjectDecl decl) {
    for (Counter c : (Collection<Counter>) decl.counters.values()) {
      int min = new Integer(c.min);
      int max = new Integer(c.max);
      
      for (int i = min; i <= max; i++) {
    	// Get the complete place name
    	if (i == min) {
    		String key = c.keyEqualsValue(decl.name, c.name, i);
    		Place p = new Place(key);
            p.mark();
            places.put(key, p);
    	} else {
    		String key = c.keyEqualsValue(decl.name, c.name, i);
    		Place p = new Place(key);
            places.put(key, p);
    	}
      }
    }
  }
  
  /*
   * Create places for all values of the generic foo.C counters
   */
  protected void buildPlacesForObjectCounters(Thing things[], Room rooms[]) {
    // for each thing
    for (int i = 0; i < things.length; i++) {
      ObjectDecl od = things[i].od;
      addPlacesForCounters(od);
    }

    // for each room
    for (int i = 0; i < rooms.length; i++) {
      ObjectDecl od = rooms[i].od;
      addPlacesForCounters(od);
    }
  }
  
  /*
   * Create timer places
   */
  protected void buildPlacesForTimers(LinkedHashMap timers) {
    // for each timer
    Iterator it = timers.values().iterator();
    // Timers use the same layout as counters, under Counter.GLOBAL.
    while(it.hasNext()) {
        Counter c = (Counter) it.next();
        int min = new Integer(c.min);
        int max = new Integer(c.max);
      
        for (int i = min; i <= max; i++) {
        	if (i == min) {
        		String key = c.keyEqualsValue(Counter.GLOBAL, c.name, i);
        		Place p = new Place(key);
        		p.mark();
        		places.put(key, p);
        	} else {
        		String key = c.keyEqualsValue(Counter.GLOBAL, c.name, i);
        		Place p = new Place(key);
        		places.put(key, p);
        	}
        }
    }
  }

  /**
   * Members come in the order of the set's collection.
   */
  private Iterator setMembers(String type) {
    return hir.findSet(type).contents.iterator();
  }

  private boolean setContains(String type, String thing) {
    return hir.findSet(type).contains(thing);
  }

  /**
   * This handles set, unset and toggle of a state or local, expanded over a set when the variable
   * is generic and unbound.
   */
  public void buildSetStmt(SetStmt set, Place previousPlace, Place currentPlace) {
    String id = set.v.generic ? lookup(set.v.id) : null;
    Transition t = null;
    if (set.positive) {
      // Parse each name in forall set
      if (set.v.generic && id == null) {
        // An unbound generic variable gives one transition shared by all set members, passed in as
        // now. Every member's false place is an input, so it fires only when all members are false
        // and then sets all of them in one step.
        t = newTransition("+$" + set.v.id + "." + set.property);
        // Create one transition for each set member
        Iterator iter = setMembers(set.v.decl.type);
        while (iter.hasNext()) {
          id = (String) iter.next();
          if (set.maybe) {
              System.err.println("\"?.\" operator not allowed for variable arguments: +$" + 
                      set.v.id + "?."+ set.property);
              System.exit(1);
          }
          if (Main.veryverbose) System.err.println("----> Building(1) +" + id + "." + set.property);
          buildSetStmt(id, set.property, previousPlace, currentPlace, t, false);
        }
      } else {
        // Create a single transition
        if (Main.veryverbose) System.err.println("----> Building(2) +" + (id != null ? id : set.v.id) + "." + set.property);
        // A bound variable uses its bound value; a non-generic one uses its id as written.
        buildSetStmt((id != null ? id : set.v.id), set.property, previousPlace, currentPlace, t, set.maybe);
      }
    } else if (set.negative) {
      if (set.v.generic && id == null) {
        t = newTransition("-$" + set.v.id + "." + set.property);
        Iterator iter = setMembers(set.v.decl.type);
        while (iter.hasNext()) {
          id = (String) iter.next();
          if (set.maybe) {
              System.err.println("\"?.\" operator not allowed for variable arguments: -$" + 
                      set.v.id + "?."+ set.property);
              System.exit(1);
          }
          if (Main.veryverbose) System.err.println("----> Building(1) -" + id + "." + set.property);
          buildUnsetStmt(id, set.property, previousPlace, currentPlace, t, false);
        }
      } else {
        if (Main.veryverbose) System.err.println("----> Building(2) -" + (id != null ? id : set.v.id) + "." + set.property);
        buildUnsetStmt((id != null ? id : set.v.id), set.property, previousPlace, currentPlace, t, set.maybe);
      }
    } else if (set.inverse) {
      // Toggle has no shared form: each member gets its own pair of toggle transitions.
      if (set.v.generic && id == null) {
        t = newTransition();
        Iterator iter = setMembers(set.v.decl.type);
        while (iter.hasNext())
          buildToggleStmt((String) iter.next(), set.property, previousPlace, currentPlace);
      } else
        buildToggleStmt((id != null ? id : set.v.id), set.property, previousPlace, currentPlace);
    }
  }
  
  
  public void buildCounterStmt(CounterStmt counterStmt, Place previousPlace, Place currentPlace) {
    String id = "";
    if (!counterStmt.isTimer) {
        id = counterStmt.v.generic ? lookup(counterStmt.v.id) : null;
    }
    Transition t = null;
    
    // ASSIGN sets and POSTINC increments. Any other operator adds no transition.
    switch (counterStmt.operator) {
    	case CounterStmt.ASSIGN: // set
    		buildCounterSetStmt((id != null ? id : counterStmt.v.id), counterStmt.property,
    				 counterStmt.number, previousPlace, currentPlace, t, counterStmt.isTimer);
        	break;
    	case CounterStmt.POSTINC: // increment
		buildCounterPlusEqualsStmt((id != null ? id : counterStmt.v.id), counterStmt.property,
			 counterStmt.number, previousPlace, currentPlace, t, counterStmt.isTimer);
    		break;
    	default:
    		break;
    }
  }
  
  /*
   * Set the specified counter to the specified value.
   */
  protected void buildCounterSetStmt(String id, String counter,
		  String value, Place previousPlace, Place currentPlace, Transition t, boolean isTimer) {
	  
	  // Place holding the current counter value
	  Place prev = null;
	  
	  // Get the Counter object so we can access the min/max values
	  Counter c = null;
	  if (isTimer) {
	      id = "GLOBAL";
	      c = getTimer(counter);
	  } else {
	      c = getCounter(id, counter);
	  }
	  
	  int min = new Integer(c.min);
	  int max = new Integer(c.max);
	  int val = new Integer(value);
	  
	  // A target outside min..max stops the build.
	  if (val < min || val > max) {
		  System.err.println("Setting the counter " + id + "." + counter + " to " + val
				  + " - Allowed range is (" + min + ", " + max + ")");
		  Throwable t1 = new Throwable();
		  t1.printStackTrace();
		  System.exit(1);
	  }
	  
	  Place placeTo = getPlace(c.keyEqualsValue(id, counter, value));

      // There is one transition per possible current value. Example: range 0..2 set to 1. @0 moves
      // the token from 0 to 1, @1 only tests value 1, and @2 moves it from 2 to 1.
      for (int i = min; i <= max; i ++) {
    	  if (i == val) {
    	  	  t = newTransition(id + "." + counter + "=" + value + "@" + i);
                  contextConnect(placeTo, t);
                  connect(previousPlace, t);
                  connect(t, currentPlace);
    	  } else {
    	  	  prev = getPlace(c.keyEqualsValue(id, counter, i));
    	  	  t = newTransition(id + "." + counter + "=" + value + "@" + i);
                  connect(prev, t);
                  connect(previousPlace, t);
    	  	  connect(t, currentPlace);
    	  	  connect(t, placeTo);
    	  }
      }
      }
  
  /*
   * Increment part: these generate the raw (petri net) increments / decrements
   * for a foo.C increment / decrement
   */
  protected void buildCounterPlusEqualsStmt(String id, String counter,
          String value, Place previousPlace, Place currentPlace, Transition t, boolean isTimer) {
		  // Increment value
		  int increment = new Integer(value);
		  
	  	  // Default for 0 is no operation
	  	  if (increment == 0)
	  		  return;
	  	
	  	  // Get the Counter object for min/max values
	  	  Counter c = null;
	  	  if (isTimer) {
	  	      id = "GLOBAL";
	  	      c = getTimer(counter);
	  	  } else {
	  	      c = getCounter(id, counter);
	  	  }
	  	
	  	  // Values are clamped, and each value gets exactly one transition, so the statement
	  	  // always completes. Example: min 0, max 3, +2. @0 goes 0→2, @1 goes 1→3, @2 is clamped
	  	  // 2→3, and @MAX only tests 3. With -2, @3 goes 3→1, @2 goes 2→0, @1 is clamped 1→0, and
	  	  // @MIN only tests 0.
	  	  int min = new Integer(c.min);
	  	  int max = new Integer(c.max);
	  	
	  	  // Add transitions. One transition / value
	  	  for (int i = min; i <= max; i ++) {
	  		  // Regular step when i + increment stays within the bounds of the counter.
	  		  if ((i + increment <= max) && (i + increment >= min)) {
	  			  Place nextPlace = getPlace(c.keyEqualsValue(id, counter, i + increment));
                  Place currPlace = getPlace(c.keyEqualsValue(id, counter, i));
              	  t = newTransition(id + "." + counter + "+=" + value + "@" + i);
                  connect(currPlace, t);
                  connect(previousPlace, t);
                  connect(t, currentPlace);
                  connect(t, nextPlace);
	  		  }
	  		
	  		  // Make sure we don't EVER adjust outside of the min/max values.
	  		  if (i + increment > max) {
	  			  // Convert to "set equals" for max value
	  			  // If we're at the max, just do a reflexive transition back to max.
                  if (i == max) {
                      String label = id + "." + counter + "+=" + value + "@" + "MAX";
                      Place maxPlace = getPlace(c.keyEqualsValue(id, counter, i));
                      t = newTransition(label);
                      contextConnect(maxPlace, t);
                      connect(previousPlace, t);
                      connect(t, currentPlace);
                  }
                  // If we're not at the max and incrementing goes beyond it, adjust it
                  else {
                      t = newTransition(id + "." + counter + "+=" + value + "@" + i);
                      Place maxPlace = getPlace(c.keyEqualsValue(id, counter, max));
                      Place currPlace = getPlace(c.keyEqualsValue(id, counter, i));
                      connect(currPlace, t);
                      connect(previousPlace, t);
                      connect(t, currentPlace);
                      connect(t, maxPlace);
                  }
	  		  }
	  		
	  		  // Make sure we don't EVER adjust outside of the min/max values.
	  		  if (i + increment < min) {
	  			  //Convert to "set equals" for min value
	  			  
                  if (i == min) {
                      String label = id + "." + counter + "+=" + value + "@" + "MIN";
                      Place minPlace = getPlace(c.keyEqualsValue(id, counter, i));
                      t = newTransition(label);
                      contextConnect(minPlace, t);
                      connect(previousPlace, t);
                      connect(t, currentPlace);
                  }
                  // If we're not at the min and decrementing goes beyond it, adjust it
                  else {
                      t = newTransition(id + "." + counter + "+=" + value + "@" + i);
                      Place minPlace = getPlace(c.keyEqualsValue(id, counter, min));
                      Place currPlace = getPlace(c.keyEqualsValue(id, counter, i));
                      connect(currPlace, t);
                      connect(previousPlace, t);
                      connect(t, currentPlace);
                      connect(t, minPlace);
                  }
	  		  }
	  	  }
  }
    

  public void buildOutputStmt(OutputStmt output, Place previousPlace, Place currentPlace) {
    buildOutputStmt(output.s, previousPlace, currentPlace);
  }

  public void buildMoveStmt(MoveStmt move, Place previousPlace, Place currentPlace) {
    // Each generic part that is not bound expands over its set, giving one move per combination.
    // With an unbound subject over {a,b}, a fixed src and an unbound dest over {x,y}, four
    // transitions are built.
    String subject = move.subject.generic ? lookup(move.subject.id) : null;
    String src = move.src.generic ? lookup(move.src.id) : null;
    String dest = move.dest.generic ? lookup(move.dest.id) : null;
    // For each thing in subject
    if (move.subject.generic && subject == null) {
      if (move.src.generic && src == null) {
        if (move.dest.generic && dest == null) {
          // for each object
          Iterator iterO = setMembers(move.subject.decl.type);
          while (iterO.hasNext()) {
            subject = (String) iterO.next();
            // for each source-location
              Iterator iterS = setMembers(move.src.decl.type);
              while (iterS.hasNext()) {
            src = (String) iterS.next();
              // for each destination-location
                Iterator iterD = setMembers(move.dest.decl.type);
                while (iterD.hasNext()) {
                    buildMoveStmt(subject, src, (String) iterD.next(),
                        previousPlace, currentPlace);
                }
              }
          }
        } else { // Only subject and src were generic
          Iterator iterO = setMembers(move.subject.decl.type);
          while (iterO.hasNext()) {      
            subject = (String) iterO.next();
              // for each source
              Iterator iterS = setMembers(move.src.decl.type);
              while (iterS.hasNext())
                buildMoveStmt(subject, (String) iterS.next(),
                    (dest != null ? dest : move.dest.id), previousPlace,
                    currentPlace);
          }
        }
      } // else : source not generic
      else {
        if (move.dest.generic && dest == null) {
          // subject and dest generic
          Iterator iterO = setMembers(move.subject.decl.type);
          while (iterO.hasNext()) {
            subject = (String) iterO.next();
            
            Iterator iterD = setMembers(move.dest.decl.type);
            while (iterD.hasNext()) {
              buildMoveStmt(subject, (src != null ? src : move.src.id), (String) iterD.next(), previousPlace, currentPlace);
            }
          }          
        } else {
          // only subject generic
          Iterator iterO = setMembers(move.subject.decl.type);
          while (iterO.hasNext())
            buildMoveStmt((String) iterO.next(),
                (src != null ? src : move.src.id), (dest != null ? dest
                    : move.dest.id), previousPlace, currentPlace);
        }
      }
    }
    // else : subject is non-generic or bound
    else {
      // for each source
      if (move.src.generic && src == null) {
        if (move.dest.generic && dest == null) {
          // src generic and dest generic
          Iterator iterS = setMembers(move.src.decl.type);
          while (iterS.hasNext()) {
            src = (String) iterS.next();
            Iterator iterD = setMembers(move.dest.decl.type);
            while (iterD.hasNext()) {
              buildMoveStmt(subject != null? subject : move.subject.id, src, (String) iterD.next(), previousPlace, currentPlace);
            }
          }
        } else {
          // only src generic
          Iterator iterS = setMembers(move.src.decl.type);
          while (iterS.hasNext()) {
            buildMoveStmt(subject != null? subject : move.subject.id, (String) iterS.next(),
                (dest != null ? dest : move.dest.id), previousPlace,
                currentPlace);
          }
        }
      } // source not generic
      else {
        // dest generic
        if (move.dest.generic && dest == null) {
          Iterator iterD = setMembers(move.dest.decl.type);
          while (iterD.hasNext())
            buildMoveStmt((subject != null)? subject : move.subject.id, (src != null ? src : move.src.id),(String) iterD.next(), previousPlace, currentPlace);
        } // dest not generic = > all parameters are bound, or non generic
        else {
          buildMoveStmt((subject != null)? subject : move.subject.id, (src != null ? src : move.src.id), (dest != null ? dest : move.dest.id), previousPlace, currentPlace);
        }
      }
    }
  }

  public void buildIfStmt(IfStmt ifstmt, Place previousPlace, Place currentPlace) {
    // With no condition, the THEN statements always run.
    if (((ifstmt.usesCounters && ifstmt.counterCond == null) || (!ifstmt.usesCounters && ifstmt.c == null))) {
      Place place = buildStmtList(ifstmt.thenStmts, previousPlace);
      Transition t = newTransition();
      connect(place, t);
      connect(t, currentPlace);
    } else if (ifstmt.usesCounters) {
      int val = new Integer(ifstmt.counterCond.rhs.value);
      CounterComparator cc = null;
      switch (ifstmt.counterCond.operator) {
      case CounterConditional.SMALLER:
        cc = new CounterSmallerComparator(val);
        break;
      case CounterConditional.BIGGER:
        cc = new CounterBiggerComparator(val);
        break;
      case CounterConditional.SMALLER_EQ:
        cc = new CounterSmallerEqualsComparator(val);
        break;
      case CounterConditional.BIGGER_EQ:
        cc =new  CounterBiggerEqualsComparator(val);
        break;
      case CounterConditional.NOT_EQ:
        cc =new  CounterNotEqualComparator(val);
        break;
      case CounterConditional.EQUALS:
        cc = new CounterEqualsComparator(val);
        break;
      default:
        break;
      }
      // buildConditionalCounter builds the ELSE part itself.
      Place place = buildConditionalCounter(ifstmt, previousPlace, cc);
      Transition t = newTransition();
      connect(place, t);
      connect(t, currentPlace);
    }

    // Generate the cases for infix if, as long as the Conditional is a valid statement
    else if (ifstmt.c.infix) {
      switch (ifstmt.c.operator) {
        case Conditional.AND : { // &&
          // Place for the ELSE condition
          Place place = newContext();
          // Get the true/false transitions of the LHS
          SubNet left = getConditionalNofix(ifstmt.c.lhs, previousPlace);
          
          // Every pairing of a true branch on the left with a true branch on the right gets its
          // own composite transition and its own copy of the THEN statements. The right side is
          // rebuilt inside this loop with the left branch's bindings in scope, so a right-hand
          // condition can use a variable bound by the left one.
          for (ListIterator leftT = left.tTrues.listIterator(), leftS = left.tScopes.listIterator(); leftT.hasNext();) {
            Transition lt = (Transition) leftT.next();

            enterScope((LinkedHashMap) leftS.next());

            // Get the true/false transitions of the RHS
            SubNet right = getConditionalNofix(ifstmt.c.rhs, previousPlace);
            for (ListIterator rightT = right.tTrues.listIterator(), rightS = right.tScopes.listIterator(); rightT.hasNext();) {
              Transition rt = (Transition) rightT.next();
              enterScope((LinkedHashMap) rightS.next());

              // Create a composite transition to represent the combined transitions
              Transition automatic = newTransition();
              automatic.connectAllInputs(lt);
              automatic.connectAllInputs(rt);
              // Build the if stmt content
              Place lastT = newContext();
              connect(automatic, lastT);
              Place newPlace = buildStmtList(ifstmt.thenStmts, lastT);

              // Connect to the output
              Transition t = newTransition();
              connect(newPlace, t);
              connect(t, currentPlace);
              exitScope();
            };
            // The branch transitions from getConditionalNofix are templates that were never added
            // to the transitions map. Once their input arcs have been copied into real
            // transitions, they are disconnected so they leave no arcs on the shared places.
            for (ListIterator rightT = right.tTrues.listIterator(); rightT.hasNext();)
              ((Transition) rightT.next()).disconnect();
            for (ListIterator rightF = right.tFalses.listIterator(); rightF.hasNext();)
              ((Transition) rightF.next()).disconnect();
            exitScope();
          };
          // Left templates can only be dropped after the whole right-hand loop has copied from
          // them.
          for (ListIterator leftT = left.tTrues.listIterator(); leftT.hasNext();)
            ((Transition) leftT.next()).disconnect();
          for (ListIterator leftF = left.tFalses.listIterator(); leftF.hasNext();)
            ((Transition) leftF.next()).disconnect();

          // Generate the ELSE condition with content
          buildAndFalse(ifstmt.c, previousPlace, place);
          // Link to ELSEPART if it exists. Connect with an automatic transition
          // otherwise
          if (ifstmt.elsePart != null)
            buildIfStmt(ifstmt.elsePart, place, currentPlace);
          else {
            Transition t = newTransition();
            connect(place, t);
            connect(t, currentPlace);
          }
          break;
        }
        case Conditional.OR : { // ||

          Place place = newContext();
          // This single transition covers every branch on both sides being false. The false
          // templates' inputs are merged into it, so it needs all of them at once.
          Transition or = newTransition(ifstmt.c.lhs.toString() + " || "+ ifstmt.c.rhs.toString() + " == false");
          connect(or, place);
          // Get all the true / false transitions

          // For every true condition, generate the content of the IF section
          SubNet left = getConditionalNofix(ifstmt.c.lhs, previousPlace);
          // Each true branch on either side gets its own copy of the THEN statements. When both
          // sides hold, either copy may fire.
          for (ListIterator leftT = left.tTrues.listIterator(), leftS = left.tScopes.listIterator(); leftT.hasNext();) {
            Transition t = (Transition) leftT.next();
            enterScope((LinkedHashMap) leftS.next());
            Transition automatic = newTransition();
            automatic.connectAllInputs(t);
            Place newPlace = newContext();
            connect(automatic, newPlace);

            newPlace = buildStmtList(ifstmt.thenStmts, newPlace);
            t = newTransition();
            connect(newPlace, t);
            connect(t, currentPlace);
            exitScope();
          };

          // Generate the false part, aggregating one subnet after the other
          for (ListIterator leftF = left.tFalses.listIterator(); leftF.hasNext();)
            or.connectAllInputs((Transition) leftF.next());

          SubNet right = getConditionalNofix(ifstmt.c.rhs, previousPlace);
          for (ListIterator rightT = right.tTrues.listIterator(), rightS = right.tScopes.listIterator(); rightT.hasNext();) {
            Transition t = (Transition) rightT.next();
            enterScope((LinkedHashMap) rightS.next());

            Transition automatic = newTransition();
            automatic.connectAllInputs(t);
            Place newPlace = newContext();
            connect(automatic, newPlace);

            newPlace = buildStmtList(ifstmt.thenStmts, newPlace);
            t = newTransition();
            connect(newPlace, t);
            connect(t, currentPlace);
            exitScope();
          }

          // Generate the false part, aggregating one subnet after the other
          for (ListIterator it = right.tFalses.listIterator(); it.hasNext();)
            or.connectAllInputs((Transition) it.next());

          // Disconnected all the branches
          for (ListIterator leftT = left.tTrues.listIterator(); leftT.hasNext();)
            ((Transition) leftT.next()).disconnect();
          for (ListIterator leftF = left.tFalses.listIterator(); leftF.hasNext();)
            ((Transition) leftF.next()).disconnect();
          for (ListIterator rightT = right.tTrues.listIterator(); rightT.hasNext();)
            ((Transition) rightT.next()).disconnect();
          for (ListIterator rightF = right.tFalses.listIterator(); rightF.hasNext();)
            ((Transition) rightF.next()).disconnect();

          // An else-if is built as a nested if starting from the ELSE place.
          if (ifstmt.elsePart != null)
            buildIfStmt(ifstmt.elsePart, place, currentPlace);
          else {
            Transition t = newTransition();
            connect(place, t);
            connect(t, currentPlace);
          }

          break;
        }
        default :
          System.err.println("Unknown conditional operator");
          System.exit(1);
          break;
      }
    } else if (ifstmt.c.nofix) {
      Place place = buildConditionalNofix(ifstmt, previousPlace);
      Transition t = newTransition();
      connect(place, t);
      connect(t, currentPlace);
    }
    else
    {
    System.err.println("Unrecognized conditional state; corrupt conditional?");
    System.err.println(ifstmt.c);
    Throwable t1 = new Throwable();
    t1.printStackTrace();
      System.exit(1);
    }
  }

  public void buildForAllStmt(ForStmt forStmt, Place previousPlace, Place currentPlace) {
    // This is the parallel form. start forks one token into each member's body and end joins them,
    // so end fires only after every body has finished. With an empty set, start is also end and
    // control passes straight through.
    Iterator iter = setMembers(forStmt.declType);
    // Generate an auto transition that marks the beginning of the block
    Transition start = newTransition("for-start");
    // if there are members, create a second auto transition that marks the
    // end of the block
    Transition end = (iter.hasNext()) ? newTransition("for-end") : start;
    connect(previousPlace, start);
    connect(end, currentPlace);
    // One scope serves all members. Each binding overwrites the previous one after that member's
    // body is fully built.
    enterScope();
    while (iter.hasNext()) {
      setBinding(forStmt.declName, (String) iter.next());
      Place last = newContext();
      connect(start, last);
      last = buildStmtList(forStmt.bodyStmts, last);
      connect(last, end);
    }
    exitScope();
  }
  public void buildFunctionStmt(FunctionCallStmt function, Place previousPlace, Place currentPlace) {
      	// TODO Check parameters of function statement
	//	(a) They match declared number
	//	(b) Negation starts with _ and state exists
	//	(c) Otherwise parameter exists
	//	(d) Parameter is the correct type
	//
	// Cannot assume parameter binding has occurred.

	// LINT check. This shouldn't happen under normal use.
    	if (!hir.functions.containsKey(function.name+function.params.length))
    	{
    		// Functions are keyed by name plus parameter count, so a two-parameter open is stored
    		// as "open2" and arities are kept apart.
    		System.err.println("ERROR - The function '"+function.name+"' with "+function.params.length+" parameters has not been defined.");
    		System.exit(1);
    	}
    	
    	// Get function to be expanded
   	Function f = (Function)hir.functions.get(function.name+function.params.length);

	// Get a private copy to update the parameter names:
   	StmtList f_prog = f.stmts.duplist();

   	// Special logic to deal with functions with no parameters
   	if (f.params.length == 0 && Main.functionCommoning) {
              if (Main.veryverbose)
        		  System.err.println("Building function "+f.name+" [Reusing subnet]");
      		
              // The shared subnet comes from functionNets, keyed by the bare name, which the
              // constructor fills before build. The parameter list is empty here, so the shared
              // body needs no substitution.
              ActionSubNet actionNet = (ActionSubNet) functionNets.get(f.name);
	  	    	
	      Transition t = newTransition();
	  	
	      // There is one FUNC place per call site, recording which caller is inside the shared
	      // body. The names run FUNC0, FUNC1 and so on within this Net.
	      Place fCallPlace = new Place(FUNC+funcnum);
 	      funcnum++;
	      places.put(fCallPlace.name,fCallPlace);
		
	      connect(previousPlace, t);
	      connect(t, actionNet.start);
              connect(t, fCallPlace);
					
              // The return needs both the token at the shared end place and this call site's FUNC
              // token, so control goes back to the caller that entered.
              Transition t2 = newTransition();
			  
              connect(fCallPlace, t2);
              connect(actionNet.end, t2);
	      connect(t2, currentPlace); 		
   	} else {
   		// Replace parameters in replica generated from the params in the call.  
   		f_prog.replaceParams(f.params, function.params);
 
   		// Create a sub-net sharing the same start/end places
   		Place end = buildStmtList(f_prog, previousPlace);
   		// On the inline path the body is built straight from previousPlace, so each call site
   		// gets its own places and transitions.
   		Transition t = newTransition();
   		
   		connect(end, t); 
      		connect(t, currentPlace);   	 
   	}
  }
  public void buildForStmt(ForStmt forStmt, Place previousPlace, Place currentPlace) {
    if (forStmt.forall)
      buildForAllStmt(forStmt, previousPlace, currentPlace);
    else {
      // This is the sequential form: each member's body is chained after the previous member's, in
      // set order. With an empty set, only the final auto transition is built.
      Iterator iter = setMembers(forStmt.declType);
      enterScope();
      while (iter.hasNext()) {
        setBinding(forStmt.declName, (String) iter.next());
        previousPlace = buildStmtList(forStmt.bodyStmts, previousPlace);
      }
      exitScope();
      Transition t = newTransition();
      connect(previousPlace, t);
      connect(t, currentPlace);
    }
  }

  public void buildLocalStmt(LocalStmt local) {
    for (int i = 0; i < local.vars.length; i++) {
      String var = local.vars[i];
      
      // A name already bound in any enclosing scope, including loop variables and action
      // parameters, stops the build. The binding goes into the innermost scope, the one
      // buildStmtList opened for this list.
      String lookup = lookup(var);
      if (lookup != null)
      {
      	System.out.println("ERROR: overlapping declaration for " + var);
      	System.exit(1);
      }
      
      setBinding(var, newLocal());
    }
  }

  public Place buildStmtList(StmtList statements, Place currentPlace) {
    // An empty action is represented by an empty StmtList.
    // It can happen when using default objects to overwrite their action or input section.
    // We handle this by not adding anything
    if (statements == null)
      return currentPlace;
    // Each list has its own scope, so locals declared in it end with the list.
    enterScope();
    stmtListDepth ++;
    if (Main.veryverbose) System.err.println("--> StmtList "+stmtListDepth);
    // lastPlace is where the current statement starts. The fresh previousPlace is where
    // it ends and becomes the next statement's start. Declarations move neither, so a list of only
    // declarations returns the input place.
    Place lastPlace = currentPlace;
    Place previousPlace = lastPlace;
    do {
      if (statements.a instanceof DeclStmt) {
        // nothing to do
      } else if (statements.a instanceof LocalStmt) {
        if (Main.veryverbose)
          System.err.println("---> compiling local-stmt");
        buildLocalStmt((LocalStmt) statements.a);

      } else {
        boolean newTransition=true;
        boolean merging = false;
        Place mergingPlace = null; 
	
	previousPlace = newContext();
	/*
	 * Transition commoning: reuse the subnet of an identical statement
	 */
 
	// Don't reuse statement if transCommoning is turned off or if this node hasn't been seen yet
	if (Main.transCommoning && reuseStatements.keySet().contains(statements.a.toString())) 
	{
			// Reusing a stored subnet works like a function call. fstCall holds this caller's
			// token while the shared statement runs, and t2 needs both it and the shared end
			// token. Only move statements are ever stored, under their toString text.
			ActionSubNet r = (ActionSubNet) reuseStatements.get(statements.a.toString());

		  	Transition t = newTransition();
		  	Place fstCall = newContext();
		   	connect(lastPlace, t);
	                  connect(t, r.start);
	                  connect(t, fstCall);
					
				Transition t2 = newTransition();
				Place fCall = newContext();
				connect(fstCall, t2);
			       	connect(r.end, t2);
			  	connect(t2, fCall); 
				previousPlace = fCall;
			  	lastPlace = previousPlace;
				statements = statements.next;
				System.err.println("##############");
				// Continue with the next statement, thus avoiding issues with the variable bindings.
				continue;
			
	}
	    if (statements.a instanceof IfStmt) {
	           
	           if (Main.veryverbose)
	           System.err.println("---> compiling if-stmt");
	           
           buildIfStmt((IfStmt) statements.a, lastPlace, previousPlace);
	    } else if (statements.a instanceof MoveStmt) {

      	// This is the wrapper used for commoning. mergingPlace holds the caller token and mrg_end
      	// is the move's entry. After the move, mrg2 needs both, and the part between mrg_end and
      	// the move's end is stored for reuse.
      	if (Main.transCommoning)
      	{
            // To use with transCommoning 
           mergingPlace = newContext();
           merging = true;
	   
           Transition mrg = newTransition();	
	   connect(lastPlace, mrg);
           connect(mrg,mergingPlace);
           Place mrg_end = newContext();
	   connect(mrg,mrg_end);
	   lastPlace = mrg_end;
      	}
      	
	
        MoveStmt ms = (MoveStmt) statements.a;
        if (Main.veryverbose)
          System.err.println("---> compiling move-stmt");
        // Check if we are moving the player out of the current room. If yes,
        // add the "leaveRoom" statements
        String lhsv = ms.subject.generic ? lookup(ms.subject.id) : ms.subject.id;
        String rhsv = ms.src.generic ? lookup(ms.src.id) : ms.src.id;
        String dest = ms.dest.generic ? lookup(ms.dest.id) : ms.dest.id;

        // Only a move of YOU between two real rooms runs the source room's exit block and the
        // destination room's enter block; moves to or from offscreen do not, nor do moves with an
        // unbound part, which buildMoveStmt expands over its set. ignoreBlocks is set
        // on the MoveStmt itself before splicing. When the loop reaches this same statement again
        // inside the spliced list, it is then built as a plain move. The flag stays set on the AST
        // node, so any later build of this statement also skips the blocks.
        if (!ms.ignoreBlocks && YOU.equals(lhsv) && rhsv != null && dest != null && (!rhsv.equals(OFFSCREEN)) && (!dest.equals(OFFSCREEN))) {
          // We are moving out of the current room
          ms.ignoreBlocks = true;

          // If the room has a leaving room statement, duplicate it and insert
          // its content before our "move" command
          // It will not be triggered again since we use a flag ("ignoreBlock") to avoid creating to recurring statements
          Room src = getRoom(rhsv);
          if (src == null)
            System.err.println("ERROR: Cannot find source room \"" + rhsv + "\" in move statement.");

          /*
           *  We need to leave the situation so that
           *    (1) statements.a is the current statement, 
           *    (2) statements.next is the next statement after the code being executed (including those in blocks)
           * 
           *   (3) just after, the context will be either outside of a block, or correctly
           * within a block
           */

          StmtList first = null;
          // This copy of the statements after the move is appended again at the end of the splice,
          // so the rest of the list still runs after the enter block.
          if (statements.next != null)
            first = statements.next.duplist();

          // If there is a leaving room block for the current room
          // (NOTE: it could actually be NULL if we have already compiled the
          // block (via a previous move) and are currently looping in for a different source-room.)
          boolean has_exit_block = false;
          
          // New order is a copy of the exit block, then the move itself. statements is redirected
          // to that copy, so the loop continues from the exit block instead of the move.
          if (src.od.exitBlock != null) {
            has_exit_block = true;
            StmtList tmp = new StmtList();
            tmp.a = ms;
            StmtList dup = src.od.exitBlock.bodyStmts.duplist();
            StmtList t = dup;
            StmtList prev;
            do {
              prev = t;
              t = t.next;
            } while (t != null);
            prev.next = tmp;
            
            statements = dup;
            
            // lastPlace and statements are left as they are for this pass. The loop then
            // starts on the spliced head from the same entry place.
            newTransition = false;
          } // else we leaving of a room where there is no leaving block to insert

          // Insert the local statements to enter the room if existing
          Room dest_room = getRoom(dest);
          if (dest_room == null)
            System.err.println("ERROR: Cannot find destination room \""+dest+"\" in move statement.");
              
          if (dest_room.od.enterBlock != null) {
            StmtList dup = dest_room.od.enterBlock.bodyStmts.duplist();
                // The enter block goes right after the move. Without an exit block, statements is
                // still the move node of the list being built, so its next is relinked in place
                // and the original rest comes back from first below. With an exit block, the copy
                // is appended at the end of the spliced chain.
                if (statements.next == null)
                  statements.next = dup;
                else
                 {
                  if (!has_exit_block)
                    statements.next = dup;
                  else
                  {
                    StmtList t = statements.next;
                    StmtList prev;
                    do {
                       prev = t;
                       t = t.next;
                    } while (t != null);
                    prev.next = dup;
                   }
                  }
                newTransition = false;
            }
           
            // If needed, restore statements.next to make sure we retrieve
            // whatever was present initially
            if (first != null && !newTransition) {


                  // Appending first at the very end puts the statements that followed the move
                  // after the exit block, the move and the enter block.
                  StmtList t = statements.next;
                  StmtList prev;
                  do {
                       prev = t;
                       t = t.next;
                  } while (t != null);
                  prev.next = first;
                
            }
	
        }
        // When a splice happened, the move is not built here. It is built when the loop reaches it
        // again inside the spliced list.
        if (newTransition)
          buildMoveStmt((MoveStmt) statements.a, lastPlace, previousPlace);

      } 
      
      
      else if (statements.a instanceof OutputStmt) {
        
        if (Main.veryverbose)
          System.err.println("---> compiling output-stmt: "+((OutputStmt) statements.a).s);
        
        // With optOutputs, consecutive outputs become one transition with their texts joined by
        // newlines, so "Hi" then "Bye" gives "Hi\nBye". statements is advanced past the merged
        // ones. The text is restored afterwards because this AST node can be built again.
        OutputStmt output = (OutputStmt) statements.a;
	// Cache original string content for this statement
    	String oldstring = output.s;

        // Merge consecutive output statements into a single one
        if (Main.optOutputs)
        for (; (statements.next != null) && (statements.next.a instanceof OutputStmt); statements = statements.next) {
					OutputStmt op = (OutputStmt) statements.next.a;
					output.s += "\n";
					output.s += op.s;
        }

        buildOutputStmt(output, lastPlace, previousPlace);
	    	
	    	// Replace the string content of this statement with the original content.
	    	if (Main.optOutputs)
			output.s=oldstring;
      } 
      
      else if (statements.a instanceof SetStmt) {
        if (Main.veryverbose)
          System.err.println("---> compiling set-stmt");
        buildSetStmt((SetStmt) statements.a, lastPlace, previousPlace);
      }

      else if (statements.a instanceof CounterStmt) {
    	  if (Main.veryverbose)
    		  System.err.println("---> compiling counter-stmt");
          buildCounterStmt((CounterStmt)statements.a, lastPlace, previousPlace);
      }
      else if (statements.a instanceof ForStmt) {
        if (Main.veryverbose)
          System.err.println("---> compiling for-stmt");
        buildForStmt((ForStmt) statements.a, lastPlace, previousPlace);
      }
      else if (statements.a instanceof FunctionCallStmt) {
        if (Main.veryverbose)
          System.err.println("---> compiling function-call-stmt");
        
      	buildFunctionStmt((FunctionCallStmt) statements.a, lastPlace, previousPlace);
     }
    	else {
	 //otherwise
         System.err.println("Unexpected statement type in StmtList: " + (statements.a.getClass()));
 	 Throwable t = new Throwable();
   	 t.printStackTrace();
         System.exit(1);
      }

      /*
       * Stores a subnet for statements that can be reused.
       */

      if (Main.transCommoning && merging)
      {
        Transition mrg2 = newTransition();
      	connect(mergingPlace,mrg2);
      	connect(previousPlace, mrg2);
	Place mrg2_end = newContext();
	connect(mrg2,mrg2_end);
	ActionSubNet nn = new ActionSubNet();
	// nn.end must be read before previousPlace is moved on to mrg2_end.
	nn.start = lastPlace;
        nn.end = previousPlace;

	previousPlace = mrg2_end;
	System.err.println("Put "+statements.a.toString());
	reuseStatements.put(statements.a.toString(),nn);
      }

      // newTransition false means the list was spliced. The loop then rebuilds from the new head
      // at the same entry place, without advancing.
      if (newTransition) {
        lastPlace = previousPlace;
        statements = statements.next;
      } else
        newTransition = true;

      continue;
      }
      statements = statements.next;

    } while (statements != null);
    exitScope();
    if (Main.veryverbose) System.err.println("<-- StmtList done "+stmtListDepth);
    stmtListDepth--;
    return previousPlace;
  }

  public void buildAction(Action action, Place currentPlace, String room, boolean isGlobal) {
    String roomTag = (room == null ? " [*]" : " [" + room + "]");
    if (Main.veryverbose)
      System.err.println("(Building action: " + action.c.toString() + roomTag + ")");
    // With a fixed subject, only the object side is bound, once per member when it is a declared
    // variable. Otherwise the subject is expanded too, as a cross product when both sides are
    // declared.
    if (action.c.lhsv != null) { // don't enter any bindings because this is
      // not a many-to-many
      String lhsv = action.c.lhsv.id;
      if (action.c.rhsd != null) {
        Iterator rhsIter = setMembers(action.c.rhsd.type);
        while (rhsIter.hasNext()) {
          String rhsv = (String) rhsIter.next();
          enterScope();
          setBinding(action.c.rhsd.first(), rhsv);

          buildAction(action, currentPlace, room, isGlobal, lhsv, rhsv, roomTag);
          exitScope();
        }
      } else
        buildAction(action, currentPlace, room, isGlobal, lhsv, (action.c.rhsv == null ? null : action.c.rhsv.id), roomTag);
    } else {
      if (action.c.rhsd != null) {
        Iterator lhsIter = setMembers(action.c.lhsd.type);
        while (lhsIter.hasNext()) {
          String lhsv = (String) lhsIter.next();
          Iterator rhsIter = setMembers(action.c.rhsd.type);
          while (rhsIter.hasNext()) {
            String rhsv = (String) rhsIter.next();
            enterScope();
            setBinding(action.c.lhsd.first(), lhsv);
            setBinding(action.c.rhsd.first(), rhsv);
            buildAction(action, currentPlace, room, isGlobal, lhsv, rhsv, roomTag);
            exitScope();
          }
        }
      } else {
        Iterator lhsIter = setMembers(action.c.lhsd.type);
        while (lhsIter.hasNext()) {
          String lhsv = (String) lhsIter.next();
          enterScope();
          setBinding(action.c.lhsd.first(), lhsv);
          buildAction(action, currentPlace, room, isGlobal, lhsv, action.c.rhsv == null ? null : action.c.rhsv.id, roomTag);
          exitScope();
        }
      }
    }
    // This reset stops transitions built after this action from being stamped with its command.
    currentYouAction = null;
    if (Main.veryverbose)
      System.err.println("Done action: " + action.c.toString() + roomTag);
  }

  private void buildAction(Action action, Place currentPlace, String room, boolean isGlobal, String lhsv, String rhsv, String roomTag) {
    Place newPlace;
    Place previousPlace;
    Place room_node = null;
    
    newPlace = newContext();
    previousPlace = newPlace;
    

    
    // currentYouAction must be set before any transition of this action is made, because
    // newTransition stamps it onto youAct.
    if (lhsv.equals(Net.YOU)) {
        if (rhsv != null)
          currentYouAction = action.c.cmd + " " + rhsv;
        else
          currentYouAction = action.c.cmd;
        }
    else
       currentYouAction = null;
    
    
    String key = getGlobalActionKey(lhsv, action.c.cmd, rhsv);
    
    // In build(), a room's own actions are built before the globals. So by the time a global is
    // reached, its exclude set already lists every room that overrides it.
    if (isGlobal) {
      if (((LinkedHashSet) globalExcludes.get(key)).contains(room)) {
        if (Main.verbose) System.err.println(" Overridden:" + key + roomTag);
        return;
      }
      if (Main.verbose) System.err.println(" Reusing global code: " + key + roomTag);
      ActionSubNet actionNet = (ActionSubNet) globalActions.get(key);
      // check if default not exclude
      if (!Main.defaultActions && actionNet.isDefault) {
        if (Main.verbose)
          System.err.println("  (no defaults, not building)");
        return;
      }
      
      // On global reuse, every room that inherits this action links to the same start and end
      // places. Only the trigger built in buildActionHelper is per room.
      newPlace = actionNet.start;
      previousPlace = actionNet.end;
    } else {
      if (Main.verbose)
        System.err.println("Building action: " + key + roomTag);
      previousPlace = buildStmtList(action.stmts, newPlace);
      // Recording the room here is what makes the later global build for this room skip itself.
      // buildDefaultGlobalActionsNets gives every room action with a single subject an entry in
      // globalExcludes. The hint action that build() makes has none unless a global one exists.
      if (room != null && globalExcludes.containsKey(key))
        ((LinkedHashSet) globalExcludes.get(key)).add(room);
    }
    // Build the local subnet
    if (room != null)
    room_node = getPlace(keyThingInRoom(lhsv,room));
    // The subject's location place in this room, for example "you-in-hall", becomes a test arc on
    // the trigger.
    buildActionHelper(lhsv, action.c.cmd, rhsv, currentPlace,room_node , newPlace, previousPlace);
  }

  public void buildAction(Action action, Place currentPlace) {
    buildAction(action, currentPlace, null, false);
  }

  public void buildStartAction(Action action, Place currentPlace) {
    enterScope();
    // Start defining the statements
    Place fPlace = newContext();
    Place previousPlace = buildStmtList(action.stmts, fPlace);
    // START is created marked in build(), and the entry transition consumes that token. So the
    // start action can fire only once, and it then hands its token to the idle place.
    Place fStart = getPlace(START);
    Transition newEntry = newTransition();
    connect(fStart, newEntry);
    connect(newEntry, fPlace);
    Transition newExit = newTransition();
    connect(previousPlace, newExit);
    connect(newExit, currentPlace);
    exitScope();
  }

  protected void buildActionHelper(String lhsv, String cmd, String rhsv, Place currentPlace,  Place room,
      Place newPlace, Place previousPlace) {
    Transition t;
    String key;
    
    if (rhsv == null)
      key = keyCommandSpec(lhsv, cmd);
    else
      key = keyCommandSpec(lhsv, cmd, rhsv);
    
    // Command places are shared by every room and action with the same subject, verb and object.
    // For example, keyCommandSpec("you","take","lamp") gives "@you take lamp".
    Place cmdSpec = getPlaceLazy(key);
    // Do we need to build the subnet /  "trigger transition"
    if (!cmdSpec.connected()) {
    // Generate the start transition if it does not exists
      t = newTransition();
      // Only the first build for a command key creates the input transition. It has no input arcs,
      // carries the typed text in input (for example "take lamp"), and puts a token on the command
      // place. Later builds find the place connected and skip this.
      if (rhsv == null)
        t.input = cmd;
      else
        t.input = cmd + " " + rhsv;
      
      connect(t, cmdSpec);
    }
   // The trigger needs a token in currentPlace (the idle place) and in the command place. The
   // room place, when given, is only tested, so the subject must be in that room and stays there.
   t = newTransition();
   connect(currentPlace, t);
   connect(cmdSpec, t);
   // Add the subject to the pre-set so that both the subject and object
   // are needed
   if (room != null)
    contextConnect(room, t);
   connect(t, newPlace);
   // After the action body, control goes through the timer chain, then the thread chain, then back
   // to currentPlace. Each hop needs a fresh transition because the previous one already has
   // its output.
   t = newTransition();
   connect(previousPlace, t);
   // Go through the timer net
   if (hir.timers.size() > 0) {
    // timersStartPlace and threadsStartPlace are only set when timers or threads exist, which
    // these size checks mirror.
    connect(t, timersStartPlace);
    t = newTransition();
    connect(timersEndPlace, t);
   }
   // Loop back to the threadnet
   if (hir.threads.size() > 0) {
     connect(t, threadsStartPlace);
     t = newTransition();
     connect(threadsEndPlace, t);
   }
   connect(t, currentPlace);
  }
  
  /**
   * These are parallel lists. Entry i of tTrues, tFalses and tScopes describes one branch, and
   * count equals their length. A branch without bindings gets an empty scope map.
   */
  static class SubNet {
    private int count = 0;
    LinkedList tFalses = new LinkedList();
    LinkedList tTrues = new LinkedList();
    LinkedList tScopes = new LinkedList();

    void addBranches(Transition t, Transition f, LinkedHashMap scope) {
      tTrues.addLast(t);
      tFalses.addLast(f);
      tScopes.addLast(scope);
      count++;
    }

    void addBranches(Transition t, Transition f) {
      tTrues.addLast(t);
      tFalses.addLast(f);
      tScopes.addLast(new LinkedHashMap());
      count++;
    }

    int size() {
      return count;
    }
  }

  protected void buildAndFalse(Conditional c, Place previousPlace, Place currentPlace) {

    // Create the transition for the true / false statements
    SubNet left = getConditionalNofix(c.lhs, previousPlace);
    int pos = 0;
    int size = left.size();

    // For left branch i, falseTs[i] stands for "branch i is false". trueTs[i] stands for "branch i
    // is true while every right branch is false". The ELSE of the && fires for any choice of one
    // of the two per branch.
    Transition[] falseTs = new Transition[size];
    Transition[] trueTs = new Transition[size];
    ListIterator lTr = left.tTrues.listIterator();
    ListIterator lF = left.tFalses.listIterator();
    ListIterator lS = left.tScopes.listIterator();

    while (lF.hasNext()) {

      // We store the false / true transition to the subnet
      falseTs[pos] = new Transition();
      falseTs[pos].connectAllInputs((Transition) lF.next());
      trueTs[pos] = new Transition();
      trueTs[pos].connectAllInputs((Transition) lTr.next());

      // We then go recursively inside the next conditional
      enterScope((LinkedHashMap) lS.next());
      SubNet right = getConditionalNofix(c.rhs, previousPlace);
      for (ListIterator lF2 = right.tFalses.listIterator(); lF2.hasNext();) {
        Transition rhs = (Transition) lF2.next();
        // Generate TRUE + FALSE into TRUE
        trueTs[pos].connectAllInputs(rhs);
      }
      exitScope();
      for (ListIterator lF3 = right.tTrues.listIterator(); lF3.hasNext();)
        ((Transition) lF3.next()).disconnect();
      for (ListIterator lF4 = right.tFalses.listIterator(); lF4.hasNext();)
        ((Transition) lF4.next()).disconnect();
      // We increment the pos to have a unique number per statement
      pos++;
    }
    // We need to remove the temporary false / true branches
    for (ListIterator it = left.tTrues.listIterator(); it.hasNext();)
      ((Transition) it.next()).disconnect();
    for (ListIterator it = left.tFalses.listIterator(); it.hasNext();)
      ((Transition) it.next()).disconnect();

    // This is the root of the combination tree. formulate copies its inputs into each branch and
    // drops any combination that can never fire.
    Transition t = newTransition("%");
    if (Main.veryverbose) System.err.println("buildAndFalse: formulating "+pos+" transitions");
    // pos equals the number of left branches, so the recursion starts at the last index. With two
    // left branches this gives up to four combinations, from both false to both
    // true-with-right-false.
    formulate(falseTs, trueTs, pos - 1, t, currentPlace);
    
    for (int k=0;k<falseTs.length;k++) {
    falseTs[k].disconnect();
    trueTs[k].disconnect();
    };  
  }

  // Recursively assembles the false combinations of an && conditional
  private void formulate(Transition[] oFalse, Transition[] oTrue, int curPos, Transition last, Place currentPlace) {
    Transition t;
    if (curPos >= 0) {
      // Link to a new transition
      t = newTransition("%");
      // t must copy last's inputs before last takes the false inputs below. t thus branches off
      // with the state as it was before the choice for curPos, and then takes the true side.
      t.connectAllInputs(last);

      if (Main.optAnd)
        last.connectAllInputsMinimal(oFalse[curPos]);
      else
        last.connectAllInputs(oFalse[curPos]);

      // A rejected combination is removed from the transitions map as well as disconnected, so
      // nothing of it reaches the ELSE place.
      if (!last.isImpossible()) { // Don't continue if it can't be reached

        formulate(oFalse, oTrue, curPos - 1, last, currentPlace);
      } else {
        last.disconnect();
        transitions.remove(last);
      }

      if (Main.optAnd)
        t.connectAllInputsMinimal(oTrue[curPos]);
      else
        t.connectAllInputs(oTrue[curPos]);

      if (!t.isImpossible())
        formulate(oFalse, oTrue, curPos -1, t, currentPlace);
      else {
        t.disconnect();
        transitions.remove(t);
      }
    } else 
    { // we are placed at the end of the chain and simply link the transitions
      // Each surviving combination, once a choice has been made for every index down to 0, leads
      // to the ELSE place.
      connect(last, currentPlace);
    if (Main.veryverbose)
       System.err.println("Building &&-false condition: " + last);
       
    }
  }

  // The conditional statement only refer to a simple variable (defined with let
  // or as a foreach parameter)
  protected Place buildConditionalNofixLocal(IfStmt ifStmt, Place previousPlace, Place currentPlace, String s, boolean inv) {
    Transition t;
    // s is already the local's key, for example "~2". The false branch goes straight to
    // currentPlace, the ELSE place.
    Place pTrue = getLocalFromKey(s);
    Place pFalse = getNotLocalFromKey(s);
    if (inv) {
      Place tmp = pTrue;
      pTrue = pFalse;
      pFalse = tmp;
    }
    // The contents of the if statements
    Place last = newContext();
    // An auto transition if the condition is true
    t = newTransition();    
    connect(previousPlace, t);
    contextConnect(pTrue,t);
    connect(t, last);
    // An auto transition if the condition is false
    t = newTransition();
    connect(previousPlace, t);
    contextConnect(pFalse,t);
    connect(t, currentPlace);
    last = buildStmtList(ifStmt.thenStmts, last);
    // We don't return, as the if can contain several places
    return last;
  }

  // One transition per counter value that meets the condition leads to the
  // THEN part, one per value that does not leads to the ELSE part.
  protected Place buildConditionalCounter(IfStmt ifStmt, Place previousPlace, CounterComparator cc) {
	  Value v = ifStmt.counterCond.lhs;
	  Place conditionPlace = null;
	  newContext();
	  String object = v.v.id;
	  
          Counter counter = null;
	  
          // A simple value names a timer. Its keys use Counter.GLOBAL, and v.w is filled with the
          // timer name so the key code below serves both cases.
          if (v.simple)
          {
            counter = getTimer(v.v.id);
            v.w = new Variable();
            object = Counter.GLOBAL;
            v.w.id = v.v.id;
          }
          else
          {
           counter = getCounter(v.v.id, v.w.id);
          } 

	  int val = new Integer(ifStmt.counterCond.rhs.value);
	  
	  // Counter min and max
  	  int min = new Integer(counter.min);
  	  int max = new Integer(counter.max);
  	  
  	  // Validate counter value with min/max values
  	  if (val < min || val > max) {
  		  System.err.println("Evaluation of the counter " + ifStmt.counterCond.lhs.v.id + "."
  		                  + ifStmt.counterCond.lhs.w.id +" to " + val
  				  + " - Allowed range is (" + min + ", " + max + ")");
  		  Throwable t1 = new Throwable();
  		  t1.printStackTrace();
  		  System.exit(1);
  	  }
  	  
  	  Place p = null;

          // We will create a transition to itself from each node that matches
          // the check. If we match, we will link to the new context place.
	  
	  conditionPlace = newContext();
	  // Example: range 0..3 with < 2. Values 0 and 1 lead to THEN, 2 and 3 to ELSE. Each
	  // transition only tests the counter, so its value is unchanged.
	  for (int i = min; i <= max; i ++) {
		  if (cc.meetsCondition(i)) {
		      p = getPlace(counter.keyEqualsValue(object, v.w.id, i));
                          Transition current = newTransition();
                          connect(previousPlace,current);
                          contextConnect(p,current);
                          connect(current,conditionPlace);
		      }
		  }
	  newTransition();
	  Place thenEnd = buildStmtList(ifStmt.thenStmts, conditionPlace);
	  
	  // We then create the transition for the else part
	  conditionPlace = newContext();
	  for (int i = min; i <= max; i ++) {
		  if (!cc.meetsCondition(i)) {
		      p = getPlace(counter.keyEqualsValue(object, v.w.id, i));
                      Transition current = newTransition();
                      connect(previousPlace,current);
                      contextConnect(p,current);
                      connect(current,conditionPlace);
		  }
	  }
	   
	  // Build the ELSE part
          Transition elseT = newTransition();

          if (ifStmt.elsePart != null) { // We have else-stmt
            Place place = buildStmtList(ifStmt.elsePart.thenStmts, conditionPlace);
            connect(place, elseT);
          } 
          else {
            // Put an automatic transition and let the ELSE IF a suffix for branching
            connect(conditionPlace, elseT);
          }
          // The ELSE end joins the THEN end, so the returned place ends both branches.
          connect(elseT,thenEnd);
          
	  // Return the joined end place of the THEN and ELSE parts
	  return thenEnd;
  }
  
  protected Place buildConditionalNofixPropertySingle(IfStmt ifStmt, Place previousPlace, Place currentPlace, String id, Value v, boolean inverted) {
    Transition t;
    if (id == null)
      id = v.v.id;
    // Proper places
    Place pTrue = getPlace(keyObjectInState(id, v.w.id));
    // Inverted places
    Place pFalse = getPlace(keyObjectNotInState(id, v.w.id));
    if (inverted) {
      Place tmp = pTrue;
      pTrue = pFalse;
      pFalse = tmp;
    }
    // The contents of the if statements
    Place last = newContext();
    // An auto transition if the condition is true
    t = newTransition();
    connect(previousPlace, t);    
    contextConnect(pTrue, t);
    connect(t, last);
    // An auto transition if the condition is false
    t = newTransition();
    connect(previousPlace, t);
    contextConnect(pFalse, t);
    connect(t, currentPlace);
    last = buildStmtList(ifStmt.thenStmts, last);
    return last;
  }

  protected Place buildConditionalNofixPropertyMultiple(IfStmt ifStmt, Place previousPlace, Place currentPlace, Value v, boolean inverted) {
    // falseT tests every member's false place, so ELSE needs all members false. Each member also
    // gets its own true transition and THEN copy with the variable bound to it. When several
    // members are true, any one of those may fire.
    Transition falseT = newTransition("$" + v.v.id + "." + v.w.id + "==false");
    connect(previousPlace, falseT);
    connect(falseT, currentPlace);
    enterScope();
    Place last = newContext();
    // Generate the FALSE transition that takes all the OBJECTS as input
    Iterator iter = setMembers(v.v.decl.type);
    while (iter.hasNext()) {
      String o = (String) iter.next();
      // Proper places
      Place pTrue = getPlace(keyObjectInState(o, v.w.id));
      // Inverted places
      Place pFalse = getPlace(keyObjectNotInState(o, v.w.id));
      if (inverted) {
        Place tmp = pTrue;
        pTrue = pFalse;
        pFalse = tmp;
      }
      // Let the false link connect them
      contextConnect(pFalse, falseT);
      // Generate the true path on its own, for each element
      Transition t = newTransition(o + "." + v.w.id + "==true");
      connect(previousPlace, t);
      contextConnect(pTrue, t);
      setBinding(v.v.id, o);
      currentPlace = newContext();
      connect(t, currentPlace);
      currentPlace = buildStmtList(ifStmt.thenStmts, currentPlace);
      t = newTransition();
      connect(currentPlace, t);
      connect(t, last);
    }
    exitScope();
    return last;
  }

  protected Place buildConditionalNofixContainsSingle(IfStmt ifStmt, Place previousPlace, Place currentPlace, String bRoot, String bId, Value v, boolean inverted) {
    Transition t;
    // v.v is the container and v.w the contained thing, so pTrue is keyThingInRoom(bId, bRoot).
    if (bId == null)
      bId = v.w.id;
    if (bRoot == null)
      bRoot = v.v.id;
    // Proper places
    Place pTrue = getPlace(keyThingInRoom(bId, bRoot));
    // context auto arcs that will be the target of the else
    // and if statement
    Place last = newContext();
    // An auto transition if the condition is true
    t = newTransition();
    Place trueTarget = last;
    Place falseTarget = currentPlace;
    // Inverting swaps where the true and false tests lead.
    if (inverted) {
      trueTarget = currentPlace;
      falseTarget = last;
    }
    connect(previousPlace, t);
    contextConnect(pTrue, t);
    connect(t, trueTarget);
    // An auto transition if the condition is false
    if (!Main.noNotNodes) {
      Place pFalse = getPlace(keyThingNotInRoom(bId, bRoot));
      t = newTransition();
      connect(previousPlace, t);
      contextConnect(pFalse, t);
      connect(t, falseTarget);
    } else {
      // Without "not" nodes, check every other location of the thing
      for (int i = 0; i < hir.rooms.length; i++) {
        // Without not-nodes, "not in bRoot" is spelled out as "in some other room". bId itself is
        // skipped too, since a room never counts as inside itself.
        String other = hir.rooms[i].getName();
        if (!other.equals(bRoot) && !other.equals(bId)) {
          Place pOther = getPlace(keyThingInRoom(bId, other));
          t = newTransition();
          connect(previousPlace, t);
          contextConnect(pOther, t);
          connect(t, falseTarget);
        }
      }
    }
    // Let the user put statements of the ifStmt. Merge them to the
    // currentPlace link
    return buildStmtList(ifStmt.thenStmts, last);
  }

  protected Place buildConditionalNofixContainsMultipleRoomNoNotNodes(IfStmt ifStmt, Place previousPlace, Place currentPlace,
      String bRoot, Value v, boolean inverted) {
    Transition t;
    Place pTrue;
    if (bRoot == null)
      bRoot = v.w.id;
    enterScope();

    // The join place
    Place join = newContext();

    if (inverted)
      {
      System.err.println("ERROR: $foo !contains x is NOT SUPPORTED YET");
      System.exit(1);    
    }

    

    // For each destination location
    Iterator iter = setMembers(v.v.decl.type);
    while (iter.hasNext()) {
      String d = (String) iter.next();

      pTrue = getPlace(keyThingInRoom(bRoot, d));
      t = newTransition(bRoot + " in " + d + "==true");
      
      connect(previousPlace, t);
      contextConnect(pTrue, t);
      setBinding(v.v.id, d);

      Place last = newContext();
      connect(t, last);
      last = buildStmtList(ifStmt.thenStmts, last);
      t = newTransition();
      connect(last, t);
      connect(t, join);
    }
    exitScope();
    
    // ELSE part
    for (int i = 0; i < hir.rooms.length; i++) {
      // ELSE means the thing sits in a room outside the set. Rooms inside the set are covered by
      // the true transitions above.
      Room d = hir.rooms[i];
      // bRoot has already been resolved earlier.
      if (!(d.getName().equals(bRoot)))
        if (!setContains(v.v.decl.type, d.getName())) {
          pTrue = getPlace(keyThingInRoom(bRoot, d.getName()));
          t = newTransition();
          connect(previousPlace, t);
          contextConnect(pTrue, t);
          connect(t, currentPlace);
        }
    }
    return join;
   }
  
  protected Place buildConditionalNofixContainsMultipleRoom(IfStmt ifStmt, Place previousPlace, Place currentPlace,
      String bRoot, Value v, boolean inverted) {
    if (Main.noNotNodes)
      return buildConditionalNofixContainsMultipleRoomNoNotNodes(ifStmt, previousPlace, currentPlace, bRoot, v, inverted);
    
    Transition falseT;
    String key;
    Place pTrue;
    Place pFalse;
    if (bRoot == null)
      bRoot = v.w.id;
    
    key = bRoot + " in $" + v.v.id + "==false";
    falseT = newTransition(key);
    connect(previousPlace, falseT);
    connect(falseT, currentPlace);
    enterScope();
    Place last = newContext();

    // Generate the FALSE transition that takes all the OBJECTS as input
    Iterator iter = setMembers(v.v.decl.type);
    while (iter.hasNext()) {
      Object o = iter.next();      
      // Proper places
      pTrue = getPlace(keyThingInRoom(bRoot, (String) o));
      pFalse = getPlace(keyThingNotInRoom(bRoot, (String) o));
      if (inverted) {
        Place tmp = pTrue;
        pTrue = pFalse;
        pFalse = tmp;
      }
      // Let the false link connect them
      contextConnect(pFalse, falseT);
      // Generate the true path on its own, for each element
      Transition t = newTransition(bRoot + " in " + o + "==true");
      connect(previousPlace, t);
      contextConnect(pTrue, t);
      setBinding(v.v.id, (String) o);
      currentPlace = newContext();
      connect(t, currentPlace);
      currentPlace = buildStmtList(ifStmt.thenStmts, currentPlace);
      t = newTransition();
      connect(currentPlace, t);
      connect(t, last);
    }
    exitScope();
    return last;
  }

  protected Place buildConditionalNofixContainsMultipleObjects(IfStmt ifStmt, Place previousPlace, Place currentPlace,
      String bRoot, Value v, boolean inverted) {
    Transition falseT;
    String key;
    Place pTrue;
    Place pFalse;
  
    if (bRoot == null)
      bRoot = v.v.id;
    
    if (Main.noNotNodes) {
    System.err.println("ERROR: $"+v.w.id+" in "+bRoot+" is NOT SUPPORTED YET");
    System.exit(1);    
    }

    key = "$" + v.w.id + " in " + bRoot + "==false";
    falseT = newTransition(key);
    connect(previousPlace, falseT);
    connect(falseT, currentPlace);
    enterScope();
    Place last = newContext();
    // Generate the FALSE transition that takes all the OBJECTS as input
    Iterator objectIter = setMembers(v.w.decl.type);
    while (objectIter.hasNext()) {
      String o = (String) objectIter.next();
      
      // Proper places
      pTrue = getPlace(keyThingInRoom(o, bRoot));
      pFalse = getPlace(keyThingNotInRoom(o, bRoot));
      if (inverted) {
        Place tmp = pTrue;
        pTrue = pFalse;
        pFalse = tmp;
      }
      // Let the false link connect them
      contextConnect(pFalse, falseT);
      // Generate the true path on its own, for each element
      Transition t = newTransition(o + " in " + bRoot + "==true");
      connect(previousPlace, t);
      contextConnect(pTrue, t);
      setBinding(v.w.id, o);
      currentPlace = newContext();
      connect(t, currentPlace);
      currentPlace = buildStmtList(ifStmt.thenStmts, currentPlace);
      t = newTransition();
      connect(currentPlace, t);
      connect(t, last);
    }
    exitScope();
    return last;
  }

  // s.state
  // o in L
  // o in s
  // $s.state
  // $o in L
  // $o in s
  protected Place buildConditionalNofix(IfStmt ifStmt, Place previousPlace) {
    Transition t;
   
    Value v = ifStmt.c.lhs;
    Place last = newContext();
    Place currentPlace = null;
    
    if (v.simple) {
    currentPlace = buildConditionalNofixLocal(ifStmt, previousPlace, last, lookup(v.v.id), v.invert);
    }
    else if (v.property) {
      String id = v.v.generic ? lookup(v.v.id) : null;
      // rhsv/State check
      if (v.v.generic && id == null)
        currentPlace = buildConditionalNofixPropertyMultiple(ifStmt, previousPlace, last, v, v.invert);
      else
        // check src
        currentPlace = buildConditionalNofixPropertySingle(ifStmt, previousPlace, last, id, v, v.invert);
    } else if (v.contains)  {
      // lhsv is a case by case -- similar to a thing in a room
      String bId = v.v.generic ? lookup(v.v.id) : null;
      String bRoot = v.w.generic ? lookup(v.w.id) : null;
      if (v.v.generic && bId == null) {
        // lhsv is generic, but not bound
        if (v.w.generic && bRoot == null) {
          System.err.println("completely generic \"contains\" conditions are not implemented.");
          System.err.println("Error comes from folloing ifstmt:");
          System.err.println(ifStmt.c);
          throw new RuntimeException();
        }
        else
          // rhsv generic
          currentPlace = buildConditionalNofixContainsMultipleRoom(ifStmt, previousPlace, last, bRoot, v, v.invert);
      } else {
        // lhsv is specified
        if (v.w.generic && bRoot == null) {
          //rhsv is generic
          currentPlace = buildConditionalNofixContainsMultipleObjects(ifStmt, previousPlace, last, bId, v, v.invert);}
        else
          currentPlace = buildConditionalNofixContainsSingle(ifStmt, previousPlace, last, bId, bRoot, v, v.invert);
      }
    } else {
      System.err.println("Unknown conditional value format: " + v);
      Throwable t2 = new Throwable();
      t2 .printStackTrace();
      System.exit(1);
    }

    // Link the contents of the Else part
    t = newTransition();
    // ELSE statements start from last and end joined to the THEN end, so the returned place ends
    // both branches.
    if (ifStmt.elsePart != null) {
      // We have else-stmt
      Place tmp = buildStmtList(ifStmt.elsePart.thenStmts, last);
      connect(tmp, t);
    } else
      // Put an automatic transition and let the ELSE IF a suffix for branching
      connect(last, t);
    connect(t, currentPlace);
    return currentPlace;
  }
  
  protected SubNet getConditionalNofixPropertySingle(Place previousPlace, String id, Value v, boolean inverted) {
    if (id == null)
      id = v.v.id;
    // Proper places
    Place pTrue = getPlace(keyObjectInState(id, v.w.id));
    // Inverted places
    Place pFalse = getPlace(keyObjectNotInState(id, v.w.id));
    if (inverted) {
      Place tmp = pTrue;
      pTrue = pFalse;
      pFalse = tmp;
    }
    // Transitions made with new Transition() are not put in the transitions map. They are
    // templates: the caller copies their inputs with connectAllInputs and then disconnects them.
    Transition pTrueT = new Transition();
    Transition pFalseT = new Transition();
    //Add the "true" branch
    connect(previousPlace, pTrueT);
    contextConnect(pTrue, pTrueT);
    // Add the "false" branch
    connect(previousPlace, pFalseT);
    contextConnect(pFalse, pFalseT);

    SubNet sn = new SubNet();
    sn.addBranches(pTrueT, pFalseT);
    return sn;
  }

  protected SubNet getConditionalNofixLocal(Place previousPlace, String s, boolean inv) {
    
    Place pTrue = getLocalFromKey(s);
    Place pFalse = getNotLocalFromKey(s);
    
    if (inv) {
      Place tmp = pTrue;
      pTrue = pFalse;
      pFalse = tmp;
    }

    Transition pTrueT = new Transition();
    Transition pFalseT = new Transition();
    //Add the "true" branch
    connect(previousPlace, pTrueT);
    contextConnect(pTrue,pTrueT);
    // Add the "false" branch
    connect(previousPlace, pFalseT);
        contextConnect(pFalse,pFalseT);

    SubNet sn = new SubNet();
    sn.addBranches(pTrueT, pFalseT);
    return sn;
  }

  protected SubNet getConditionalNofixPropertyMultiple(Place previousPlace, Value v, boolean inverted) {
    Transition pFalseT, pTrueT;
    SubNet sn = new SubNet();
    Iterator iter = setMembers(v.v.decl.type);
    while (iter.hasNext()) {
      String o = (String) iter.next();
      // Proper places
      Place pTrue = getPlace(keyObjectInState(o, v.w.id));
      // Inverted places
      Place pFalse = getPlace(keyObjectNotInState(o, v.w.id));
      if (inverted) {
        Place tmp = pTrue;
        pTrue = pFalse;
        pFalse = tmp;
      }
      //Add the "false" branch
      pFalseT = new Transition();
      connect(previousPlace,pFalseT);
      contextConnect(pFalse, pFalseT);
      // Generate the true path on its own, for each element
      pTrueT = new Transition(o + "." + v.w.id + "==true");
      connect(previousPlace, pTrueT);
      contextConnect(pTrue, pTrueT);
      enterScope();
      // The binding is captured in its own scope map and stored with the branch. It is re-entered
      // when the true branch is used.
      setBinding(v.v.id, o);
      sn.addBranches(pTrueT, pFalseT, exitScope());
    }
    return sn;
  }

  protected SubNet getConditionalNofixContainsSingle(Place previousPlace, String bRoot, String bId, Value v, boolean inverted) {
    if (Main.noNotNodes) {
    System.err.println("ERROR: getConditionalNofixContainsSingleNoNotNodes is NOT SUPPORTED YET");
    System.exit(1);    
    }
    
    if (bId == null)
      bId = v.w.id;
    if (bRoot == null)
      bRoot = v.v.id;
    // Proper places
    Place pTrue = getPlace(keyThingInRoom(bId, bRoot));
    Place pFalse = getPlace(keyThingNotInRoom(bId, bRoot));
    if (inverted) {
      Place tmp = pTrue;
      pTrue = pFalse;
      pFalse = tmp;
    }
    // An auto transition if the condition is true
    Transition pT = new Transition();
    // An auto transition if the condition is false
    Transition pF = new Transition();
    connect(previousPlace, pT);
        contextConnect(pTrue,pT);
        
    connect(previousPlace, pF);
        contextConnect(pFalse,pF);
    
    SubNet sn = new SubNet();
    sn.addBranches(pT, pF);
    return sn;
  }

  protected SubNet getConditionalNofixContainsMultipleRoom(Place previousPlace, String bRoot, Value v, boolean inverted) {
    if (Main.noNotNodes) {
    System.err.println("ERROR: getConditionalNofixContainsMultipleRoomNoNotNodes is NOT SUPPORTED YET");
    System.exit(1);    
    }
    
    if (bRoot == null)
      bRoot = v.w.id;
    SubNet sn = new SubNet();
    Transition pFalseT;
    Transition pTrueT;
    Place pTrue;
    Place pFalse;
    // For each destination location
    Iterator iter = setMembers(v.v.decl.type);
    while (iter.hasNext()) {
      String d = (String) iter.next();
      // Proper places
      pTrue = getPlace(keyThingInRoom(bRoot, d));
      pFalse = getPlace(keyThingNotInRoom(bRoot, d));
      if (inverted) {
        Place tmp = pTrue;
        pTrue = pFalse;
        pFalse = tmp;
      }
      // Add the "false" branch for this room, using a context arc
      pFalseT = new Transition(bRoot + " in $" + v.v.id + "==false");
      connect(previousPlace, pFalseT);
      contextConnect(pFalse, pFalseT);

      // For the TRUE path, create one transition per room, with context arcs
      pTrueT = new Transition(bRoot + " in " + d + "==true");
      connect(previousPlace, pTrueT);
      contextConnect(pTrue, pTrueT);

      enterScope();
      setBinding(v.v.id, d);
      sn.addBranches(pTrueT, pFalseT, exitScope());
    }
    
    return sn;
  }

  protected SubNet getConditionalNofixContainsMultipleObjects(Place previousPlace, String bRoot, Value v, boolean inverted) {
    if (Main.noNotNodes) {
    System.err.println("ERROR: getConditionalNofixContainsMultipleObjectsNoNotNodes is NOT SUPPORTED YET");
    System.exit(1);    
    }
    
    if (bRoot == null)
      bRoot = v.v.id;
    Transition pFalseT;
    Transition pTrueT;
    Place pTrue;
    Place pFalse;
    SubNet sn = new SubNet();
    
    // For each object
    Iterator iter = setMembers(v.w.decl.type);
    while (iter.hasNext()) {
      String o = (String) iter.next();
      // Proper places
      pTrue = getPlace(keyThingInRoom(o, bRoot));
      pFalse = getPlace(keyThingNotInRoom(o, bRoot));
      if (inverted) {
        Place tmp = pTrue;
        pTrue = pFalse;
        pFalse = tmp;
      }

      // Generate the FALSE transition for this object
      pFalseT = new Transition("$" + v.w.id + " in " + bRoot + "==false");
      contextConnect(pFalse, pFalseT);
      connect(previousPlace, pFalseT);
      
      // Generate the true path on its own, for each element
      pTrueT = new Transition(o + " in " + bRoot + "==true");
      connect(previousPlace, pTrueT);
      contextConnect(pTrue, pTrueT);
      enterScope();
      setBinding(v.w.id, o);
      sn.addBranches(pTrueT, pFalseT, exitScope());
    }
    return sn;
  }

  protected SubNet getConditionalNofix( Value v, Place previousPlace) {
    SubNet sn = null;
    
    if (v.simple) {
        sn =getConditionalNofixLocal(previousPlace, lookup(v.v.id) , v.invert);
    }
    else if (v.property) {
      String id = v.v.generic ? lookup(v.v.id) : null;
      if (v.v.generic && id == null)
        sn=getConditionalNofixPropertyMultiple(previousPlace, v, v.invert);
      else
        sn=getConditionalNofixPropertySingle(previousPlace, id, v, v.invert);
    } else if (v.contains) {
      String bId = v.v.generic ? lookup(v.v.id) : null;

      String bRoot = v.w.generic ? lookup(v.w.id) : null;
      if (v.v.generic && bId == null) {
        if (v.w.generic && bRoot == null) {
          System.err.println("completely generic \"contains\" conditions are not implemented.");
          System.exit(1);
        }
        else
          sn=getConditionalNofixContainsMultipleRoom(previousPlace, bRoot, v, v.invert);
      } else {
        if (v.w.generic && bRoot == null)
          sn=getConditionalNofixContainsMultipleObjects(previousPlace, bId, v, v.invert);
        else
          sn=getConditionalNofixContainsSingle(previousPlace, bId, bRoot, v, v.invert);
      }
    } else {
      System.err.println("Unknown conditional value format: " + v);
      new Throwable().printStackTrace();
      System.exit(1);
    }
    return sn;
  }
  
  protected void buildSetStmt(String id, String property, Place previousPlace, Place currentPlace, Transition now, boolean maybe) {
    // Game specific properties
    if (GAME.equals(id)) {
      // game.win and game.lose put a token on WIN or LOSE and have no arc to currentPlace, so
      // control does not continue past them.
      if (property.equals(WIN)) {
        Place pWin = getPlace(WIN);
        Transition t = newTransition("+" + WIN);
        connect(t, pWin);
        connect(previousPlace, t);
      } else if (property.equals(LOSE)) {
        Place pLose = getPlace(LOSE);
        Transition t = newTransition("+" + LOSE);
        connect(t, pLose);
        connect(previousPlace, t);
      } else {
        System.err.println("Unrecognized property of the \"" + GAME + "\" object: " + property);
        System.exit(1);
      }
    } else {
      Place n1;
      Place n2;
      // A null property means id is a local variable name, resolved through the bindings.
      if (property == null) {
        n1 = getLocal(id);
        n2 = getNotLocal(id);
      } else {
        n1 = getPlace(keyObjectInState(id, property));
        n2 = getPlace(keyObjectNotInState(id, property));
      }
      // Generate the TRUE part
      Transition t = now != null ? now : newTransition("+" + id + (property == null ? "" : "." + property));
      // Link the core
      connect(n2, t);
      // The transition consumes the false token and produces the true one, so without "?." the
      // statement blocks when the property is already true. The "?." form adds a transition that
      // only tests the true place, so it completes either way.
      connect(previousPlace, t);
      connect(t, currentPlace);
      connect(t, n1);

      if (maybe) {
    	Transition r = newTransition("+" + id + (property == null ? "?" : "?." + property));
        contextConnect(n1, r);
        connect(previousPlace, r);
        connect(r, currentPlace);
      }
    }  
  }
  
  private Counter getTimer(String name) {
      if (!hir.timers.containsKey(name)) {
          System.err.println("Unrecognized timer: " + name);
          System.exit(1);
      }
      return (Counter) hir.timers.get(name);
  }
  
  /**
   * Things are searched before rooms, then timers under Counter.GLOBAL. The first object with a
   * matching name is used.
   */
  private Counter getCounter(String id, String counterName) {
      int i = 0;
      
      for (i = 0; i < hir.things.length; i ++) {
          if (hir.things[i].od.name.equals(id)) {
              return (Counter) hir.things[i].od.counters.get(counterName);
          }
      }
      
      for (i = 0; i < hir.rooms.length; i ++) {
          if (hir.rooms[i].od.name.equals(id)) {
              return (Counter) hir.rooms[i].od.counters.get(counterName);
          }
      }
      
      if (id.equals(Counter.GLOBAL))
          return (Counter) hir.timers.get(counterName);
      
      
	  
      System.out.println("Did not find counter: " + id + "." + counterName);
      System.exit(1);
      return null;
      
  }
  protected void buildUnsetStmt(String id, String property, Place previousPlace, Place currentPlace, Transition now, boolean maybe) {

    Place n1;
    Place n2;

    if (property == null) {
      n1 = getLocal(id);
      n2 = getNotLocal(id);
    } else {
      n1 = getPlace(keyObjectInState(id, property));
      n2 = getPlace(keyObjectNotInState(id, property));
    }
    // Generate the FALSE part
    Transition t = now != null ? now : newTransition("-" + id + (property == null ? "" : "." + property));
    // Link the core
    connect(n1, t);
    // This mirrors the set case: without "?." it blocks when the property is already false.
    connect(previousPlace, t);
    connect(t, currentPlace);
    connect(t, n2);

    if (maybe) {
        Transition r = newTransition("-" + id + (property == null ? "?" : "?." + property));
        contextConnect(n2, r);
        connect(previousPlace, r);
        connect(r, currentPlace);
    }
  }

  protected void buildToggleStmt(String id, String property, Place previousPlace, Place currentPlace) {
    Place n1;
    Place n2;
    if (property == null) {
      n1 = getLocal(id);
      n2 = getNotLocal(id);
    } else {
      n1 = getPlace(keyObjectInState(id, property));
      n2 = getPlace(keyObjectNotInState(id, property));
    }

    // There are two transitions, one per current value. Exactly one is enabled, and each flips the
    // pair.
    String label = "^" + id + (property == null ? "" : "." + property);
    // Process the "minus" part
    Transition t = newTransition(label);
    // Link the core
    connect(n1, t);
    connect(previousPlace, t);
    connect(t, currentPlace);
    connect(t, n2);
    // Process the "plus" part
    t = newTransition(label);
    connect(n2, t);
    connect(previousPlace, t);
    connect(t, currentPlace);
    // Transitively link these two
    connect(t, n1);
  }

  protected void buildOutputStmt(String output, Place previousPlace, Place currentPlace) {
    Transition t = newTransition("Output");
    t.setOutputString(parseMsg(output));
    connect(previousPlace, t);
    connect(t, currentPlace);
  }
  
  // Replaces ${var} references with their bound values
  protected String parseMsg(String output) {

    StringBuffer result = new StringBuffer();
    // Example: with x bound to lamp, "You see ${x}." becomes "You see lamp.". An unbound name
    // keeps its text after "${", so "${y} here" becomes "y} here". Bindings are read at build
    // time, so each loop expansion gets its own fixed text.
    String pieces[] = output.split("\\$\\{");
    
    // split drops trailing empty pieces and returns none at all for a text that is exactly "${".
    if (pieces.length == 0)
       return "";
    
    result.append(pieces[0]);
    
    for (int i=1; i < pieces.length; i++)
      {
         // find position of '}'
         int pos =0;
         while (pos < pieces[i].length())
         {
         	if (pieces[i].charAt(pos) == '}') 
        	{
        		pos++;
        		break;
        	}
         	 pos++;
         }
         
         String var = pieces[i].substring(0,pos-1);
         String final_var = lookup(var);
         
         if (final_var == null)
         {
         	result.append(pieces[i]);
         }
	 else 
	 {
         	result.append(final_var);
         	result.append(pieces[i].substring(pos));
	 }
      }
    
    return  result.toString();
  }

  protected void buildMoveStmt(String object, String src, String dest, Place previousPlace, Place currentPlace) {
    // Find object in source location
    Place src1 = getPlace(keyThingInRoom(object, src));
    // Find object in destination location
    Place dest1 = getPlace(keyThingInRoom(object, dest));
    // Generate the transition
    Transition t = newTransition("Move");
    // The move fires only while the object is in src. Moving lamp from hall to offscreen consumes
    // "lamp-in-hall" and, with not-nodes, "lamp-!in-offscreen", and produces "lamp-in-offscreen"
    // and "lamp-!in-hall".
    connect(src1, t);
    connect(previousPlace, t);
    connect(t, currentPlace);
    connect(t, dest1);
    if (!Main.noNotNodes) {
      Place src2 = getPlace(keyThingNotInRoom(object, src));
      Place dest2 = getPlace(keyThingNotInRoom(object, dest));
      // Now inverse the dest2 and src2
      connect(dest2, t);
      connect(t, src2);
    }
  }

  /**
   * Builds the main machine into the above machine
   */
  public void build() {
    long starttime = System.currentTimeMillis();
    // The IDLE state where all "triggers" are put
    Place pIdle = new Place(IDLE);
    // IDLE and START exist only from here on. buildStartAction and every action trigger depend on
    // them, so they are made before any action is built.
    places.put(IDLE, pIdle);
    Place pStart = new Place(START);
    pStart.mark();
    places.put(START, pStart);
    
    if (hir.startAction != null)
      buildStartAction(hir.startAction, pIdle);
    // For each room
    for (int i = 0; i < hir.rooms.length; i++) {
      Room r = hir.rooms[i];
      Iterator iter = r.od.decls.iterator();
      if (Main.verbose)
        System.err.println("Building room actions for: " + r.od.name);
      HashSet matches = new HashSet();
      while (iter.hasNext()) {
        Object d = iter.next();
        if (d instanceof Action) {
          Action a = (Action) d;
          String actionSpec = a.c.printFullTrigger();
          // The first action with a given full trigger in a room wins. Later duplicates are
          // reported and skipped.
          if (matches.contains(actionSpec)) {
            System.out.println("ERROR: duplicate action name \"" + actionSpec + "\" in room " + r.od.name);
            continue;
          }
          buildAction(a, pIdle, r.od.name, false);
          matches.add(a.c.printFullTrigger());
        }
      }
      // offscreen and you get no global actions and no hint action.
      if (!r.getName().equals("offscreen") && !r.getName().equals("you")) {
        if (Main.verbose)
          System.err.println("Building global defaults for : " + r.od.name);
        
        // Add global actions, unless the room overrides them with a local action
        for (int j = 0; j < hir.actions.length; j++) {
          // This must run after the room's own actions above, because those add this room to
          // globalExcludes, which is how a local action overrides a global one. With inheritGlobal
          // off, each room builds the global's statements again instead of reusing the shared
          // subnet.
          buildAction(hir.actions[j], pIdle, r.od.name, Main.inheritGlobal);
        }
        
        // Generate a "hint" action listing the actions of the room
        if (Main.generateHintAction) {
        // This builds a local "you hint" action whose output lists the full trigger of every
        // action declared in the room, followed by hint.
        Object[] ds = r.od.decls.toArray();
        Action a = new Action();
        CommandSpec c = new CommandSpec();
        Variable lhsv = new Variable();
        LinkedList stmts = new LinkedList();
        stmts.clear();
        lhsv.id = Net.YOU;
        c.lhsv = lhsv;
        c.cmd = "hint";
        a.c = c;
        OutputStmt os = new OutputStmt();
        os.s = "The following actions are available:";
        for (int j = 0; j < ds.length; j++) {
          if (ds[j] instanceof Action) {
            Action cmd = (Action)ds[j];
            os.s += (" " + cmd.c.printFullTrigger() + ",");
           }
         }
         os.s += " hint";
         stmts.add(os);
         a.stmts = StmtList.build(stmts);
         buildAction(a, pIdle, r.od.name, false);
       }
     }
   }
    
    long stoptime = System.currentTimeMillis();
    long timediff = stoptime - starttime;
    if (Main.timing) System.err.println("Main code generation: "+timediff+"ms");
    
   // The timing above covers net generation only. The optimizer runs afterwards on the finished
   // net.
   Optimizer o = new Optimizer(this);
   o.optimize();
  }
}
