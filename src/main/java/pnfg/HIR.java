/*
 * Turns the semantic analyser's output into a flattened program model, then rewrites it with
 * optional passes before graph and analysis work. The constructor only copies declarations in.
 * build() then does the following: it resolves nested set membership to a fixed point, splits
 * objects into rooms and things with a synthetic "game" thing and "offscreen" room at index 0, and
 * extracts the "commands" set. Depending on pnfg.Main flags, it also folds timers into an
 * incrementing thread, expands set-typed actions into one action per member, and moves local
 * variables onto offscreen. Lookups such as getRoom and getItem read arrays that only build()
 * fills, while the Graph and UselessFilter are created lazily from this model and cached.
 */
package pnfg;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import pnfg.ast.Action;
import pnfg.ast.CommandSpec;
import pnfg.ast.Conditional;
import pnfg.ast.Counter;
import pnfg.ast.CounterConditional;
import pnfg.ast.CounterStmt;
import pnfg.ast.Function;
import pnfg.ast.IfStmt;
import pnfg.ast.LocalStmt;
import pnfg.ast.ObjectDecl;
import pnfg.ast.SetDecl;
import pnfg.ast.SetStmt;
import pnfg.ast.StateDecl;
import pnfg.ast.Stmt;
import pnfg.ast.StmtList;
import pnfg.ast.ThreadObject;
import pnfg.ast.Variable;
import pnfg.dfa.app.UselessFilter;
import pnfg.ir.CFG;
import pnfg.ir.Graph;
import pnfg.ir.Room;
import pnfg.ir.SetDescriptor;
import pnfg.ir.Thing;

public class HIR
{
    /**
     * Object and set declarations copied from the analyser in its iteration order; setDep is later
     * indexed in parallel with sets.
     */
    protected ObjectDecl []objects;
    protected SetDecl []sets;

    /**
     * Global actions; simplify() and simplifyTimers() replace this array with rewritten or
     * expanded versions.
     */
    public Action [] actions;
    public Action startAction;
    /**
     * One descriptor per entry of sets, at the same index, holding that set's literal members and
     * the sets it names; after mergeSets() the contents also hold members inherited from named
     * sets.
     */
    public SetDescriptor [] setDep;
    /**
     * Filled by divideObjectsIntoRoomsAndThings(); index 0 of things is the synthetic "game"
     * object and index 0 of rooms the synthetic "offscreen" room, so declared objects start at
     * index 1.
     */
    public Thing [] things;
    public Room [] rooms;
    /**
     * Members of the first set named "commands"; stays null if no such set exists.
     */
    public String [] commands;

    /**
     * Timer name to Counter; the constructor replaces this map with the analyser's, and
     * simplifyTimers() replaces it with an empty one once timers are folded into a thread.
     */
    public LinkedHashMap timers = new LinkedHashMap();

    /**
     * Assigned from the analyser rather than copied, so the thread simplifyTimers() appends is
     * added to the same Vector the analyser holds.
     */
    public Vector threads;

    // name -> Function
    public LinkedHashMap functions;
    /**
     * Keyed by "owner.counter", for example "offscreen.t1", and built at the end of build() from
     * every room and thing; a repeated key keeps the counter put last.
     */
    public Hashtable counters;
    
    /** Information about unreachable/useless actions */
    public UselessFilter uselessInfo = null;

    /**
     * Created on the first getGraph() call and reused on every later call.
     */
    protected Graph graph = null;




    /**
     * Only copies the input; build() must run before rooms, things, commands, setDep or counters
     * are filled.
     */
    public HIR(SemanticAnalyser sa)
    {
        receiveInput(sa);
    }

    /**
     * Keyed by counter name, so a second timer with the same name replaces the first.
     */
    public void addTimer(Counter c)
    {
        timers.put(c.name, c);
    }

    /**
     * Linear search by declared name; returns the index into sets, or -1 when the id is a plain
     * member rather than a set name.
     */
    protected int isSet(String id)
    {
        int i;

        for (i=0; i<sets.length; i++)
        {
            if (id.equals(sets[i].name))
                return i;
        }
        return -1;
    }

