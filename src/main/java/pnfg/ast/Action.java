/*
 * Holds an action block with its trigger and its statement list, and renders it back as source
 * text. reify walks the statements: reifyStmts follows the linked list and hands each statement to
 * reifyStmt, which recurses into the then-list and the else chain of if statements. In variables,
 * conditions and output text, reifyStmt replaces references to a generic name with a concrete
 * identifier. The rewrite changes the statement objects in place, so anything else that holds the
 * same statements sees the change.
 */
package pnfg.ast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents <tt>action</tt> section of the datagame object
 */
public class Action extends StatementBlock {
    /**
     * A null command spec marks the start block: toString then prints "start" and printReadWrite
     * prints "Start".
     */
    public CommandSpec c;
    public StmtList stmts;

    public String toString() {
        return toString("");
    }

    public String toString(String indent) {
        // The statements are indented three spaces deeper than the header and the closing brace.
        if (c != null)
            return indent + c.toString() + " {\n" + stmts.toString(indent + "   ") + indent + "}\n";
        else
            return indent + "start " + " {\n" + stmts.toString(indent + "   ") + indent + "}\n";
    }

    public void printReadWrite() {
        // The header line goes to standard error before the inherited output.
        if (c != null) System.err.println("  Action: " + c);
        else System.err.println("Start");
        super.printReadWrite();
    }

    public Action() {
    }

    /**
     * Reify a symbolic variable "generic" by replacing all references to it by the concrete value "id"
     *
     * @param generic
     * @param id
     */
    public void reify(String generic, String id) {
        // A null stmts list is simply skipped by the loop in reifyStmts.
        reifyStmts(stmts, generic, id);
    }

    /*
      * Reify all symbolic references to the symbolic variable "generic" by replacing with "id"
      */
    public void reifyStmts(pnfg.ast.StmtList s, String generic, String id) {
        // Follows the next links of the singly linked list; each node's a field holds one
        // statement.
        while (s != null) {
            reifyStmt(s.a, generic, id);
            s = s.next;
        }
    }

    public void reifyStmt(pnfg.ast.Stmt stmt, String generic, String id) {
        // A null statement ends the recursion, for example an if statement with no else part.
        if (stmt == null) return;
        if (stmt instanceof MoveStmt) {
            MoveStmt ss = (MoveStmt) stmt;
            // A variable is replaced only while it is still generic and its id matches exactly; it
            // then loses the generic flag and its decl, so a second reify with the same name
            // leaves it alone. subject, src and dest are read without null checks, so all three
            // must be set.
            if (ss.subject.generic && generic.equals(ss.subject.id)) {
                ss.subject.id = id;
                ss.subject.generic = false;
                ss.subject.decl = null;
            }
            if (ss.src.generic && generic.equals(ss.src.id)) {
                ss.src.id = id;
                ss.src.generic = false;
                ss.src.decl = null;
            }
            if (ss.dest.generic && generic.equals(ss.dest.id)) {
                ss.dest.id = id;
                ss.dest.generic = false;
                ss.dest.decl = null;
            }
        } else if (stmt instanceof CounterStmt) {
            CounterStmt ss = (CounterStmt) stmt;
            if (ss.v.generic && generic.equals(ss.v.id)) {
                ss.v.id = id;
                ss.v.generic = false;
                ss.v.decl = null;
            }
        } else if (stmt instanceof SetStmt) {
            SetStmt ss = (SetStmt) stmt;
            if (ss.v.generic && generic.equals(ss.v.id)) {
                ss.v.id = id;
                ss.v.generic = false;
                ss.v.decl = null;
            }
        } else if (stmt instanceof IfStmt) {
            IfStmt ss = (IfStmt) stmt;
            // Only one condition is rewritten, and c takes precedence over counterCond; c.lhs and
            // c.lhs.v must be non-null, while w and rhs are optional.
            if (ss.c != null)
            {
                if (ss.c.lhs.v.generic && generic.equals(ss.c.lhs.v.id)) {
                    ss.c.lhs.v.id = id;
                    ss.c.lhs.v.generic = false;
                    ss.c.lhs.v.decl = null;
                }
                if (ss.c.lhs.w != null && ss.c.lhs.w.generic && generic.equals(ss.c.lhs.w.id)) {
                    ss.c.lhs.w.id = id;
                    ss.c.lhs.w.generic = false;
                    ss.c.lhs.w.decl = null;
                }
                if (ss.c.rhs != null && ss.c.rhs.v != null && ss.c.rhs.v.generic && generic.equals(ss.c.rhs.v.id)) {
                    ss.c.rhs.v.id = id;
                    ss.c.rhs.v.generic = false;
                    ss.c.rhs.v.decl = null;
                }
                if (ss.c.rhs != null && ss.c.rhs.w != null && ss.c.rhs.w.generic && generic.equals(ss.c.rhs.w.id)) {
                    ss.c.rhs.w.id = id;
                    ss.c.rhs.w.generic = false;
                    ss.c.rhs.w.decl = null;
                }
            } else if (ss.counterCond != null)
            {
                if (ss.counterCond.lhs.v != null && ss.counterCond.lhs.v.generic && generic.equals(ss.counterCond.lhs.v.id)) {
                    ss.counterCond.lhs.v.id = id;
                    ss.counterCond.lhs.v.generic = false;
                    ss.counterCond.lhs.v.decl = null;
                }
                if (ss.counterCond.lhs.w != null && ss.counterCond.lhs.w.generic && generic.equals(ss.counterCond.lhs.w.id)) {
                    ss.counterCond.lhs.w.id = id;
                    ss.counterCond.lhs.w.generic = false;
                    ss.counterCond.lhs.w.decl = null;
                }
            }
            // Both kinds of condition fall through to here, and the recursion on elsePart covers
            // every elseif and the final else.
            reifyStmts(ss.thenStmts, generic, id);
            reifyStmt(ss.elsePart, generic, id);
        } else if (stmt instanceof FunctionCallStmt) {
            // Function calls are not handled and raise a RuntimeException.
            throw new RuntimeException("Not done yet");
        } else if (stmt instanceof DeclStmt)
            ; // no variable references here
        else if (stmt instanceof OutputStmt) {
            // Each "${generic}" placeholder in the text is replaced by id; for example, with
            // generic "p" and id "door1", "open ${p} now" becomes "open door1 now". generic goes
            // into the pattern unquoted, so it is read as regex syntax, whereas id is appended
            // literally.
            String text = ((OutputStmt) stmt).s;
            String result = "";
            int pos = 0;
            Pattern simplePat = Pattern.compile("\\$\\{" + generic + "\\}");
            Matcher m = simplePat.matcher(text);
            while (m.find()) {
                result += text.substring(pos, m.start());
                result += id;
                pos = m.end();
            }
            // Appends the text after the last match; with no match, pos is still zero and the
            // whole text is copied.
            if (pos < text.length()) result += text.substring(pos);
            ((OutputStmt) stmt).s = result;
        } else {
            // Any other Stmt subclass, such as ForStmt, MoveBlock or LocalStmt, ends up here and
            // raises an exception.
            throw new RuntimeException("Unknown statement type in simplify: " + stmt.getClass());
        }

    }
}
