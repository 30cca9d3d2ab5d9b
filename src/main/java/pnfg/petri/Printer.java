/*
 * Turns the Petri net held in n into text on standard output: a compact listing of connected
 * places and transitions, a Graphviz digraph of the whole net, a Graphviz room map built from the
 * places that track where "you" are, and an nfg description. The nfg description is made of an
 * axiom, one fragment per connected transition and, when enabled, transition sets and mutex
 * groups. The dot and nfg writers share filterName for node names and read global switches on
 * Main. Several passes also write flags onto the net's nodes. colourTo sets colour before dotPrint
 * emits nodes; the mutex writers call setMutex before nfgPrintMutex lists unaccounted places; and
 * the tset writers set tset before printTransitionSets reports missed transitions.
 */
package pnfg.petri;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.ListIterator;

import pnfg.Main;
import pnfg.ast.Counter;
import pnfg.ast.ObjectDecl;
import pnfg.ast.StateDecl;
import pnfg.ir.Room;

/**
   This is the class that is responsible for printing
   out data from the Petri net.
**/

public class Printer
{
    /**
     * The net every method reads from; colourTo, the mutex writers and the transition-set writers
     * also write flags onto its places and transitions, and nothing in this class clears those
     * flags.
     */
    Net n;

    public Printer(Net n)
    {
        this.n = n;
    }
    

    // Get a textual listing of the network in a compact form.
    
    public void print()
    {
        // Counts of places and transitions skipped because connected() is false; only connected
        // nodes are printed, each through its own toString.
        int iplace = 0;
        int itran = 0;
        for(Iterator pi = n.places.values().iterator(); pi.hasNext();)
        {
            Place p = (Place)pi.next();
            if (p.connected())
            {
                System.out.println(p);
            }
            else
            {
                iplace++;
            }
        }

        for(Iterator ti = n.transitions.values().iterator(); ti.hasNext();)
        {
            Transition t = (Transition)ti.next();
            if (t.connected())
            {
                System.out.println(t);
            }
            else
            {
                itran++;
            }
        }

        // Places are all printed before any transition, in the iteration order of the net's maps.
        System.out.println("Ignored isolated nodes; places=" + iplace + ", transitions=" + itran);
    }


    // Output a dotFormatted form of the network.
    // If a trace node is set, all paths that can affect that node
    // are traced backward and coloured first.
    // If a dot size is set, it is emitted as the size of the graph.

    public void dotPrint()
    {
        // Colouring runs before any output, so the colour fields are already set when the node and
        // edge strings are built below.
        if (Main.traceNode != null)
        {
            colourTo(Main.traceNode, Main.traceColour);
        }

        System.out.println("digraph G {");

        if (Main.dotSize != null)
        {
            // The size is written without added quotes here, while mapPrint wraps it in quotes.
            System.out.println(" size = " + Main.dotSize + ";");
        }
    
        // All edge lines of connected places and transitions come first; a second pair of passes
        // then emits one node declaration per connected place and transition.
        for(Iterator pi = n.places.values().iterator(); pi.hasNext();)
        {
            Place p = (Place)pi.next();
            if (p.connected())
            {
                System.out.print(p.dotStringEdges());
            }
        }
        for(Iterator ti = n.transitions.values().iterator(); ti.hasNext();)
        {
            Transition t = (Transition)ti.next();
            if (t.connected())
            {
                System.out.print(t.dotStringEdges());
            }
        }
        for(Iterator pi = n.places.values().iterator(); pi.hasNext();)
        {
            Place p = (Place)pi.next();
            if (p.connected())
            {
                System.out.println(p.dotStringNode());
            }
        }
        for(Iterator ti = n.transitions.values().iterator(); ti.hasNext();)
        {
            Transition t = (Transition)ti.next();
            if (t.connected())
            {
                System.out.println(t.dotStringNode());
            }
        }
        System.out.println("}");
    }
    

    // help method for dotPrint(). Traces backwards through the petrinet
    // starting at "node" and colours all affecting nodes and transitions
    // with colour "colour".
    public void colourTo(String node, String colour)
    {
        // Breadth-first walk backwards from the named place, going from a place to the transitions
        // in its inputs and from a transition to the places in its inputs.
        Place p = n.getPlace(node);
        LinkedHashSet queue     = new LinkedHashSet();
        // pc starts at 1 because the starting place is coloured before the loop; tc counts the
        // transitions coloured.
        int pc = 1;
        int tc = 0;

        p.colour = colour;
        queue.add(p);

        // The queue is a LinkedHashSet, so its iterator yields the oldest remaining entry first,
        // which gives first-in first-out order and ignores a duplicate add.
        Iterator qi = queue.iterator();

        while(qi.hasNext())
        {
            // remove the head of the queue;
            Object o = qi.next();
            // Changing the set invalidates this iterator, which is why a fresh one is taken at the
            // bottom of the loop before the next hasNext call.
            queue.remove(o);

            if (o instanceof Place) {

                ListIterator ti = ((Place)o).inputs.listIterator();
                while(ti.hasNext())
                {
                    Transition wt = (Transition)ti.next();
                    // A non-null colour marks a node as already visited, so each transition is
                    // queued at most once; nodes left coloured by an earlier call also stop the
                    // walk.
                    if (wt.colour == null)
                    {
                        wt.colour = colour;
                        queue.add(wt);
                        tc++;
                    }
                }
            
            } else {

                // Any queued object that is not a Place is treated as a Transition, since only
                // these two kinds are ever added.
                ListIterator pi = ((Transition)o).inputs.listIterator();
                while(pi.hasNext())
                {
                    Place wp = (Place)pi.next();  // wp => "write place"
                    if (wp.colour == null)
                    {
                        // The place named Idle is never coloured or queued, so the trace does not
                        // continue backwards through it.
                        if (!wp.name.equals("Idle"))
                        {
                            wp.colour = colour;
                            queue.add(wp);
                            pc++;
                        }
                    }
                }
            }

            // re-initialise the iterator for the next iteration
            qi = queue.iterator();
        }

        if (Main.verbose)
        {
            // Example: a place fed by two transitions, each reading a different uncoloured place
            // not named Idle, ends with nodes=3 and transitions=2.
            System.err.println("Traced nodes=" + pc + ", transitions=" + tc);
        }
    }
    
    
    /**
     * Groups the one-way map moves between the same ordered pair of rooms; the edge set holds the
     * direction labels of the actions that lead from r1 to r2, in first-seen order.
     */
    static class MapEdgeUni
    {
        String r1, r2;
        int hc;
        LinkedHashSet edges;
        