    protected void buildSetDependencies()
    {
        int i,j,s;

        setDep = new SetDescriptor[sets.length];
        for (i=0; i<setDep.length; i++)
        {
            SetDecl sd = sets[i];
            SetDescriptor sdd = new SetDescriptor(sd.name);
            setDep[i] = sdd;
        }

        // All descriptors must already exist here, because a member may name a set declared later
        // in the array. For example, sets items {axe, tools} and tools {rope} give items the
        // content axe and a dependency on tools.
        for (i=0; i<setDep.length; i++)
        {
            String [] conts = sets[i].contents;
            SetDescriptor sdd = setDep[i];
            for (j=0; j<conts.length; j++)
            {
                if ((s = isSet(conts[j])) >= 0)
                    sdd.addDependency(setDep[s]);
                else
                    sdd.addContent(conts[j]);
            }
        }
    }

    /**
     * Prints each descriptor; setDep is only filled once buildSetDependencies() has run.
     */
    protected void printSetDependencies()
    {
        int i;

        System.out.println("--- Set dependencies ---");
        for (i=0; i<setDep.length; i++)
        {
            SetDescriptor sdd = setDep[i];
            System.out.println(sdd);
        }
        System.out.println("------------------------");
    }

    /**
     * Objects, sets and global actions are copied into arrays in the iteration order of the
     * analyser's collections, while timers, threads, functions and the start action are taken by
     * reference.
     */
    protected void receiveInput(SemanticAnalyser sa)
    {
        Iterator it;
        int i;

        i = 0;
        it = sa.objects.values().iterator();
        objects = new ObjectDecl[sa.objects.size()];
        while (it.hasNext())
        {
            ObjectDecl od = (ObjectDecl)it.next();
            objects[i] = od;
            i++;
        }

        i = 0;
        it = sa.sets.values().iterator();
        sets = new SetDecl[sa.sets.size()];
        while (it.hasNext())
        {
            SetDecl sd = (SetDecl)it.next();
            sets[i] = sd;
            i++;
        }


        i = 0;
        it = sa.decls.iterator();
        actions = new Action[sa.decls.size()];
        while (it.hasNext())
        {
            Action a = (Action)it.next();
            actions[i] = a;
            i++;
        }

        i = 0;
        timers = sa.timers;
        threads = sa.threads;
        functions = sa.functions;
        startAction = sa.startAction;
    }

    /**
     * Copies the current contents of every direct dependency into set n and reports whether any
     * item was new, using addContent's boolean result. Members of deeper sets arrive only through
     * the repeated calls that mergeSets() drives.
     */
    protected boolean mergeSet(int n)
    {
        boolean f;
        SetDescriptor sdd, csd;

        f = false;
        sdd = setDep[n];
        ListIterator li = sdd.dependencies.listIterator();
        while (li.hasNext())
        {
            csd = (SetDescriptor)li.next();
            ListIterator lii = csd.contents.listIterator();
            while (lii.hasNext())
            {
                if (sdd.addContent((String)lii.next()))
                    f = true;
            }
        }
        return f;
    }

