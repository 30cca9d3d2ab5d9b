package pnfg.ast;

import java.util.LinkedHashSet;

/**
 * A block of statements with the sets of object properties it reads and writes (e.g. "lamp.lit",
 * "you.location"), filled by the data flow analysis.
 */
public class StatementBlock {
    public LinkedHashSet<String> readSet = new LinkedHashSet<String>();
    public LinkedHashSet<String> writeSet = new LinkedHashSet<String>();

    public void printReadWrite() {
        System.err.println("    Reads: " + readSet);
        System.err.println("    Writes: " + writeSet);
    }
}