        MapEdgeUni(String r1, String r2, String e)
        {
            this(r1, r2);
            addEdge(e);
        }
        
        MapEdgeUni(String r1, String r2)
        {
            this.r1 = r1;
            this.r2 = r2;
            // The hash is taken from "r1->r2" once at construction, so it agrees with equals,
            // which compares only r1 and r2; the edge set plays no part in identity.
            hc = (r1 + "->" + r2).hashCode();
            edges = new LinkedHashSet();
        }
        
        void addEdge(String edge)
        {
            // A null action is stored as the empty string, so an unlabelled move still counts as
            // one entry.
            if (edge == null) edge = "";
            edges.add(edge);
        }
        
        public int hashCode()
        {
            return hc;
        }
        
        /**
         * Two objects with the same ordered pair are equal, which lets a freshly built MapEdgeUni
         * serve as a lookup key for the stored one in the maps of mapPrint.
         */
        public boolean equals(Object o)
        {
            if (o instanceof MapEdgeUni)
            {
                MapEdgeUni uni = (MapEdgeUni)o;
                
                if (r1.equals(uni.r1) && 
                    r2.equals(uni.r2))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        
        Iterator getEdges()
        {
            return edges.iterator();
        }
        
        /**
         * Removes and returns the label added earliest, or null when the set is empty; the loop
         * only reads the first element before breaking.
         */
        String popEdge()
        {
            String edge = null;
            for(Iterator ei = edges.iterator(); ei.hasNext();)
            {
                edge = (String)ei.next();
                break;
            }
            if (edge != null)
            {
                edges.remove(edge);
                return edge;
            }
            else
            {
                return null;
            }
        }
        
        /**
         * With direction ports enabled, "e" and "s" attach the port to the tail, while "w" and "n"
         * swap the ends and add dir=back, so the port sits on r1 and the arrow still points at r2.
         * Example: r1=Hall, r2=Cellar, edge "n", labels off gives "Cellar" -> "Hall":n [dir=back].
         */
        String edgeString(String edge)
        {
            String options = "";
            String s1 = "\"" + r1 + "\"";
            String s2 = "\"" + r2 + "\"";
            String opt = "";
            
            if (Main.mapUseDirs)
            {
                if ("e".equals(edge))
                {
                    s1 = s1 + ":e";
                }
                else if ("w".equals(edge))
                {
                    String tmp = s1;
                    s1 = s2;
                    s2 = tmp + ":w";
                    opt = " dir=back";
                }
                else if ("s".equals(edge))
                {
                    s1 = s1 + ":s";
                }
                else if ("n".equals(edge))
                {
                    String tmp = s1;
                    s1 = s2;
                    s2 = tmp + ":n";
                    opt = " dir=back";
                }
            }

            // opt starts with a space, so it follows straight after the label; without labels it
            // is trimmed to stand alone, and with neither a label nor an option no brackets are
            // written.
            if (Main.mapEdgeLabels)
            {
                options = " [label=\"" + edge + "\"" + opt + "]";
            }
            else if (!"".equals(opt))
            {
                options = " [" + opt.trim() + "]";
            }
        
            return " " + s1 + " -> " + s2 + options;
        }
    }
    
    /**
     * One map edge drawn for a pair of opposite moves: label1 is the action leading from r1 to r2
     * and label2 the action leading back, each shown at its own end.
     */
    static class MapEdgeBidi
    {
        String r1, r2;
        String label1, label2;
        
        MapEdgeBidi(String r1, String r2, String label1, String label2)
        {
            this.r1 = r1;
            this.r2 = r2;
            this.label1 = label1;
            this.label2 = label2;
        }
        
        
        public String toString()
        {
            String options = "";
            String s1 = "\"" + r1 + "\"";
            String s2 = "\"" + r2 + "\"";
            
            if (Main.mapUseDirs)
            {
                // Unlike MapEdgeUni, both ends keep their order and each gets its own port from
                // getPort, which also accepts "up" and "down".
                s1 = s1 + getPort(label1);
                s2 = s2 + getPort(label2);
            }
            
            if (Main.mapEdgeLabels)
            {
                // Arrowheads are suppressed so the edge reads as two-way, and each end carries its
                // own action label placed near that end.
                options = " [arrowhead=none arrowtail=none labeldistance=\"1.1\" taillabel=\"" + label1 + "\" headlabel=\"" + label2 + "\"]";
            }
            
            return " " + s1 + " -> " + s2 + options;
        }
    }
    
    /**
     * Maps a direction label to a Graphviz compass port suffix; any other label, including null,
     * gives the empty string and so no port.
     */
    private static String getPort(String edge)
    {
        String port = "";
        
        if ("e".equals(edge))
        {
            port = ":e";
        }
        else if ("w".equals(edge))
        {
            port = ":w";
        }
        else if ("s".equals(edge) || "down".equals(edge))
        {
            port = ":s";
        }
        else if ("n".equals(edge) || "up".equals(edge))
        {
            port = ":n";
        }
        
        return port;
    }
    
    // Output a dotFormatted form of the network in top down view.
    

    public void mapPrint()
    {
        // rooms collects only the rooms that end up with at least one edge, in first-seen order,
        // which fixes the order of the vertex lines.
        LinkedHashSet rooms                 = new LinkedHashSet();          // Names of rooms
        LinkedHashMap uniEdges              = new LinkedHashMap();          // Unidirectional MapEdge's
        LinkedHashMap bidiEdges             = new LinkedHashMap();          // Bidirectional MapEdge's
        
        System.out.println("digraph G {");
        if (Main.dotSize != null)
        {
            System.out.println(" size = \"" + Main.dotSize + "\";");
        }
        
        for(int rooms_i = 0; rooms_i < n.hir.rooms.length; rooms_i++)
        {
            Room startRoom = n.hir.rooms[rooms_i];
            String startRoomName = startRoom.getName();
            
            // The player and the offscreen room are never start points; offscreen is also excluded
            // as a destination below.
            if (!startRoomName.equals("you") && !startRoomName.equals("offscreen"))
            {
                String keyXYouInR = Net.keyThingInRoom("you", startRoomName);
                // getPlaceNE may return null when the net has no place for the player in this
                // room, and the room is then skipped.
                Place pXYouInR = n.getPlaceNE(keyXYouInR);
                
                // If we have a place representing "you in startRoom", 
                // we'll get the places that we expect to look like "you in theRoom"
                // by walking through all of the output state transitions and checking
                // if any of them output a place that represents "you in theRoom" where
                // "theRoom" is not "startRoom"
                
                if (pXYouInR != null)
                {
                    for(Iterator oti = pXYouInR.outputs.listIterator(); oti.hasNext();)
                    {
                        Transition oTrans = (Transition)oti.next();
                        
                        // Filter out actions that simply consume and output the current "you in room" place
                        if (oTrans.outputs.contains(pXYouInR))
                        {
                            continue;
                        }
                        
                        for(Iterator opi = oTrans.outputs.listIterator(); opi.hasNext();)
                        {
                            Place oPlace = (Place)opi.next();
                            // location("you") gives the room this output place puts the player in,
                            // or null for places that do not place the player.
                            String roomName = oPlace.location("you");
                            
                            // Destinations equal to the start room or to offscreen are skipped, so
                            // only moves to another real room become edges.
                            if (roomName != null && !roomName.equals(startRoomName) && !roomName.equals("offscreen"))
                            {
                                // Skip unlabelled edges unless wanted, and edges whose action is ignored
                                if ((Main.mapUnlabelledEdges || oTrans.youAct != null) &&
                                        (oTrans.youAct == null || !Main.mapIgnoreEdges.contains(oTrans.youAct)))
                                {
                                    rooms.add(startRoomName);
                                    rooms.add(roomName);
                                    
                                    // In bidirectional mode a move is first matched against a
                                    // stored one-way entry in the opposite direction. Example:
                                    // Hall->Kitchen by "e" is stored first; a later Kitchen->Hall
                                    // by "w" pops "e" and yields one two-way edge with "w" at
                                    // Kitchen and "e" at Hall.
                                    if (Main.mapBidi)
                                    {
                                        // Bidirectional edges
                                        MapEdgeUni uni = (MapEdgeUni)uniEdges.get(new MapEdgeUni(roomName, startRoomName));
                                        
                                        if (uni != null)
                                        {
                                            String edge = uni.popEdge();
                                            if (edge == null)
                                            {
                                                // When the opposite entry has no labels left, it is
                                                // dropped and this move starts a new one-way entry.
                                                uniEdges.remove(uni);
                                                addUniEdge(startRoomName, roomName, oTrans.youAct, uniEdges);
                                            }
                                            else
                                            {
                                                MapEdgeBidi bidi = new MapEdgeBidi(startRoomName, roomName, oTrans.youAct, edge);
                                                // MapEdgeBidi does not override equals or hashCode,
                                                // so each put adds a separate entry keyed by
                                                // identity.
                                                bidiEdges.put(bidi, bidi);
                                            }
                                        }
                                        else
                                        {
                                            addUniEdge(startRoomName, roomName, oTrans.youAct, uniEdges);
                                        }
                                    }
                                    else
                                    {
                                        // Unidirectional edges
                                        addUniEdge(startRoomName, roomName, oTrans.youAct, uniEdges);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Output the vertices
        for(Iterator ri = rooms.iterator(); ri.hasNext();)
        {
            String rn = (String)ri.next();
            
            Room room = n.getRoom(rn);
            String s;
            
            // A declared label is written as it stands, with no quotes added; otherwise the room
            // name is used as a quoted label.
            if (room.od.label != null)
            {
                s = " \"" + rn + "\" [label=" + room.od.label + "];";
            }
            else
            {
                s = " \"" + rn + "\" [label=\"" + rn + "\"];";
            }
            
            System.out.println(s);
        }
        
        // Each stored label of a one-way pair prints as its own edge line, so a pair whose labels
        // were all popped prints nothing.
        for(Iterator ei = uniEdges.keySet().iterator(); ei.hasNext();)
        {
            MapEdgeUni edge = (MapEdgeUni)ei.next();
			
            for(Iterator sei = edge.getEdges(); sei.hasNext();)
            {
                String edgeName = (String)sei.next();
                System.out.println(edge.edgeString(edgeName));
			}
        }
        
        // Two-way edges print last, through MapEdgeBidi.toString.
        for(Iterator ei = bidiEdges.keySet().iterator(); ei.hasNext();)
        {
            System.out.println(ei.next());
        }
        
        System.out.println("}");
    }
    
    /**
     * Merges a one-way move into uniEdges: a new pair is stored as both key and value, and a
     * repeat of the same ordered pair only adds its action to the stored edge set, where a
     * repeated label collapses.
     */
    private void addUniEdge(String v1, String v2, String act, LinkedHashMap uniEdges)
    {
        MapEdgeUni uni = new MapEdgeUni(v1, v2, act);
        MapEdgeUni store = (MapEdgeUni)uniEdges.get(uni);
        
        if (store != null)
        {
            store.addEdge(act);
        }
        else
        {
            uniEdges.put(uni, uni);
        }
    }


    
    // 
    // Filter out chars which cannot be used in names 
    // in the language, and regularise things like "win" and "lose"
    //

    private String filterName(String name)
    {
        // Only the exact names win and lose are capitalised, matching the fixed win and lose lines
        // that nfgPrint writes.
        if ("win".equals(name))
        {
            return "Win";
        }
        else if ("lose".equals(name))
        {
            return "Lose";
        }
        else
        {
            // Each symbol becomes a word or an underscore; the replacements add only letters and
            // underscores, which no later pattern matches. Example: "you.in-hall" becomes
            // "you_dot_in_M_hall", while a single = is left unchanged.
            return name
                .replaceAll("\\=\\=", "eq")
                .replaceAll("\\+",    "_P_")
                .replaceAll("\\-",    "_M_")
                .replaceAll("\\!",    "_not_")
                .replaceAll("\\ ",    "_")
                .replaceAll("\\@",    "_at_")
                .replaceAll("\\.",    "_dot_")
                .replaceAll("\\*",    "_c_")
                .replaceAll("\\~",    "_L_");
        }
    }

    

    // counter for number of mutex nodes we create.
    protected int mutexcount;
    /**
     * Running total of BDD booleans estimated by addToSystemStates; nfgPrintMutex resets it and
     * reports it at the end.
     */
    private int systemStates;

    //
    // Print out the mutex statements for a particular object in a
    // particular location
    //

    protected void nfgPrintMutexLocationsNoNotNodes(String object)
    {
        // Writes one mutex line listing every room that has a place for this object being in it;
        // the header and mutex prefix print only at the first match, and the room named the same
        // as the object is skipped.
        int count = 0;
        for(int rooms_i = 0; rooms_i < n.hir.rooms.length; rooms_i++)
        {
            Room room = n.hir.rooms[rooms_i];
            String roomName = room.getName();

            if (!roomName.equals(object))
            {
                Place placeIn = n.getPlaceNE(Net.keyThingInRoom(object, roomName));
                if (placeIn != null)
                {
                    if (count != 0)
                    {
                        System.out.print(",");
                    }
                    else
                    {
                        System.out.println("  " + "/* (LOC) " + object + " in rooms */");
                        System.out.print("  " + "mutex = ");
                    }
                    System.out.print(filterName(placeIn.name));
                    placeIn.setMutex();
                    mutexcount++;
                    count++;
                }
            }
        }
        // No line is written when no room matched. Example: an object found in 3 rooms forms 3
        // mutually exclusive states and adds 2 booleans.
        if (count > 0)
        {
            System.out.println(";");
            addToSystemStates(count);
        }
    }


    /**
     * Unlike the variant above, each room gets its own mutex pairing the in-room and not-in-room
     * places, and a room named like the object is not skipped.
     */
    protected void nfgPrintMutexLocations(String object)
    {
        for(int rooms_i = 0; rooms_i < n.hir.rooms.length; rooms_i++)
        {
            Room room = n.hir.rooms[rooms_i];
            String roomName = room.getName();

            Place placeIn = n.getPlaceNE(Net.keyThingInRoom(object, roomName));
            Place placeNotIn = n.getPlaceNE(Net.keyThingNotInRoom(object, roomName));

            if (placeIn != null || placeNotIn != null)
            {
                System.out.println("  " + "/* (LOC) " + object + " in " + roomName + " */");
                System.out.print("  " + "mutex = ");
                if (placeIn != null)
                {
                    System.out.print(filterName(placeIn.name));
                    mutexcount++;
                    placeIn.setMutex();
                }

                if (placeNotIn != null)
                {
                    System.out.print((placeIn != null ? "," : "") + filterName(placeNotIn.name));
                    mutexcount++;
                    placeNotIn.setMutex();
                }
                // A pair adds one boolean; a lone place adds nothing, since addToSystemStates(1)
                // contributes 0.
                if (placeIn != null && placeNotIn != null)
                {
                    addToSystemStates(2);
                }
                else
                {
                    addToSystemStates(1);
                }
                System.out.println(";");
            }
        }
    }


    /**
     * For every state of every StateDecl in the object, writes a mutex pairing the object-in-state
     * and not-in-state places; other declaration kinds are ignored.
     */
    protected void nfgPrintMutexStates(ObjectDecl od)
    {
        for(Iterator di = od.decls.iterator(); di.hasNext();)
        {
            Object decl = di.next();
            if (decl instanceof StateDecl)
            {
                StateDecl statedecl = (StateDecl)decl;
                for(int i = 0; i < statedecl.states.length; i++)
                {
                    String sIn = Net.keyObjectInState(od.name, statedecl.states[i]);
                    Place placeIn = n.getPlaceNE(sIn);
                    String sNotIn = Net.keyObjectNotInState(od.name, statedecl.states[i]);
                    Place placeNotIn = n.getPlaceNE(sNotIn);
                    // The state header is printed even when neither place exists, in which case no
                    // mutex line follows it.
                    System.out.println("  " + "/* (STA) " + od.name + "." + statedecl.states[i] + " */");
                    if (placeIn != null || placeNotIn != null)
                    {
                        System.out.print("  " + "mutex = ");
                        if (placeIn != null)
                        {
                            System.out.print(filterName(placeIn.name));
                            mutexcount++;
                            placeIn.setMutex();
                        }

                        if (placeNotIn != null)
                        {
                            System.out.print((placeIn != null ? "," : "") +
                                             filterName(placeNotIn.name));
                            mutexcount++;
                            placeNotIn.setMutex();
                        }
                        if (placeIn != null && placeNotIn != null)
                        {
                            addToSystemStates(2);
                        }
                        else
                        {
                            addToSystemStates(1);
                        }
                        System.out.println(";");
                    }
                }
            }
        }
    }


    protected void nfgPrintLocals()
    {
        // Each local is paired with the place named by the local and the one named by the local
        // prefixed with "!", which filterName writes as _not_.
        Iterator li = n.getLocals();
        while(li.hasNext())
        {
            String local = (String)li.next();
            Place placeLocalIn = n.getPlaceNE(local);
            Place placeLocalNotIn = n.getPlaceNE("!" + local);
            if (placeLocalIn != null || placeLocalNotIn != null)
            {
                System.out.println("  " + "/* (LCL) " + local + " */");
                System.out.print("  " + "mutex = ");
                if (placeLocalIn != null)
                {
                    System.out.print(filterName(placeLocalIn.name));
                    mutexcount++;
                    placeLocalIn.setMutex();
                }

                if (placeLocalNotIn != null)
                {
                    System.out.print((placeLocalIn != null ? "," : "") +
                                     filterName(placeLocalNotIn.name));
                    mutexcount++;
                    placeLocalNotIn.setMutex();
                }
                if (placeLocalIn != null && placeLocalNotIn != null)
                {
                    addToSystemStates(2);
                }
                else
                {
                    addToSystemStates(1);
                }
                System.out.println(";");
            }

        }
    }

    protected void nfgPrintMutexCounters(ObjectDecl od)
    {
        for(Iterator ci = od.counters.values().iterator(); ci.hasNext();)
        {
            Counter ctr = (Counter)ci.next();
            nfgPrintMutexCounterNoNotNodes(od.name, ctr);
        }
    }


    /**
     * Writes one mutex across every value place of the counter that exists in the net; values with
     * no place are skipped.
     */
    protected void nfgPrintMutexCounterNoNotNodes(String thing, Counter ctr)
    {
        String ms = "";
        Place p;
        boolean first = true;
        // The bounds are taken as ints through Integer, and the loop covers min to max inclusive;
        // when min exceeds max nothing is found.
        int lower = (new Integer(ctr.min)).intValue();
        int upper = (new Integer(ctr.max)).intValue();
        String equalpred;
        int states = 0;

        System.out.println("  " + "/* (CTR) " + thing + "." + ctr.name + " */");
        
        for(int i = lower; i <= upper; i++)
        {
            equalpred = ctr.keyEqualsValue(thing, ctr.name, i);
            if ((p = n.getPlaceNE(equalpred)) != null)
            {
                if (!first)
                {
                    ms += ",";
                }
                else
                {
                    first = false;
                }
                ms += filterName(p.name);
                p.setMutex();
                mutexcount++;
                states++;
            }
        }

        // With no value places the warning replaces the mutex line and states stays 0, adding
        // nothing. Example: min 0, max 5 with all six places present gives six states and three
        // booleans.
        if (ms.length() > 0)
        {
            System.out.println("  mutex = " + ms + ";");
        }
        else 
        {
            System.out.println("  /* Warning: no states found!! */");
        }

        addToSystemStates(states);
    }


    // adds the number of booleans needed to encode stateCount states
    private void addToSystemStates(int stateCount)
    {
        // Returns the number of booleans needed to encode stateCount mutually exclusive states,
        // i.e. ceil(log2(stateCount)), and adds it to systemStates. Zero, one or a negative count
        // adds nothing. Example: 5 (binary 101) finds its high bit at position 2, sees another set
        // bit, so adds 3; 4 (binary 100) adds 2; 2 adds 1.
        int highBitPosition = 31;
        int currentBitPosition = 1 << 31;
        int bitsNeeded = 0;

        // Counts of 0 or 1 need no boolean, and this branch also keeps the loop below from running
        // on a count with no set bit.
        if (stateCount <= 1)
        {
            bitsNeeded = 0;
        }
        else {
            
            // The shift is arithmetic, so ones fill in from the top and the mask becomes every bit
            // from 31 down to the current one. Because stateCount is positive here, the first
            // non-zero AND still happens at its highest set bit, and ~currentBitPosition then
            // keeps exactly the bits below it.
            while ((currentBitPosition & stateCount) == 0)
            {
                currentBitPosition >>= 1;
                highBitPosition--;
            }
            
            // check if there exists another bit
            if ((~currentBitPosition & stateCount) != 0)
            {
                highBitPosition++;
            }
            bitsNeeded = highBitPosition;
        }

        systemStates += bitsNeeded;
    }


    /**
     * Walks forward from t through each output place that is a context or command place, to every
     * transition leaving that place with no input action, and on from each such transition. Each
     * newly reached transition is printed, marked and added to tset, which stops cycles and
     * repeats.
     */
    private void printTransitionSetRecursive(Transition t, LinkedHashSet tset, boolean first)
    {
        ListIterator i = t.outputs.listIterator();
        while(i.hasNext())
        {
            Place o = (Place)i.next();
            if (o.contextNode() || o.commandSet())
            {
                ListIterator j = o.outputs.listIterator();
                while(j.hasNext())
                {
                    Transition tt = (Transition)j.next();
                    // Transitions with an input action are never followed, so the walk stops at
                    // the next user action.
                    if (tt.input == null)
                    {
                        if (!tset.contains(tt))
                        {
                            tset.add(tt);
                            tt.tset = true;
                            // first is local to each call and the recursive call passes false, so
                            // only the first name on the line is written without a leading comma.
                            if (!first)
                            {
                                System.out.print(",");
                            }
                            first = false;

                            System.out.print(filterName(tt.name));
                            printTransitionSetRecursive(tt, tset, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the tset line for one action transition. t goes into the shared set used later for
     * tset_action, while the walk uses a fresh set, so each action gets its own closure and a
     * transition may appear in several lines; t itself is not listed in its line.
     */
    private void printTransitionSet(Transition t, LinkedHashSet tset)
    {
        System.out.println("  " + "/* Tset for " + t.input + " */");
        LinkedHashSet tsetnew = new LinkedHashSet();
        tset.add(t);
        t.tset = true;
        System.out.print("  " + "tset = ");
        printTransitionSetRecursive(t, tsetnew, true);
        System.out.println(";");
    }


    /**
     * Writes a tset for each action transition, then tset_start for the input-free chain from the
     * place named start, then tset_action listing the action transitions, and finally reports
     * connected transitions that none of these marked.
     */
    private void printTransitionSets()
    {
        boolean first = true;
        LinkedHashSet tset = new LinkedHashSet();

        Iterator ti = n.transitions.values().iterator();
        System.out.println("  " + "/* transition sets */");
        while(ti.hasNext())
        {
            Transition t = (Transition)ti.next();
            if (t.input != null)
            {
                printTransitionSet(t, tset);
            }
        }

        System.out.println("  " + "/* transition set for START */");
        System.out.print("  " + "tset_start = ");

        // for all transitions out of start node
        Place start = n.getPlace("start");
        // Uses the same walk as the action sets, but starts from the start place's input-free
        // output transitions, which are listed themselves.
        LinkedHashSet tsetnew = new LinkedHashSet();
        first = true;
        ListIterator i = start.outputs.listIterator();
        while(i.hasNext())
        {
            Transition t = (Transition)i.next();
            if (t.input == null)
            {
                if (!tsetnew.contains(t))
                {
                    tsetnew.add(t);
                    t.tset = true;
                    if (!first)
                    {
                        System.out.print(",");
                    }
                    first = false;
                    System.out.print(filterName(t.name));
                    printTransitionSetRecursive(t, tsetnew, false);
                }
            }
        }

        System.out.println(";");

        first = true;
        System.out.println("  " + "/* transition set for actions  */");
        System.out.print("  " + "tset_action = ");
        for(Iterator ai = tset.iterator(); ai.hasNext();)
        {
            Transition t = (Transition)ai.next();
            if (!first)
            {
                System.out.print(",");
            }
            first = false;
            System.out.print(filterName(t.name));
        }
        System.out.println(";");

        // This check relies on the tset flags set by the loops above; it only reports and does not
        // stop the output.
        for(Iterator j = n.transitions.values().iterator(); j.hasNext();)
        {
            Transition t = (Transition)j.next();
            if (t.tset == false && t.connected())
            {
                System.out.println("ERROR: Missed transition in tset: "
                                   + t.name);
            }
        }
    }



    /**
     * Writes the nfg mutex groups and a boolean estimate, in this order: contexts, user commands,
     * object locations with states and counters, room locations with states and counters, timers,
     * locals and function places. Each group adds the ceiling of log2 of its state count to
     * systemStates. Every place put in a group is marked through setMutex, so connected places
     * left unmarked can be reported at the end.
     */
    public void nfgPrintMutex()
    {
        // clear the counter of the number of mutex statements
        mutexcount = 0;

        // mutex for contexts
        Iterator pn = n.places.values().iterator();
        boolean first = true;
        System.out.println("  " + "/* contexts */");
        System.out.print("  " + "mutex = ");
        systemStates = 0;

        while(pn.hasNext())
        {
            Place p = (Place)pn.next();
            if (p.contextSet() && p.connected())
            {
                mutexcount++;
                p.setMutex();
                if (first)
                {
                    System.out.print(filterName(p.name));
                    first = false;
                }
                else
                {
                    System.out.print("," + filterName(p.name));
                }
            }
        }
        System.out.println(";");
        // mutexcount was reset above, so at this point it equals the number of context places.
        addToSystemStates(mutexcount);
        int mutexcommandcount = 0;

        // mutex for commandstates
        pn = n.places.values().iterator();
        first = true;
        System.out.println("  " + "/* user commands */");
        System.out.print("  " + "emptyable mutex = ");

        while(pn.hasNext())
        {
            Place p = (Place)pn.next();
            if (p.commandSet() && p.connected())
            {
                mutexcount++;
                mutexcommandcount++;
                p.setMutex();
                if (first)
                {
                    System.out.print(filterName(p.name));
                    first = false;
                }
                else
                {
                    System.out.print("," + filterName(p.name));
                }
            }
        }
        System.out.println(";");


        // The command mutex is emptyable, so one extra state stands for no command at all.
        // Example: 3 command places give 4 states and 2 booleans.
        addToSystemStates(mutexcommandcount + 1);
        System.out.println("  " + "/* object->locations */");
        // Things come before rooms, and locations use the form chosen by Main.noNotNodes.
        for(int i = 0; i < n.hir.things.length; i++)
        {
            String thing = n.hir.things[i].getName();
            if (Main.noNotNodes)
            {
                nfgPrintMutexLocationsNoNotNodes(thing);
            }
            else
            {
                nfgPrintMutexLocations(thing);
            }

            // states and counters of the game object are left out
            if (!thing.equals("game"))
            {
                nfgPrintMutexStates(n.hir.things[i].od);
                nfgPrintMutexCounters(n.hir.things[i].od);
            }
        }
        // Rooms are handled like things, including their states and counters, with no exception
        // for any name.
        for(int i = 0; i < n.hir.rooms.length; i++)
        {
            String room = n.hir.rooms[i].getName();
            if (Main.noNotNodes)
            {
                nfgPrintMutexLocationsNoNotNodes(room);
            }
            else
            {
                nfgPrintMutexLocations(room);
            }
            nfgPrintMutexStates(n.hir.rooms[i].od);
            nfgPrintMutexCounters(n.hir.rooms[i].od);
        }

        for(Iterator ti = n.hir.timers.values().iterator(); ti.hasNext();)
        {
            Counter timer = (Counter)ti.next();
            // Timers are treated as counters of Counter.GLOBAL, with the same single mutex line
            // and boolean estimate.
            nfgPrintMutexCounterNoNotNodes(Counter.GLOBAL, timer);
        }
        nfgPrintLocals();

        if (n.places.values().size() > 0)
        {
            first = true;
            mutexcommandcount = 0;
            for(pn = n.places.values().iterator(); pn.hasNext();)
            {
                Place p = (Place)pn.next();
                // Places whose names start with FUNC form one more emptyable mutex, printed only
                // if at least one exists; mutexcommandcount is reused to count them.
                if (p.name.startsWith("FUNC"))
                {
                    mutexcount++;
                    mutexcommandcount++;
                    p.setMutex();
                    if (first)
                    {
                        System.out.println("  " + "/* functions */");
                        System.out.print(" " + "emptyable mutex = ");
                        System.out.print(filterName(p.name));
                        first = false;
                    }
                    else
                    {
                        System.out.print("," + filterName(p.name));
                    }
                }
            }
            if (!first)
            {
                System.out.println("  ; ");
                // As with commands, the extra state covers none of the function places being
                // marked.
                addToSystemStates(mutexcommandcount + 1);
            }
        }

        System.out.println("  " + "/* BDD booleans: " + systemStates + " */");
        // The boolean total is also recorded on Main.info under a fixed property name.
        Main.info.addProperty("NFG - Number of BDD Booleans", ""+systemStates);

        // Check for mutex states that are not in the system
        System.out.println("  " + "/* total mutex nodes: " + mutexcount + " */");
        pn = n.places.values().iterator();
        first = true;

        while(pn.hasNext())
        {
            Place p = (Place)pn.next();
            // Any connected place that no group above marked with setMutex is listed in a single
            // error line; isolated places are not reported.
            if (!p.ismutex && p.connected())
            {
                if (first)
                {
                    System.out.print(" ***ERROR: unaccounted nodes = ");
                    System.out.print(filterName(p.name));
                    first = false;
                }
                else
                {
                    System.out.print("," + filterName(p.name));
                }
            }
        }
        if (!first)
        {
            System.out.println(" ***");
        }
    }



    //
    // Output the nfg format.
    //
    
    public void nfgPrint()
    {
        // nodes counts connected places whether marked or not, and edges counts connected
        // transitions, one fragment each.
        int nodes = 0;
        int edges = 0;

        System.out.println("nfg {");
        System.out.print("  " + "axiom = ");
        boolean first = true;
        // The axiom lists the connected places that are initially marked.
        for(Iterator pi = n.places.values().iterator(); pi.hasNext();)
        {
            Place p = (Place)pi.next();
            if (p.isMarked() && p.connected())  // test for place marking
            {
                if (first)
                {
                    System.out.print(filterName(p.name));
                    first = false;
                }
                else
                {
                    System.out.print("," + filterName(p.name));
                }
            }
            if (p.connected()) 
            {
                nodes++;
            }
        }
        System.out.println(";");
        // These fixed names match what filterName makes of win and lose.
        System.out.println("  " + "win = Win;");
        System.out.println("  " + "lose = Lose;");
        


        // output edges
        for(Iterator ti = n.transitions.values().iterator(); ti.hasNext();)
        {
            Transition t = (Transition)ti.next();
            if (!t.connected())
            {
                continue;
            }

            edges++;
            System.out.println("  " + "fragment {");
            System.out.println("  " + "  /* " + t.name + " */");
            // Transition names are only written when transition sets are printed, since the tset
            // lines refer to transitions by these filtered names.
            if (Main.nfgTsets)
            {
                // transition names
                System.out.println("  " + "  name = " +
                                   filterName(t.name) + ";");
            }
            // tails are the input places and heads the output places, each written in list order;
            // an empty list omits its line.
            ListIterator pi = t.inputs.listIterator();
            if (pi.hasNext())
            {
                System.out.print("  " + "  " + "tails = ");
                Place p = (Place)pi.next();
                System.out.print(filterName(p.name));
                while(pi.hasNext())
                {
                    p = (Place)pi.next();
                    System.out.print("," + filterName(p.name));
                }
                System.out.println(";");
            }
            ListIterator oi = t.outputs.listIterator();
            if (oi.hasNext())
            {
                System.out.print("  " + "  " + "heads = ");
                Place p = (Place)oi.next();
                System.out.print(filterName(p.name));
                while(oi.hasNext())
                {
                    p = (Place)oi.next();
                    System.out.print("," + filterName(p.name));
                }
                System.out.println(";");
            }
            // output and actions are written inside quotes as they stand, without passing through
            // filterName.
            if (t.output != null)
            {
                System.out.println("  " + "  " + "output = \"" + t.output + "\";");
            }
            if (t.input != null)
            {
                // edge labels
                System.out.println("  " + "  " + "actions = \"" +
                                   t.input + "\";");
            }
            System.out.println("  " + "}");
        }

        // Transition sets come after all fragments and before the mutex groups; each is optional.
        if (Main.nfgTsets)
        {
            printTransitionSets();
        }

        // Add in mutex statements
        if (Main.nfgMutex)
        {
            nfgPrintMutex();
        }

        System.out.println(" /* total nodes: " + nodes + " */");
        Main.info.addProperty("NFG - Number of Nodes", nodes + "");

        // Counts connected transitions again under the same condition as edges, for the reported
        // property.
        int trans = 0;
        for(Iterator ti = n.transitions.values().iterator(); ti.hasNext();)
        {
            Transition t = (Transition)ti.next();
            if (t.connected())
            {
                trans++;
            }
        }

        System.out.println(" /* total trans: " + trans + " */");
        Main.info.addProperty("NFG - Number of Transitions", trans + "");

        System.out.println(" /* total edges: " + edges + " */");
        System.out.println("}");

    }



    /**
     * Writes the nfg header, axiom, win and lose lines and one fragment per connected transition
     * to the named file; unlike nfgPrint it adds no name lines, transition sets, mutex groups or
     * totals, and every write is flushed at once.
     */
    public void nfgPrintToFile(String filename)
    {
        try
        {
            File nfgOutputFile = new File(filename);
			
            BufferedWriter out = new BufferedWriter(new FileWriter(nfgOutputFile));
			
            out.write("nfg {");
            out.flush();
            out.write("  " + "axiom = ");
            out.flush();

            boolean first = true;
            for(Iterator pi = n.places.values().iterator(); pi.hasNext();)
            {
                Place p = (Place)pi.next();
                if (p.isMarked() && p.connected())  // test for place marking
                {
                    if (first)
                    {
                        out.write(filterName(p.name));
                        out.flush();
                        first = false;
                    }
                    else
                    {
                        out.write("," + filterName(p.name));
                        out.flush();
                    }
                }
            }

            out.write(";");
            out.flush();
			
            out.write("  win = Win;");
            out.flush();
            out.write("  lose = Lose;");
            out.flush();

            Iterator ti = n.transitions.values().iterator();

            // output edges
            while(ti.hasNext())
            {
                Transition t = (Transition)ti.next();
                if (!t.connected())
                {
                    continue;
                }
        
                out.write("  fragment {");
                out.flush();
                out.write("    /* " + t.name + " */");
                out.flush();
        
                ListIterator pi = t.inputs.listIterator();
                if (pi.hasNext())
                {
                    out.write("    tails = ");
                    out.flush();
                    Place p = (Place)pi.next();
                    out.write(filterName(p.name));
                    out.flush();
                    while(pi.hasNext())
                    {
                        p = (Place)pi.next();
                        out.write("," + filterName(p.name));
                        out.flush();
                    }
                    out.write(";");
                    out.flush();
                }
                ListIterator oi = t.outputs.listIterator();
                if (oi.hasNext())
                {
                    out.write("    heads = ");
                    out.flush();
                    Place p = (Place)oi.next();
                    out.write(filterName(p.name));
                    out.flush();
                    while(oi.hasNext())
                    {
                        p = (Place)oi.next();
                        out.write("," + filterName(p.name));
                        out.flush();
                    }
                    out.write(";");
                    out.flush();
                }
                if (t.output != null)
                {
                    out.write("    output = \"" + t.output + "\";");
                    out.flush();
                }
                if (t.input != null)
                {
                    out.write("    actions = \"" + t.input + "\";");
                    out.flush();
                }
                out.write("  }");
                out.flush();
            }
    
            out.write("}");
            out.flush();
			
            out.close();
        } catch (Exception e) {
            // Any failure while opening or writing the file is only reported on standard error,
            // and the method returns normally.
            System.err.println("Caught : " + e);
        }
    }



}