    /**
     * Worklist fixed point: every set starts queued, and a set whose contents grew re-queues the
     * sets that depend on it. For example, with c {z}, b {c} and a {b} popped in order a, b, c: a
     * gains nothing, b gains z and re-queues a, c gains nothing, then a gains z from b. The loop
     * ends when a pass adds nothing new.
     */
    protected void mergeSets()
    {
        int i;
        LinkedList worklist = new LinkedList();
        Integer ii;

        buildSetDependencies();
        for (i=0; i<setDep.length; i++)
        {
            worklist.add(new Integer(i));
        }

        while (worklist.size() > 0)
        {
            ii = (Integer)worklist.removeFirst();
            i = ii.intValue();
            SetDescriptor sdd = setDep[i];
            // A non-null index marks a set as taken off the worklist and not waiting again; a set
            // whose index is null is treated as already queued and is not added twice.
            sdd.index = ii;
            // Only a set that actually grew can change its dependents, so an unchanged set queues
            // nothing.
            if (mergeSet(i))
            {
                // Add in all sets that depend on this one
                for (i=0; i<setDep.length; i++)
                {
                    // Skips the set just processed.
                    if (i == ii.intValue())
                        continue;
                    SetDescriptor sddd = setDep[i];
                    // depends() is given the changed set's name, so dependents are matched by name
                    // rather than by index.
                    if (sddd.depends(sdd.set))
                    {
                        // Add it if not already added
                        if (sddd.index != null)
                        {
                            worklist.add(sddd.index);
                            sddd.index = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search by set name; on a miss it prints a message and a stack trace and returns null
     * instead of throwing.
     */
    public SetDescriptor findSet(String setname)
    {
        int i;

        for (i=0; i<setDep.length; i++)
        {
            if (setname.equals(setDep[i].set))
                return setDep[i];
        }
        System.out.println("Failed to find set definition for set \""+setname+"\"");
        (new Throwable()).printStackTrace();
        return null;
    }

    /**
     * Counts first so both arrays are sized exactly, with one extra slot each for the synthetic
     * entries at index 0. For example, three declared rooms and two things give rooms of length 4
     * and things of length 3.
     */
    protected void divideObjectsIntoRoomsAndThings()
    {
        int numRooms = 0;
        int numObjects = 0;
        int i;

        for (i=0; i<objects.length; i++)
        {
            if (objects[i].room)
                numRooms++;
            else
                numObjects++;
        }
        things = new Thing[numObjects+1];
        rooms = new Room[numRooms+1];

        int obj = 1;
        
        // Synthetic "game" thing with exactly the two states win and lose; it is not among the
        // declared objects.
        ObjectDecl od = new ObjectDecl();
        od.room = false;
        od.name = "game";
        
        od.decls = new LinkedHashSet();
        StateDecl sdd = new StateDecl();
        sdd.states = new String[2];
        sdd.states[0] = "win";
        sdd.states[1] = "lose";
        
        // getName() on a thing will return the name of the inner
        // LHSSpec. This will return "game" which is perfect
        od.decls.add(sdd);
        things[0] = new Thing(od);
        
        int ro = 1;
        // Synthetic "offscreen" room with no declarations; the simplification passes later attach
        // local state and timer counters to it through rooms[0].
        ObjectDecl ood = new ObjectDecl();
        ood.room = true;
        ood.name = "offscreen";
        ood.decls =  new LinkedHashSet();
        rooms[0] = new Room(ood);

        // Declared objects keep their relative order and are placed after the synthetic entries.
        for (i=0; i<objects.length; i++)
        {
            if (objects[i].room)
            {
                rooms[ro] = new Room(objects[i]);
                ro++;
            }
            else
            {
                things[obj] = new Thing(objects[i]);
                obj++;
            }
        }
    }

    /**
     * Matches on getName() and returns null when no room has that name.
     */
    public Room getRoom(String name)
    {
        int i;

        for (i=0; i<rooms.length; i++)
            if (rooms[i].getName().equals(name))
                return rooms[i];
        return null;
    }

    /**
     * Reads the merged descriptors, so sets named inside "commands" are already flattened into it;
     * without such a set it prints an error and commands stays null.
     */
    protected void separateOutCommands()
    {
        int i;

        for (i=0; i<setDep.length; i++)
            if ("commands".equals(setDep[i].set))
            {
                commands = setDep[i].contentsArray();
                return;
            }
        System.out.println("ERROR: No \"commands\" set specified!");
    }

    /**
     * Order matters: sets are merged before the commands set and action expansion read them, rooms
     * exist before the passes write to rooms[0], and timers are folded before simplify(), so the
     * new timer thread also has its locals simplified.
     */
    public void build()
    {
        long t1 = System.currentTimeMillis();
        mergeSets();
        divideObjectsIntoRoomsAndThings();
        separateOutCommands();
        if (pnfg.Main.simplify_timers)
        {
            simplifyTimers();
        }
        if (pnfg.Main.simplify || pnfg.Main.simplify_locals)
        {
            simplify();
        }
        if (pnfg.Main.pnfgOut)
        {
            dump();
        }

        // Built after both simplification passes, so timer counters moved onto offscreen appear
        // here under keys such as "offscreen.t1".
        counters = new Hashtable();
        Iterator it;

        for (int i=0; i<rooms.length; i++)
        {
            Room rr = rooms[i];
            it = rr.od.counters.values().iterator();
            while (it.hasNext())
            {
                Counter c = (Counter)it.next();
                counters.put(rr.getName()+"."+c.name, c);
            }
        }

        for (int i=0; i<things.length; i++)
        {
            Thing th = things[i];
            it = th.od.counters.values().iterator();
            while (it.hasNext())
            {
                Counter c = (Counter)it.next();
                counters.put(th.getName()+"."+c.name, c);
            }
        }



        // The reported time covers merging, splitting, simplification and any dump, but not the
        // uselessness analysis below.
        if (pnfg.Main.timing)
            System.out.println("Building took: "+(System.currentTimeMillis() - t1)+"ms");


        // getUselessInfo() creates and caches the filter, so later calls return the same result.
        if(pnfg.Main.dfa_uselessActions)
        {
            long t2 = System.currentTimeMillis();
            getUselessInfo();
            if (pnfg.Main.timing)
		System.out.println("Uselessness analysis took: "+(System.currentTimeMillis() - t2)+"ms");

            if (pnfg.Main.dfa_debug_ua)
                System.out.println(uselessInfo.toStringUO());
        }


    }

    /**
     * Prints the declared objects rather than the derived rooms and things, and reads setDep, so
     * it needs mergeSets() to have run.
     */
    public void print()
    {
        int i;

        System.out.println("=Objects=============================================================");
        for (i=0; i<objects.length; i++)
            System.out.println(objects[i]);
        System.out.println("=Sets================================================================");
        for (i=0; i<setDep.length; i++)
            System.out.println(setDep[i]);
        System.out.println("=Actions=============================================================");
        for (i=0; i<actions.length; i++)
            System.out.println(actions[i]);
    }

    /**
     * The object and room counts include the synthetic game thing and offscreen room; the state
     * total sums the state arrays of both rooms and things, while roomActions counts only actions
     * held by rooms.
     */
    public void printStats()
    {
        int i, v, t = 0;

        System.out.println("[Stats] objects: "+things.length);
        System.out.println("[Stats] rooms: "+rooms.length);
        System.out.println("[Stats] threads: "+threads.size());
        System.out.println("[Stats] timers: "+timers.size());
        System.out.println("[Stats] functions: "+functions.size());
        System.out.println("[Stats] globalActions: "+actions.length);

        v = 0;
        for (i=0; i<rooms.length; i++)
        {
            v += rooms[i].getActions().size();
            if (rooms[i].state != null)
                t += rooms[i].state.length;
        }

        System.out.println("[Stats] roomActions: "+v);

        for (i=0; i<things.length; i++)
        {
            if (things[i].state != null)
                t += things[i].state.length;
        }


        System.out.println("[Stats] states: "+t);
    }

    /**
     * Compares the declaration name directly, unlike getRoom() which uses getName(); returns null
     * on a miss.
     */
    public Thing getItem(String name)
    {
        int i;

        for (i=0; i<things.length; i++)
            if (things[i].od.name.equals(name))
                return things[i];
        return null;
    }

    /**
     * True when any room, including the synthetic offscreen room, has this declaration name.
     */
    public boolean isRoom(String name)
    {
        int i;

        for (i=0; i<rooms.length; i++)
            if (rooms[i].od.name.equals(name))
                return true;
        return false;
    }

    public Graph getGraph()
    {
        if (graph == null)
            graph = new Graph(this);
        return graph;
    }


    public UselessFilter getUselessInfo()
    {
        if (uselessInfo == null)
            uselessInfo = new UselessFilter(this);
        return uselessInfo;
    }

    public CFG getCFG(String cid, String room)
    {
        return getGraph().getCFG(cid, room);
    }

    /**
     * A null room selects the CFGs whose start block has a null env; otherwise the start env must
     * equal the room name.
     */
    public LinkedList<CFG> getActionsInRoom(String room)
    {
        LinkedList<CFG> subCfg = new LinkedList<CFG>();
        CFG c;

        for (Iterator<CFG> it = getGraph().cfg.iterator(); it.hasNext();)
        {
            CFG cc = it.next();
            if (
                    (room == null && cc.start.env == null)
                    || (cc.start.env != null && cc.start.env.equals(room))
                    )
                subCfg.add(cc);
        }

        // Include the room's enter and exit blocks
        c = getGraph().getEnterBlock(room);
        // Either block may be absent, in which case nothing is added for it.
        if (c != null)
            subCfg.add(c);
        c = getGraph().getExitBlock(room);
        if (c != null)
            subCfg.add(c);

        return subCfg;
    }

    /**
     * Runs when either simplify or simplify_locals is set; threads and functions always have their
     * locals removed here, while each action's handling depends on those flags inside
     * simplifyActions().
     */
    public void simplify()
    {
        int i;

        long t1 = System.currentTimeMillis();

        actions = simplifyActions(actions);
        for (i=0; i<rooms.length; i++)
        {
            Room r = rooms[i];
            // Room actions are copied into an array so the same expansion used for global actions
            // applies, then stored back with setActions(); rooms with no actions are skipped.
            LinkedList c = r.getActions();
            if (c.size() > 0)
            {
                Action []j = new Action[c.size()];
                int ii = 0;
                Iterator it = c.iterator();
                Action a;
                while (it.hasNext())
                {
                    a = (Action)it.next();
                    j[ii] = a;
                    ii++;
                }
                r.setActions(simplifyActions(j));
            }
        }
        Iterator it = threads.iterator();
        while (it.hasNext())
        {
            ThreadObject to = (ThreadObject)it.next();
            to.stmts = simplifyLocals(to.stmts);
        }

        it = functions.values().iterator();
        while (it.hasNext())
        {
            Function f = (Function)it.next();
            f.stmts = simplifyLocals(f.stmts);
        }

        if (pnfg.Main.timing)
            System.out.println("Simplification took: "+(System.currentTimeMillis() - t1)+"ms");
    }

    /**
     * Returns a new array: an action whose right-hand side has a declared set type is replaced by
     * one copy per member of that set, in set order, and every other action is kept. For example,
     * an rhs ranging over a set {axe, rope} yields two actions with rhs axe and rope, and a set
     * with no members removes the action.
     */
    public Action [] simplifyActions(Action [] as)
    {
        LinkedList ll = new LinkedList();
        int i;

        Action a, aa;
        SetDescriptor sdd;
        int d;
        String []contents;
        int x =0;

        for (i=0; i<as.length; i++)
        {
            a = as[i];

            // Checked before any flag, so an action with a declared lhs aborts simplification even
            // when only simplify_locals is set.
            if (a.c.lhsd != null)
            {
                // Currently not supporting the simplification of actions with a variable LHS
                // (e.g., inscope AXE;)
                throw new RuntimeException("Simplification of LHS vars not supported yet");
            }
            else if (a.c.rhsd != null && pnfg.Main.simplify)
            {
                // Relies on mergeSets() having run, so members inherited from nested sets are
                // expanded too.
                sdd = findSet(a.c.rhsd.type);
                contents = sdd.contentsArray();
                // Locals are removed once from the original body before it is cloned, so each copy
                // starts from the simplified statements.
                if (pnfg.Main.simplify_locals)
                {
                    a.stmts = simplifyLocals(a.stmts);
                }

                for (d=0; d<contents.length; d++)
                {
                    aa = new Action();
                    aa.c = new CommandSpec();
                    // The command name is shared, while the lhs variable and statement list are
                    // cloned for each copy before reify() is applied to it.
                    aa.c.lhsv = (Variable)a.c.lhsv.clone();
                    aa.c.cmd = a.c.cmd;

                    aa.c.rhsv = new Variable();
                    aa.c.rhsv.id = contents[d];

                    aa.stmts = (StmtList)a.stmts.clone();

                    if (pnfg.Main.dfa_debug)
                        System.out.println("Simplify: creating \""+aa.c+"\" from \""+a.c+"\"");

                    // reify() receives only the first declared rhs variable, decls[0], together
                    // with this copy's member.
                    aa.reify(a.c.rhsd.decls[0], contents[d]);

                    ll.add(aa);
                    x++;
                }
            }
            else
            {
                // Also reached by set-typed actions when simplify is off, so they keep their
                // variable rhs and only have locals removed.
                if (pnfg.Main.simplify_locals)
                    a.stmts = simplifyLocals(a.stmts);
                ll.add(a);
            }
        }

        if (pnfg.Main.dfa_debug)
            System.out.println("Simplify: "+x+" action(s) created.");

        Action []p = new Action[ll.size()];
        Iterator it = ll.iterator();
        i = 0;
        while (it.hasNext())
        {
            p[i] = (Action)it.next();
            i++;
        }
        return p;
    }

    /**
     * Starts with an empty set of collected local names for a top-level statement list.
     */
    public StmtList simplifyLocals(StmtList sl)
    {
        return simplifyLocals(sl, new LinkedHashSet());
    }

    /**
     * Remove local statements from list sl, creating them as state childs off of the
     * offscreen object.
     */
    public StmtList simplifyLocals(StmtList sl, LinkedHashSet hs)
    {
        // cc is the head to return, which moves when leading statements are removed; prev is the
        // last kept node, used to unlink removed ones.
        StmtList prev, cc;

        if (sl == null) return null;
        cc = sl;
        prev = null;

        while (sl != null)
        {
            Stmt s = sl.a;
            if (s instanceof LocalStmt)
            {
                LocalStmt ss = (LocalStmt)s;

                for (int i=0; i<ss.vars.length; i++)
                {
                    // Each declared local becomes a state declaration on the offscreen room's
                    // declaration.
                    rooms[0].od.addStateDecl(ss.vars[i]);
                    hs.add(ss.vars[i]);
                }
                // separateState() is called once per local statement, after all of its variables
                // are added.
                rooms[0].separateState();

                if (pnfg.Main.dfa_debug)
                    System.out.println("[Simplify] Fixing local decl: "+ss);

                // Remove it
                if (prev != null)
                    prev.next = sl.next;
                else
                    cc = sl.next;

                // prev is not advanced here, so consecutive local statements are all unlinked from
                // the same predecessor.
                sl = sl.next;
                continue;
            }
            else if (s instanceof SetStmt)
            {
                SetStmt sss = (SetStmt)s;
                // Any set statement without a property is rewritten to set the same-named property
                // of offscreen, whether or not the name came from a local declaration.
                if (sss.property == null)
                {
                    sss.property = sss.v.id;
                    sss.v = new Variable();
                    sss.v.id = "offscreen";
                }
            }
            else if (s instanceof IfStmt)
            {
                IfStmt iss = (IfStmt)s;
                // Walks the whole if/else-if chain; a part with a null condition only has its body
                // simplified.
                do
                {
                    Conditional csc = iss.c;
                    // Only conditions marked nofix with a simple left side are moved: the variable
                    // name becomes the property and offscreen becomes the owner.
                    if (csc != null && csc.nofix && csc.lhs.simple)
                    {
                        // Turn the simple variable into a property of offscreen
                        csc.lhs.simple = false;
                        csc.lhs.property = true;
                        csc.lhs.w = new Variable();
                        csc.lhs.w.id = csc.lhs.v.id;
                        csc.lhs.v.id = "offscreen";
                    }

                    // Each branch gets a copy of the collected names, so locals declared inside
                    // one branch are not added to the caller's set or to other branches.
                    iss.thenStmts = simplifyLocals(iss.thenStmts, new LinkedHashSet(hs));
                    iss = iss.elsePart;
                } while (iss != null);
            }

            prev = sl;
            sl = sl.next;
        }

        // Returns the possibly new head; callers store it, because removed leading locals are no
        // longer reachable from it.
        return cc;
    }

    /**
     * Replaces every timer with a counter on offscreen plus one new thread that increments each of
     * them, then rewrites references to timer names. For example, timers t1 and t2 give a thread
     * of two statements adding 1 to offscreen.t1 and offscreen.t2, in the timers' insertion order.
     */
    public void simplifyTimers()
    {
        LinkedHashSet all = new LinkedHashSet();
        Iterator it;

        if (timers.size() == 0)
            return;

        ThreadObject to = new ThreadObject();

        // Cycles through all timers
        it = timers.keySet().iterator();
        StmtList last = null;
        while(it.hasNext())
        {
            String timerName = (String)it.next();
            all.add(timerName);

            Counter c = (Counter)timers.get(timerName);
            // The timer's own Counter object is added to offscreen, so the counter table built
            // later lists it under offscreen.
            rooms[0].od.addCounter(c);

            // Create statement offscreen.<timer> += 1
            if (last == null)
            {
                last = new StmtList();
                to.stmts = last;
            }
            else
            {
                last.next = new StmtList();
                last = last.next;
            }

            CounterStmt cs = new CounterStmt();
            cs.operator = CounterStmt.POSTINC;

            Variable v = new Variable();
            v.id = "offscreen";
            cs.v = v;
            cs.number = "1";
            cs.property = timerName;

            last.a = cs;
            if (pnfg.Main.dfa_debug)
                System.out.println("[Simplify] Reduced timer "+timerName);
        }

        // Appended after the existing threads; a later simplify() pass also runs over it.
        threads.add(to);

        // After this, dump() and printStats() report no timers; the names survive only in all, for
        // the reference rewrite.
        timers = new LinkedHashMap();

        simplifyTimerActions(all);
    }

    /**
     * Rewrites the start action when present, global and room actions, every thread and every
     * function.
     */
    public void simplifyTimerActions(LinkedHashSet timers)
    {
        int i;

        if (startAction != null)
            startAction.stmts = simplifyTimerRefs(startAction.stmts, timers);
        actions = simplifyTimerActions(actions, timers);
        for (i=0; i<rooms.length; i++)
        {
            Room r = rooms[i];
            LinkedList c = r.getActions();
            if (c.size() > 0)
            {
                Action []j = new Action[c.size()];
                int ii = 0;
                Iterator it = c.iterator();
                Action a;
                while (it.hasNext())
                {
                    a = (Action)it.next();
                    j[ii] = a;
                    ii++;
                }
                r.setActions(simplifyTimerActions(j, timers));
            }
        }
        Iterator it = threads.iterator();
        while (it.hasNext())
        {
            ThreadObject to = (ThreadObject)it.next();
            to.stmts = simplifyTimerRefs(to.stmts, timers);
        }

        it = functions.values().iterator();
        while (it.hasNext())
        {
            Function f = (Function)it.next();
            f.stmts = simplifyTimerRefs(f.stmts, timers);
        }
    }

    /**
     * Rewrites each action's statements in place and returns a new array holding the same actions
     * in the same order.
     */
    public Action [] simplifyTimerActions(Action [] as,LinkedHashSet timers)
    {
        LinkedList ll = new LinkedList();
        int i;

        Action a;

        for (i=0; i<as.length; i++)
        {
            a = as[i];

            a.stmts = simplifyTimerRefs(a.stmts, timers);
            ll.add(a);
        }

        Action []p = new Action[ll.size()];
        Iterator it = ll.iterator();
        i = 0;
        while (it.hasNext())
        {
            p[i] = (Action)it.next();
            i++;
        }
        return p;
    }

    /**
     * Recurses down the list with one call per statement; only counter statements and if chains
     * are inspected, and other statements are left unchanged.
     */
    public StmtList simplifyTimerRefs(StmtList sl, LinkedHashSet timers)
    {
        if (sl == null) return null;
        Stmt s = sl.a;

        if (s instanceof CounterStmt)
        {
            CounterStmt ss = (CounterStmt)s;
            // A counter is rewritten when it is named bare or owned by Counter.GLOBAL and that
            // name is a timer; it becomes the same-named property of offscreen and is no longer
            // marked as a timer. For example, a bare t1 becomes offscreen.t1.
            if ((ss.property == null) || (Counter.GLOBAL.equals(ss.v.id)))
            {
                String name = (ss.property == null) ? ss.v.id : ss.property;
                if (timers.contains(name))
                {
                    ss.property = name;
                    ss.v = new Variable();
                    ss.isTimer = false;
                    ss.v.id = "offscreen";
                }
            }
        }
        else if (s instanceof IfStmt)
        {
            IfStmt iss = (IfStmt)s;
            do
            {
                CounterConditional csc = iss.counterCond;
                // A bare timer name in a counter condition moves under offscreen as a property; a
                // property already owned by Counter.GLOBAL only has its owner changed to
                // offscreen.
                if (csc != null && csc.lhs.simple && timers.contains(csc.lhs.v.id))
                {
                    // Turn the timer reference into a property of offscreen
                    csc.lhs.simple = false;
                    csc.lhs.property = true;
                    csc.lhs.w = new Variable();
                    csc.lhs.w.id = csc.lhs.v.id;
                    csc.lhs.v.id = "offscreen";
                }
                else if (csc != null && csc.lhs.property && Counter.GLOBAL.equals(csc.lhs.v.id)
                         && timers.contains(csc.lhs.w.id))
                    csc.lhs.v.id = "offscreen";

                // Only then-branches are recursed into; the loop reaches each else-if part in
                // turn.
                iss.thenStmts = simplifyTimerRefs(iss.thenStmts, timers);
                iss = iss.elsePart;
            } while (iss != null);
        }

        // The rest of the list is rewritten before this node is returned, so the head stays the
        // same.
        sl.next = simplifyTimerRefs(sl.next, timers);
        return sl;
    }

    /**
     * Prints the model as it stands, so after build() it shows any simplification and includes the
     * synthetic game and offscreen objects; timers are grouped in one block with commas between
     * entries.
     */
    public void dump()
    {
        int i;

        dumpObjects();

        System.out.println("\n" +
                           "// --------------- Sets --------------\n");
        for (i=0; i<setDep.length; i++)
            System.out.println(setDep[i]);

        System.out.println("\n" +
                           "// -------------- Timers -------------\n");
        if (timers.size() > 0)
        {
            Iterator it = timers.values().iterator();
            System.out.println("timer {");
            while (it.hasNext())
            {
                Counter c = (Counter)it.next();
                System.out.println("   "+c+(it.hasNext() ? "," : ""));
            }
            System.out.println("}");
        }

        System.out.println("\n" +
                           "// ------------- Functions -----------\n");
        Iterator it = functions.values().iterator();
        while (it.hasNext())
        {
            Function f = (Function)it.next();
            System.out.println(f);
        }

        System.out.println("\n" +
                           "// ---------- Global Actions ---------\n");
        for (i=0; i<actions.length; i++)
            System.out.println(actions[i]);

        System.out.println("\n" +
                           "// -------------- Threads ------------\n");
        it = threads.iterator();
        while (it.hasNext())
            System.out.println((ThreadObject)it.next());

        System.out.println("\n" +
                           "// --------------- Start -------------\n");
        System.out.println(startAction);
    }

    private void dumpObject(ObjectDecl ob)
    {
        System.out.println(ob);
    }

    /**
     * Things are printed before rooms, each through its declaration.
     */
    private void dumpObjects()
    {
        int i;

        System.out.println("// ------------- Objects ------------\n");
        for (i=0; i<things.length; i++)
            dumpObject(things[i].od);

        System.out.println("\n" +
                           "// -------------- Rooms -------------\n");
        for (i=0; i<rooms.length; i++)
            dumpObject(rooms[i].od);
    }
}
