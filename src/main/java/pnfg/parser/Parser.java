/*
 * Runs a table-driven LALR(1) shift/reduce parse over the tokens a Lexer supplies and returns a
 * Start node that holds the program tree and the end-of-file token. The constructor loads four
 * static tables from the parser.dat resource, once per class. parse() peeks at each token and sets
 * aside tokens that have no table index as ignored tokens. It then looks up an action for the
 * current state and either shifts the token, reduces by calling one of the reduceN methods,
 * accepts, or throws ParserException. Each reduceN pops the symbols of one grammar alternative off
 * a stack of State entries, newest first, and builds the matching node; push() stores that node
 * with the state chosen by goTo(). The stack, the current node and the lookahead position are
 * instance fields shared by parse() and these helpers.
 */
package pnfg.parser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import pnfg.analysis.Analysis;
import pnfg.analysis.AnalysisAdapter;
import pnfg.lexer.Lexer;
import pnfg.lexer.LexerException;
import pnfg.node.AActionObjectdecl;
import pnfg.node.AActiondecl;
import pnfg.node.AActionsDecls;
import pnfg.node.AAndComparisons;
import pnfg.node.ACommandspec;
import pnfg.node.ACommandspechead;
import pnfg.node.ACommandspectail;
import pnfg.node.AComparisonCounterconditional;
import pnfg.node.ACondIfstmtheadhead;
import pnfg.node.ACondbiggerConditionalcomparisons;
import pnfg.node.ACondbiggerEqConditionalcomparisons;
import pnfg.node.ACondequalsConditionalcomparisons;
import pnfg.node.ACondlhs;
import pnfg.node.ACondnotEqConditionalcomparisons;
import pnfg.node.ACondsmallerConditionalcomparisons;
import pnfg.node.ACondsmallerEqConditionalcomparisons;
import pnfg.node.AContainsObjectstate;
import pnfg.node.ACounterObjectdecl;
import pnfg.node.ACountercondIfstmtheadhead;
import pnfg.node.ACountercondlhs;
import pnfg.node.ACounterdecl;
import pnfg.node.ACounterend;
import pnfg.node.ACounterlist;
import pnfg.node.ACounterlisttail;
import pnfg.node.ADeclCmd;
import pnfg.node.ADeclVarordecl;
import pnfg.node.ADontincludeElement;
import pnfg.node.AElementlist;
import pnfg.node.AElementlisttail;
import pnfg.node.AEnterMoveblockhead;
import pnfg.node.AExitMoveblockhead;
import pnfg.node.AFcallCmd;
import pnfg.node.AForCmd;
import pnfg.node.AForstmt;
import pnfg.node.AFunctionDecls;
import pnfg.node.AFunctioncall;
import pnfg.node.AFunctiondecl;
import pnfg.node.AIdVariable;
import pnfg.node.AIfCmd;
import pnfg.node.AIfstmt;
import pnfg.node.AIfstmthead;
import pnfg.node.AIncludeElement;
import pnfg.node.AInfixConditional;
import pnfg.node.AIntvalue;
import pnfg.node.AJustelse;
import pnfg.node.ALabeldecl;
import pnfg.node.ALocalCmd;
import pnfg.node.ALocaldeclstmt;
import pnfg.node.ALocallist;
import pnfg.node.AMaybesetSetstmt;
import pnfg.node.AMaybeunsetSetstmt;
import pnfg.node.AMinusequalsCounterstmt;
import pnfg.node.AMinusequalsTimerstmt;
import pnfg.node.AMinusminusCounterstmt;
import pnfg.node.AMinusminusTimerstmt;
import pnfg.node.AMoveCmd;
import pnfg.node.AMoveblock;
import pnfg.node.AMoveblockObjectdecl;
import pnfg.node.AMovestmt;
import pnfg.node.AMovestmthead;
import pnfg.node.AMovestmtheadhead;
import pnfg.node.ANotSetstmt;
import pnfg.node.ANotcontainsObjectstate;
import pnfg.node.ANotvarObjectstate;
import pnfg.node.AObject;
import pnfg.node.AObjectDecls;
import pnfg.node.AObjectObjecthead;
import pnfg.node.AObjectdecl;
import pnfg.node.AObjectstatetail;
import pnfg.node.AOrComparisons;
import pnfg.node.AOutputCmd;
import pnfg.node.AOutputstmt;
import pnfg.node.AParForstmthead;
import pnfg.node.AParams;
import pnfg.node.AParamstail;
import pnfg.node.APlusequalsCounterstmt;
import pnfg.node.APlusequalsTimerstmt;
import pnfg.node.APlusplusCounterstmt;
import pnfg.node.APlusplusTimerstmt;
import pnfg.node.AProgram;
import pnfg.node.ARoomObjecthead;
import pnfg.node.ASeqForstmthead;
import pnfg.node.ASetCmd;
import pnfg.node.ASetCounterstmt;
import pnfg.node.ASetDecls;
import pnfg.node.ASetSetstmt;
import pnfg.node.ASetTimerstmt;
import pnfg.node.ASetaddSet;
import pnfg.node.ASetcounterCmd;
import pnfg.node.ASetname;
import pnfg.node.ASetsimpleSet;
import pnfg.node.ASetsubtractSet;
import pnfg.node.ASetsuffix;
import pnfg.node.ASettimerCmd;
import pnfg.node.AStartDecls;
import pnfg.node.AStartdecl;
import pnfg.node.AStateObjectdecl;
import pnfg.node.AStateValue;
import pnfg.node.AStatedecl;
import pnfg.node.AStatelist;
import pnfg.node.AStatelisttail;
import pnfg.node.ASubtractElement;
import pnfg.node.ATestConditional;
import pnfg.node.AThreadDecls;
import pnfg.node.AThreadcondThreaddecl;
import pnfg.node.AThreadconddecl;
import pnfg.node.AThreadsimpleThreaddecl;
import pnfg.node.AThreadsimpledecl;
import pnfg.node.ATimerDecls;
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
import pnfg.node.EOF;
import pnfg.node.Node;
import pnfg.node.NodeCast;
import pnfg.node.PActiondecl;
import pnfg.node.PCmd;
import pnfg.node.PCommandspec;
import pnfg.node.PCommandspechead;
import pnfg.node.PCommandspectail;
import pnfg.node.PComparisons;
import pnfg.node.PConditional;
import pnfg.node.PConditionalcomparisons;
import pnfg.node.PCondlhs;
import pnfg.node.PCounterconditional;
import pnfg.node.PCountercondlhs;
import pnfg.node.PCounterdecl;
import pnfg.node.PCounterend;
import pnfg.node.PCounterlist;
import pnfg.node.PCounterlisttail;
import pnfg.node.PCounterstmt;
import pnfg.node.PDecls;
import pnfg.node.PElement;
import pnfg.node.PElementlist;
import pnfg.node.PElementlisttail;
import pnfg.node.PForstmt;
import pnfg.node.PForstmthead;
import pnfg.node.PFunctioncall;
import pnfg.node.PFunctiondecl;
import pnfg.node.PIfstmt;
import pnfg.node.PIfstmthead;
import pnfg.node.PIfstmtheadhead;
import pnfg.node.PIntvalue;
import pnfg.node.PJustelse;
import pnfg.node.PLabeldecl;
import pnfg.node.PLocaldeclstmt;
import pnfg.node.PLocallist;
import pnfg.node.PMoveblock;
import pnfg.node.PMoveblockhead;
import pnfg.node.PMovestmt;
import pnfg.node.PMovestmthead;
import pnfg.node.PMovestmtheadhead;
import pnfg.node.PObject;
import pnfg.node.PObjectdecl;
import pnfg.node.PObjecthead;
import pnfg.node.PObjectstate;
import pnfg.node.PObjectstatetail;
import pnfg.node.POutputstmt;
import pnfg.node.PParams;
import pnfg.node.PParamstail;
import pnfg.node.PProgram;
import pnfg.node.PSet;
import pnfg.node.PSetname;
import pnfg.node.PSetstmt;
import pnfg.node.PSetsuffix;
import pnfg.node.PStartdecl;
import pnfg.node.PStatedecl;
import pnfg.node.PStatelist;
import pnfg.node.PStatelisttail;
import pnfg.node.PThreadconddecl;
import pnfg.node.PThreaddecl;
import pnfg.node.PThreadsimpledecl;
import pnfg.node.PTimerdecl;
import pnfg.node.PTimerstmt;
import pnfg.node.PValue;
import pnfg.node.PVardecl;
import pnfg.node.PVardeclstmt;
import pnfg.node.PVardeclstmttail;
import pnfg.node.PVardeclstmttype;
import pnfg.node.PVariable;
import pnfg.node.PVarordecl;
import pnfg.node.Start;
import pnfg.node.Switchable;
import pnfg.node.TAnd;
import pnfg.node.TBigger;
import pnfg.node.TBiggerEq;
import pnfg.node.TComma;
import pnfg.node.TContains;
import pnfg.node.TCounter;
import pnfg.node.TDollar;
import pnfg.node.TElse;
import pnfg.node.TEnter;
import pnfg.node.TEq;
import pnfg.node.TEquals;
import pnfg.node.TExit;
import pnfg.node.TFor;
import pnfg.node.TForall;
import pnfg.node.TFrom;
import pnfg.node.TFunction;
import pnfg.node.TId;
import pnfg.node.TIf;
import pnfg.node.TLabel;
import pnfg.node.TLb;
import pnfg.node.TLbrace;
import pnfg.node.TLocal;
import pnfg.node.TMaybeminus;
import pnfg.node.TMaybeplus;
import pnfg.node.TMinus;
import pnfg.node.TMinusequals;
import pnfg.node.TMinusminus;
import pnfg.node.TMove;
import pnfg.node.TNot;
import pnfg.node.TNotEq;
import pnfg.node.TNumber;
import pnfg.node.TObject;
import pnfg.node.TOr;
import pnfg.node.TPeriod;
import pnfg.node.TPlus;
import pnfg.node.TPlusequals;
import pnfg.node.TPlusplus;
import pnfg.node.TRb;
import pnfg.node.TRbrace;
import pnfg.node.TRoom;
import pnfg.node.TSc;
import pnfg.node.TSmaller;
import pnfg.node.TSmallerEq;
import pnfg.node.TStart;
import pnfg.node.TState;
import pnfg.node.TString;
import pnfg.node.TThread;
import pnfg.node.TTimer;
import pnfg.node.TTo;
import pnfg.node.TToggle;
import pnfg.node.Token;
import pnfg.node.TypedLinkedList;
import pnfg.node.X1PCmd;
import pnfg.node.X1PCounterlisttail;
import pnfg.node.X1PDecls;
import pnfg.node.X1PElementlisttail;
import pnfg.node.X1PLocallist;
import pnfg.node.X1PObjectdecl;
import pnfg.node.X1PParamstail;
import pnfg.node.X1PStatelisttail;
import pnfg.node.X1PVardeclstmttail;
import pnfg.node.X2PCmd;
import pnfg.node.X2PCounterlisttail;
import pnfg.node.X2PDecls;
import pnfg.node.X2PElementlisttail;
import pnfg.node.X2PLocallist;
import pnfg.node.X2PObjectdecl;
import pnfg.node.X2PParamstail;
import pnfg.node.X2PStatelisttail;
import pnfg.node.X2PVardeclstmttail;
import pnfg.node.XPCmd;
import pnfg.node.XPCounterlisttail;
import pnfg.node.XPDecls;
import pnfg.node.XPElementlisttail;
import pnfg.node.XPLocallist;
import pnfg.node.XPObjectdecl;
import pnfg.node.XPParamstail;
import pnfg.node.XPStatelisttail;
import pnfg.node.XPVardeclstmttail;

/* Parser skeleton for LALR(1) parsers */

@SuppressWarnings("nls")

public class Parser
{
    /**
     * Collects ignored tokens. For each significant token that is preceded by tokens with no table
     * index, parse() stores the list of those tokens here through setIn, keyed by that significant
     * token, so they stay reachable after parsing.
     */
    public final Analysis ignoredTokens = new AnalysisAdapter();

    /**
     * Holds the node most recently handed to push(). It is protected so that an override of
     * filter() can read it or replace it before push() copies it onto the stack.
     */
    protected Node node;

    /**
     * Supplies the tokens. parse() calls peek() to look ahead without consuming and next() to
     * consume a token, when it shifts, when it skips an ignored token and when it accepts on end
     * of file.
     */
    private final Lexer lexer;
    /**
     * Parse stack of State entries, each pairing a state number with a node. Entries before the
     * iterator's cursor are live, and the top is the one just before the cursor. pop() only moves
     * the cursor back, so entries after the cursor are stale, and push() overwrites them instead
     * of growing the list.
     */
    private final ListIterator stack = new LinkedList().listIterator();
    /**
     * Target state of the most recent shift, set on every SHIFT action.
     */
    private int last_shift;
    /**
     * Column, line and token of the current lookahead, recorded before each action is chosen so
     * that an ERROR reports the token that could not be handled.
     */
    private int last_pos;
    private int last_line;
    private Token last_token;
    /**
     * Visitor used by index(): it is applied to a token and leaves in its index field the column
     * under which that token is looked up in actionTable, or -1 when the token is not one the
     * tables know.
     */
    private final TokenIndex converter = new TokenIndex();
    /**
     * Two-slot buffer reused for every lookup. Slot 0 holds the action kind (SHIFT, REDUCE, ACCEPT
     * or ERROR); slot 1 holds its argument: the target state for a shift, the production number
     * for a reduce, or the error number for an error.
     */
    private final int[] action = new int[2];

    /**
     * These codes are the values found in the second column of each actionTable row and are
     * matched by the switch in parse().
     */
    private final static int SHIFT = 0;
    private final static int REDUCE = 1;
    private final static int ACCEPT = 2;
    private final static int ERROR = 3;

    /**
     * Shared by every Parser instance. actionTable[state] is a list of rows {token index, action
     * kind, argument}. Row 0 is the default action and its token column is never read. Rows 1
     * onward must be sorted by token index, because parse() binary-searches them.
     */
    private static int[][][] actionTable;
    /**
     * gotoTable[n] for goto index n is a list of rows {state, target state}. Row 0 carries the
     * default target in column 1, and rows 1 onward must be sorted by state for goTo()'s binary
     * search.
     */
    private static int[][][] gotoTable;
    /**
     * Error texts and the map from an error number (an ERROR action's argument) to a position in
     * errorMessages; parse() goes through both arrays to build the exception message.
     */
    private static String[] errorMessages;
    private static int[] errors;

    /**
     * Hook that push() calls after a shift or after the reduce of a node that appears in the tree,
     * just before the entry is stored. It does nothing here. An override finds the new node in the
     * node field and may replace it, since push() stores whatever node holds when filter returns.
     * It is not called for the initial push or for the list-building nodes X1.../X2....
     */
    protected void filter()
        throws ParserException,
            LexerException,
            IOException
    {}

    /**
     * Keeps the lexer and, if the static tables are not yet loaded, reads them from parser.dat
     * before any parse can run.
     */
    public Parser(@SuppressWarnings("hiding") Lexer lexer)     {
        this.lexer = lexer;

        // The tables are static, so this test on actionTable makes the file be read only by the
        // first Parser constructed in this class's loader; later instances reuse the arrays.
        if (Parser.actionTable == null)        {
            try
            {
                // The resource name is resolved relative to the package of Parser. If the resource
                // is absent, the stream is null and the first read fails, which lands in the catch
                // below. DataInputStream reads big-endian ints and two-byte chars.
                DataInputStream s = new DataInputStream(new BufferedInputStream(Parser.class.getResourceAsStream("parser.dat")));

                                // read actionTable
                int length = s.readInt();
                // Action section: an int count of states, then for each state an int row count
                // followed by three ints per row. A state with 3 rows therefore uses 1 + 9 = 10
                // ints. The loop bound is the array length, so reusing length for the inner count
                // does not disturb the outer loop.
                Parser.actionTable = new int[length][][];
                for (int i = 0; i < Parser.actionTable.length; i++)
                {
                    length = s.readInt();
                    Parser.actionTable[i] = new int[length][3];
                    for (int j = 0; j < Parser.actionTable[i].length; j++)
                    {
                        for (int k = 0; k < 3; k++)
                        {
                            Parser.actionTable[i][j][k] = s.readInt();
                        }
                    }
                }

                                // read gotoTable
                length = s.readInt();
                // Goto section, with the same layout as the action section but two ints per row: a
                // count of goto indexes, then for each index its row count and that many {state,
                // target} pairs.
                Parser.gotoTable = new int[length][][];
                for (int i = 0; i < Parser.gotoTable.length; i++)
                {
                    length = s.readInt();
                    Parser.gotoTable[i] = new int[length][2];
                    for (int j = 0; j < Parser.gotoTable[i].length; j++)
                    {
                        for (int k = 0; k < 2; k++)
                        {
                            Parser.gotoTable[i][j][k] = s.readInt();
                        }
                    }
                }

                                // read errorMessages
                length = s.readInt();
                // Messages section: a count, then for each message an int length followed by that
                // many chars, each read by readChar as two bytes. A message of length 5 takes 4 +
                // 10 bytes.
                Parser.errorMessages = new String[length];
                for (int i = 0; i < Parser.errorMessages.length; i++)
                {
                    length = s.readInt();
                    StringBuffer buffer = new StringBuffer();

                    for (int j = 0; j < length; j++)
                    {
                        buffer.append(s.readChar());
                    }
                    Parser.errorMessages[i] = buffer.toString();
                }

                                // read errors
                length = s.readInt();
                // Errors section: a count followed by that many ints, each an index into
                // errorMessages.
                Parser.errors = new int[length];
                for (int i = 0; i < Parser.errors.length; i++)
                {
                    Parser.errors[i] = s.readInt();
                }

                // Closing here also closes the underlying resource stream. An exception thrown
                // earlier skips this line and goes straight to the catch.
                s.close();
            }
            catch (Exception e)
            {
                // Any failure is turned into this one unchecked exception and the original
                // exception is not attached: a missing resource, a truncated file (EOFException
                // from a read), a negative length (NegativeArraySizeException) or an I/O error.
                throw
                    new RuntimeException("The file \"parser.dat\" is either missing or corrupted.");
            }
        }
    }

    /**
     * Finds the state to enter after reducing to the nonterminal whose goto index is given. It
     * binary-searches rows 1 onward of gotoTable[index] for the state now on top of the stack and
     * falls back to row 0's target. With rows {-, 9}, {3, 12}, {7, 15}: state 7 gives middle 1 (7
     * > 3, low = 2), then middle 2 matches, returning 15. State 5 gives middle 1 (low = 2), then
     * middle 2 (5 < 7, high = 1), the loop ends and 9 is returned.
     */
    private int goTo(@SuppressWarnings("hiding") int index)
    {
        // The reduceN call has already popped the right-hand side, so this is the state that was
        // exposed beneath it, which is what the goto lookup needs.
        int state = state();
        int low = 1;
        int high = Parser.gotoTable[index].length - 1;
        int value = Parser.gotoTable[index][0][1];

        while (low <= high)
        {
            int middle = (low + high) / 2;

            if (state < Parser.gotoTable[index][middle][0])
            {
                high = middle - 1;
            }
            else if (state > Parser.gotoTable[index][middle][0])
            {
                low = middle + 1;
            }
            else
            {
                value = Parser.gotoTable[index][middle][1];
                break;
            }
        }

        return value;
    }

    /**
     * Stores a node with its state as the new stack top. When go is true, filter() runs first and
     * may replace this.node, and the possibly replaced node is what gets stored.
     */
    private void push(int state, Node node, boolean go)
        throws ParserException,
            LexerException,
            IOException
    {
        this.node = node;

        if (go)
        {
            filter();
        }

        // The cursor is at the end of the list, so no stale entry is available. add() inserts
        // before the cursor, so the new State becomes the top and the cursor stays after it.
        if (!this.stack.hasNext())
        {
            this.stack.add(new State(state, this.node));
            return;
        }

        // A stale entry left by earlier pops sits just after the cursor. next() steps over it,
        // making it the top, and its fields are overwritten, so the list never shrinks during a
        // parse.
        State s = (State) this.stack.next();
        s.state = state;
        s.node = this.node;
    }

    /**
     * Reads the top entry's state without changing the stack. previous() steps back onto the top
     * entry and next() restores the cursor. This needs at least one live entry, which the initial
     * push in parse() provides.
     */
    private int state()
    {
        State s = (State) this.stack.previous();
        this.stack.next();
        return s.state;
    }

    /**
     * Returns the top entry's node and lowers the stack by one by moving the cursor back. The
     * State stays in the list to be reused by a later push().
     */
    private Node pop()
    {
        return (Node) ((State) this.stack.previous()).node;
    }

    /**
     * The index is reset to -1 before the visit, so a token type that the converter does not set
     * an index for comes back as -1 and is treated by parse() as ignored.
     */
    private int index(Switchable token)
    {
        this.converter.index = -1;
        token.apply(this.converter);
        return this.converter.index;
    }

    /**
     * Loops until ACCEPT or ERROR. Each pass skips ignored tokens, looks up the action for the
     * current state and the lookahead's index, and then shifts, reduces or finishes. A reduce does
     * not consume input, so several reduces can happen on the same lookahead before the next
     * shift.
     */
    public Start parse()
        throws ParserException,
            LexerException,
            IOException
    {
        // Seeds the stack with state 0 and no node. go is false, so filter() is not called for
        // this entry.
        push(0, null, false);

        // Built lazily, only when at least one ignored token comes before the next significant
        // token, so tokens with nothing before them get no entry in ignoredTokens.
        List ign = null;
        while (true)
        {
            // Consumes every token the tables do not index, such as tokens that carry no syntax,
            // and keeps them in order until a token with a real index is at the front.
            while (index(this.lexer.peek()) == -1)
            {
                if (ign == null)
                {
                    ign = new TypedLinkedList(NodeCast.instance);
                }

                ign.add(this.lexer.next());
            }

            if (ign != null)
            {
                // The batch is attached to the significant token that follows it. ign is then
                // cleared so that the next batch starts a new list instead of adding to this one.
                this.ignoredTokens.setIn(this.lexer.peek(), ign);
                ign = null;
            }

            // Captured before the action is chosen, so that if the action is ERROR the message
            // points at this lookahead and not at a token consumed earlier.
            this.last_pos = this.lexer.peek().getPos();
            this.last_line = this.lexer.peek().getLine();
            this.last_token = this.lexer.peek();

            int index = index(this.lexer.peek());
            // Row 0 holds the state's default action. It is used when the binary search below
            // finds no row for this token index, and it may itself be a reduce or an error.
            this.action[0] = Parser.actionTable[state()][0][1];
            this.action[1] = Parser.actionTable[state()][0][2];

            // Binary search over rows 1 onward, which must be sorted by token index. With token
            // index 4 and rows {-,...}, {2,...}, {4,...}, {9,...}: low = 1 and high = 3 give
            // middle 2, whose index 4 matches, so that row's kind and argument replace the
            // default.
            int low = 1;
            int high = Parser.actionTable[state()].length - 1;

            while (low <= high)
            {
                int middle = (low + high) / 2;

                if (index < Parser.actionTable[state()][middle][0])
                {
                    high = middle - 1;
                }
                else if (index > Parser.actionTable[state()][middle][0])
                {
                    low = middle + 1;
                }
                else
                {
                    this.action[0] = Parser.actionTable[state()][middle][1];
                    this.action[1] = Parser.actionTable[state()][middle][2];
                    break;
                }
            }

            // Exactly one branch runs per pass. SHIFT and REDUCE return to the top of the loop,
            // while ACCEPT returns the tree and ERROR throws.
            switch (this.action[0])
            {
            case SHIFT:
                // Consumes the lookahead and pushes it with the target state. go is true, so
                // filter() sees every shifted token.
                push(this.action[1], this.lexer.next(), true);
                this.last_shift = this.action[1];
                break;
            case REDUCE:
                // Each case calls the reduceN for that production, then pushes the result at
                // goTo(n), where n is the goto index of the production's nonterminal. The reduce
                // runs before goTo is evaluated as the push argument, so goTo sees the state left
                // after the pops.
                switch (this.action[1])
                {
                // Production 0 is the program with no declarations; production 1 is the program
                // with a declaration list. Both go to goto index 0.
                case 0: /* reduce AProgram */
                    {
                        Node n = reduce0();
                        push(goTo(0), n, true);
                    }
                    break;
                case 1: /* reduce AProgram */
                    {
                        Node n = reduce1();
                        push(goTo(0), n, true);
                    }
                    break;
                case 2: /* reduce X1PDecls */
                    {
                        Node n = reduce2();
                        // The list-building nonterminals (X1.../X2...) use goto indexes 66 to 74
                        // and push with go false, so filter() never receives these intermediate
                        // list nodes, only the nodes that enclose them.
                        push(goTo(66), n, false);
                    }
                    break;
                case 3: /* reduce X2PDecls */
                    {
                        Node n = reduce3();
                        push(goTo(66), n, false);
                    }
                    break;
                case 4: /* reduce ASetDecls */
                    {
                        Node n = reduce4();
                        push(goTo(1), n, true);
                    }
                    break;
                case 5: /* reduce AObjectDecls */
                    {
                        Node n = reduce5();
                        push(goTo(1), n, true);
                    }
                    break;
                case 6: /* reduce AActionsDecls */
                    {
                        Node n = reduce6();
                        push(goTo(1), n, true);
                    }
                    break;
                case 7: /* reduce AStartDecls */
                    {
                        Node n = reduce7();
                        push(goTo(1), n, true);
                    }
                    break;
                case 8: /* reduce ATimerDecls */
                    {
                        Node n = reduce8();
                        push(goTo(1), n, true);
                    }
                    break;
                case 9: /* reduce AThreadDecls */
                    {
                        Node n = reduce9();
                        push(goTo(1), n, true);
                    }
                    break;
                case 10: /* reduce AFunctionDecls */
                    {
                        Node n = reduce10();
                        push(goTo(1), n, true);
                    }
                    break;
                case 11: /* reduce ASetsimpleSet */
                    {
                        Node n = reduce11();
                        push(goTo(2), n, true);
                    }
                    break;
                case 12: /* reduce ASetsubtractSet */
                    {
                        Node n = reduce12();
                        push(goTo(2), n, true);
                    }
                    break;
                case 13: /* reduce ASetaddSet */
                    {
                        Node n = reduce13();
                        push(goTo(2), n, true);
                    }
                    break;
                case 14: /* reduce ASetname */
                    {
                        Node n = reduce14();
                        push(goTo(3), n, true);
                    }
                    break;
                case 15: /* reduce AElementlist */
                    {
                        Node n = reduce15();
                        push(goTo(4), n, true);
                    }
                    break;
                case 16: /* reduce AElementlist */
                    {
                        Node n = reduce16();
                        push(goTo(4), n, true);
                    }
                    break;
                case 17: /* reduce X1PElementlisttail */
                    {
                        Node n = reduce17();
                        push(goTo(67), n, false);
                    }
                    break;
                case 18: /* reduce X2PElementlisttail */
                    {
                        Node n = reduce18();
                        push(goTo(67), n, false);
                    }
                    break;
                case 19: /* reduce AElementlisttail */
                    {
                        Node n = reduce19();
                        push(goTo(5), n, true);
                    }
                    break;
                case 20: /* reduce AIncludeElement */
                    {
                        Node n = reduce20();
                        push(goTo(6), n, true);
                    }
                    break;
                case 21: /* reduce ASubtractElement */
                    {
                        Node n = reduce21();
                        push(goTo(6), n, true);
                    }
                    break;
                case 22: /* reduce ADontincludeElement */
                    {
                        Node n = reduce22();
                        push(goTo(6), n, true);
                    }
                    break;
                case 23: /* reduce AObject */
                    {
                        Node n = reduce23();
                        push(goTo(7), n, true);
                    }
                    break;
                case 24: /* reduce AObject */
                    {
                        Node n = reduce24();
                        push(goTo(7), n, true);
                    }
                    break;
                case 25: /* reduce X1PObjectdecl */
                    {
                        Node n = reduce25();
                        push(goTo(68), n, false);
                    }
                    break;
                case 26: /* reduce X2PObjectdecl */
                    {
                        Node n = reduce26();
                        push(goTo(68), n, false);
                    }
                    break;
                case 27: /* reduce AObjectObjecthead */
                    {
                        Node n = reduce27();
                        push(goTo(8), n, true);
                    }
                    break;
                case 28: /* reduce ARoomObjecthead */
                    {
                        Node n = reduce28();
                        push(goTo(8), n, true);
                    }
                    break;
                case 29: /* reduce AStateObjectdecl */
                    {
                        Node n = reduce29();
                        push(goTo(9), n, true);
                    }
                    break;
                case 30: /* reduce AActionObjectdecl */
                    {
                        Node n = reduce30();
                        push(goTo(9), n, true);
                    }
                    break;
                case 31: /* reduce ACounterObjectdecl */
                    {
                        Node n = reduce31();
                        push(goTo(9), n, true);
                    }
                    break;
                case 32: /* reduce AMoveblockObjectdecl */
                    {
                        Node n = reduce32();
                        push(goTo(9), n, true);
                    }
                    break;
                case 33: /* reduce AObjectdecl */
                    {
                        Node n = reduce33();
                        push(goTo(9), n, true);
                    }
                    break;
                case 34: /* reduce AMoveblock */
                    {
                        Node n = reduce34();
                        push(goTo(10), n, true);
                    }
                    break;
                case 35: /* reduce AMoveblock */
                    {
                        Node n = reduce35();
                        push(goTo(10), n, true);
                    }
                    break;
                case 36: /* reduce X1PCmd */
                    {
                        Node n = reduce36();
                        push(goTo(69), n, false);
                    }
                    break;
                case 37: /* reduce X2PCmd */
                    {
                        Node n = reduce37();
                        push(goTo(69), n, false);
                    }
                    break;
                case 38: /* reduce AEnterMoveblockhead */
                    {
                        Node n = reduce38();
                        push(goTo(11), n, true);
                    }
                    break;
                case 39: /* reduce AExitMoveblockhead */
                    {
                        Node n = reduce39();
                        push(goTo(11), n, true);
                    }
                    break;
                case 40: /* reduce ALabeldecl */
                    {
                        Node n = reduce40();
                        push(goTo(12), n, true);
                    }
                    break;
                case 41: /* reduce AStatedecl */
                    {
                        Node n = reduce41();
                        push(goTo(13), n, true);
                    }
                    break;
                case 42: /* reduce AStatelist */
                    {
                        Node n = reduce42();
                        push(goTo(14), n, true);
                    }
                    break;
                case 43: /* reduce AStatelist */
                    {
                        Node n = reduce43();
                        push(goTo(14), n, true);
                    }
                    break;
                case 44: /* reduce X1PStatelisttail */
                    {
                        Node n = reduce44();
                        push(goTo(70), n, false);
                    }
                    break;
                case 45: /* reduce X2PStatelisttail */
                    {
                        Node n = reduce45();
                        push(goTo(70), n, false);
                    }
                    break;
                case 46: /* reduce AStatelisttail */
                    {
                        Node n = reduce46();
                        push(goTo(15), n, true);
                    }
                    break;
                case 47: /* reduce AThreadsimpleThreaddecl */
                    {
                        Node n = reduce47();
                        push(goTo(16), n, true);
                    }
                    break;
                case 48: /* reduce AThreadcondThreaddecl */
                    {
                        Node n = reduce48();
                        push(goTo(16), n, true);
                    }
                    break;
                case 49: /* reduce AThreadsimpledecl */
                    {
                        Node n = reduce49();
                        push(goTo(17), n, true);
                    }
                    break;
                case 50: /* reduce AThreadsimpledecl */
                    {
                        Node n = reduce50();
                        push(goTo(17), n, true);
                    }
                    break;
                case 51: /* reduce AThreadconddecl */
                    {
                        Node n = reduce51();
                        push(goTo(18), n, true);
                    }
                    break;
                case 52: /* reduce AThreadconddecl */
                    {
                        Node n = reduce52();
                        push(goTo(18), n, true);
                    }
                    break;
                case 53: /* reduce AFunctiondecl */
                    {
                        Node n = reduce53();
                        push(goTo(19), n, true);
                    }
                    break;
                case 54: /* reduce AFunctiondecl */
                    {
                        Node n = reduce54();
                        push(goTo(19), n, true);
                    }
                    break;
                case 55: /* reduce AFunctiondecl */
                    {
                        Node n = reduce55();
                        push(goTo(19), n, true);
                    }
                    break;
                case 56: /* reduce AFunctiondecl */
                    {
                        Node n = reduce56();
                        push(goTo(19), n, true);
                    }
                    break;
                case 57: /* reduce AParams */
                    {
                        Node n = reduce57();
                        push(goTo(20), n, true);
                    }
                    break;
                case 58: /* reduce AParams */
                    {
                        Node n = reduce58();
                        push(goTo(20), n, true);
                    }
                    break;
                case 59: /* reduce X1PParamstail */
                    {
                        Node n = reduce59();
                        push(goTo(71), n, false);
                    }
                    break;
                case 60: /* reduce X2PParamstail */
                    {
                        Node n = reduce60();
                        push(goTo(71), n, false);
                    }
                    break;
                case 61: /* reduce AParamstail */
                    {
                        Node n = reduce61();
                        push(goTo(21), n, true);
                    }
                    break;
                case 62: /* reduce ATimerdecl */
                    {
                        Node n = reduce62();
                        push(goTo(22), n, true);
                    }
                    break;
                case 63: /* reduce ACounterdecl */
                    {
                        Node n = reduce63();
                        push(goTo(23), n, true);
                    }
                    break;
                case 64: /* reduce ACounterlist */
                    {
                        Node n = reduce64();
                        push(goTo(24), n, true);
                    }
                    break;
                case 65: /* reduce ACounterlist */
                    {
                        Node n = reduce65();
                        push(goTo(24), n, true);
                    }
                    break;
                case 66: /* reduce X1PCounterlisttail */
                    {
                        Node n = reduce66();
                        push(goTo(72), n, false);
                    }
                    break;
                case 67: /* reduce X2PCounterlisttail */
                    {
                        Node n = reduce67();
                        push(goTo(72), n, false);
                    }
                    break;
                case 68: /* reduce ACounterlisttail */
                    {
                        Node n = reduce68();
                        push(goTo(25), n, true);
                    }
                    break;
                case 69: /* reduce ACounterend */
                    {
                        Node n = reduce69();
                        push(goTo(26), n, true);
                    }
                    break;
                case 70: /* reduce AActiondecl */
                    {
                        Node n = reduce70();
                        push(goTo(27), n, true);
                    }
                    break;
                case 71: /* reduce AActiondecl */
                    {
                        Node n = reduce71();
                        push(goTo(27), n, true);
                    }
                    break;
                case 72: /* reduce AStartdecl */
                    {
                        Node n = reduce72();
                        push(goTo(28), n, true);
                    }
                    break;
                case 73: /* reduce AStartdecl */
                    {
                        Node n = reduce73();
                        push(goTo(28), n, true);
                    }
                    break;
                case 74: /* reduce ACommandspec */
                    {
                        Node n = reduce74();
                        push(goTo(29), n, true);
                    }
                    break;
                case 75: /* reduce ACommandspec */
                    {
                        Node n = reduce75();
                        push(goTo(29), n, true);
                    }
                    break;
                case 76: /* reduce ACommandspechead */
                    {
                        Node n = reduce76();
                        push(goTo(30), n, true);
                    }
                    break;
                case 77: /* reduce ACommandspectail */
                    {
                        Node n = reduce77();
                        push(goTo(31), n, true);
                    }
                    break;
                case 78: /* reduce AOutputCmd */
                    {
                        Node n = reduce78();
                        push(goTo(32), n, true);
                    }
                    break;
                case 79: /* reduce AMoveCmd */
                    {
                        Node n = reduce79();
                        push(goTo(32), n, true);
                    }
                    break;
                case 80: /* reduce ASetCmd */
                    {
                        Node n = reduce80();
                        push(goTo(32), n, true);
                    }
                    break;
                case 81: /* reduce AIfCmd */
                    {
                        Node n = reduce81();
                        push(goTo(32), n, true);
                    }
                    break;
                case 82: /* reduce ADeclCmd */
                    {
                        Node n = reduce82();
                        push(goTo(32), n, true);
                    }
                    break;
                case 83: /* reduce AForCmd */
                    {
                        Node n = reduce83();
                        push(goTo(32), n, true);
                    }
                    break;
                case 84: /* reduce ASetcounterCmd */
                    {
                        Node n = reduce84();
                        push(goTo(32), n, true);
                    }
                    break;
                case 85: /* reduce ASettimerCmd */
                    {
                        Node n = reduce85();
                        push(goTo(32), n, true);
                    }
                    break;
                case 86: /* reduce ALocalCmd */
                    {
                        Node n = reduce86();
                        push(goTo(32), n, true);
                    }
                    break;
                case 87: /* reduce AFcallCmd */
                    {
                        Node n = reduce87();
                        push(goTo(32), n, true);
                    }
                    break;
                case 88: /* reduce AFunctioncall */
                    {
                        Node n = reduce88();
                        push(goTo(33), n, true);
                    }
                    break;
                case 89: /* reduce AFunctioncall */
                    {
                        Node n = reduce89();
                        push(goTo(33), n, true);
                    }
                    break;
                case 90: /* reduce AIfstmt */
                    {
                        Node n = reduce90();
                        push(goTo(34), n, true);
                    }
                    break;
                case 91: /* reduce AIfstmt */
                    {
                        Node n = reduce91();
                        push(goTo(34), n, true);
                    }
                    break;
                case 92: /* reduce AIfstmthead */
                    {
                        Node n = reduce92();
                        push(goTo(35), n, true);
                    }
                    break;
                case 93: /* reduce AIfstmthead */
                    {
                        Node n = reduce93();
                        push(goTo(35), n, true);
                    }
                    break;
                case 94: /* reduce ACondIfstmtheadhead */
                    {
                        Node n = reduce94();
                        push(goTo(36), n, true);
                    }
                    break;
                case 95: /* reduce ACountercondIfstmtheadhead */
                    {
                        Node n = reduce95();
                        push(goTo(36), n, true);
                    }
                    break;
                case 96: /* reduce AJustelse */
                    {
                        Node n = reduce96();
                        push(goTo(37), n, true);
                    }
                    break;
                case 97: /* reduce AJustelse */
                    {
                        Node n = reduce97();
                        push(goTo(37), n, true);
                    }
                    break;
                case 98: /* reduce AForstmt */
                    {
                        Node n = reduce98();
                        push(goTo(38), n, true);
                    }
                    break;
                case 99: /* reduce AForstmt */
                    {
                        Node n = reduce99();
                        push(goTo(38), n, true);
                    }
                    break;
                case 100: /* reduce ASeqForstmthead */
                    {
                        Node n = reduce100();
                        push(goTo(39), n, true);
                    }
                    break;
                case 101: /* reduce AParForstmthead */
                    {
                        Node n = reduce101();
                        push(goTo(39), n, true);
                    }
                    break;
                case 102: /* reduce AAndComparisons */
                    {
                        Node n = reduce102();
                        push(goTo(40), n, true);
                    }
                    break;
                case 103: /* reduce AOrComparisons */
                    {
                        Node n = reduce103();
                        push(goTo(40), n, true);
                    }
                    break;
                case 104: /* reduce AInfixConditional */
                    {
                        Node n = reduce104();
                        push(goTo(41), n, true);
                    }
                    break;
                case 105: /* reduce ATestConditional */
                    {
                        Node n = reduce105();
                        push(goTo(41), n, true);
                    }
                    break;
                case 106: /* reduce ACondlhs */
                    {
                        Node n = reduce106();
                        push(goTo(42), n, true);
                    }
                    break;
                case 107: /* reduce ACondbiggerConditionalcomparisons */
                    {
                        Node n = reduce107();
                        push(goTo(43), n, true);
                    }
                    break;
                case 108: /* reduce ACondsmallerConditionalcomparisons */
                    {
                        Node n = reduce108();
                        push(goTo(43), n, true);
                    }
                    break;
                case 109: /* reduce ACondbiggerEqConditionalcomparisons */
                    {
                        Node n = reduce109();
                        push(goTo(43), n, true);
                    }
                    break;
                case 110: /* reduce ACondequalsConditionalcomparisons */
                    {
                        Node n = reduce110();
                        push(goTo(43), n, true);
                    }
                    break;
                case 111: /* reduce ACondsmallerEqConditionalcomparisons */
                    {
                        Node n = reduce111();
                        push(goTo(43), n, true);
                    }
                    break;
                case 112: /* reduce ACondnotEqConditionalcomparisons */
                    {
                        Node n = reduce112();
                        push(goTo(43), n, true);
                    }
                    break;
                case 113: /* reduce AComparisonCounterconditional */
                    {
                        Node n = reduce113();
                        push(goTo(44), n, true);
                    }
                    break;
                case 114: /* reduce ACountercondlhs */
                    {
                        Node n = reduce114();
                        push(goTo(45), n, true);
                    }
                    break;
                case 115: /* reduce AIntvalue */
                    {
                        Node n = reduce115();
                        push(goTo(46), n, true);
                    }
                    break;
                case 116: /* reduce AStateValue */
                    {
                        Node n = reduce116();
                        push(goTo(47), n, true);
                    }
                    break;
                case 117: /* reduce AVarValue */
                    {
                        Node n = reduce117();
                        push(goTo(47), n, true);
                    }
                    break;
                case 118: /* reduce AVarObjectstate */
                    {
                        Node n = reduce118();
                        push(goTo(48), n, true);
                    }
                    break;
                case 119: /* reduce AContainsObjectstate */
                    {
                        Node n = reduce119();
                        push(goTo(48), n, true);
                    }
                    break;
                case 120: /* reduce ANotvarObjectstate */
                    {
                        Node n = reduce120();
                        push(goTo(48), n, true);
                    }
                    break;
                case 121: /* reduce ANotcontainsObjectstate */
                    {
                        Node n = reduce121();
                        push(goTo(48), n, true);
                    }
                    break;
                case 122: /* reduce AObjectstatetail */
                    {
                        Node n = reduce122();
                        push(goTo(49), n, true);
                    }
                    break;
                case 123: /* reduce AOutputstmt */
                    {
                        Node n = reduce123();
                        push(goTo(50), n, true);
                    }
                    break;
                case 124: /* reduce AMovestmt */
                    {
                        Node n = reduce124();
                        push(goTo(51), n, true);
                    }
                    break;
                case 125: /* reduce AMovestmthead */
                    {
                        Node n = reduce125();
                        push(goTo(52), n, true);
                    }
                    break;
                case 126: /* reduce AMovestmtheadhead */
                    {
                        Node n = reduce126();
                        push(goTo(53), n, true);
                    }
                    break;
                case 127: /* reduce ASetSetstmt */
                    {
                        Node n = reduce127();
                        push(goTo(54), n, true);
                    }
                    break;
                case 128: /* reduce ASetSetstmt */
                    {
                        Node n = reduce128();
                        push(goTo(54), n, true);
                    }
                    break;
                case 129: /* reduce AUnsetSetstmt */
                    {
                        Node n = reduce129();
                        push(goTo(54), n, true);
                    }
                    break;
                case 130: /* reduce AUnsetSetstmt */
                    {
                        Node n = reduce130();
                        push(goTo(54), n, true);
                    }
                    break;
                case 131: /* reduce AMaybesetSetstmt */
                    {
                        Node n = reduce131();
                        push(goTo(54), n, true);
                    }
                    break;
                case 132: /* reduce AMaybesetSetstmt */
                    {
                        Node n = reduce132();
                        push(goTo(54), n, true);
                    }
                    break;
                case 133: /* reduce AMaybeunsetSetstmt */
                    {
                        Node n = reduce133();
                        push(goTo(54), n, true);
                    }
                    break;
                case 134: /* reduce AMaybeunsetSetstmt */
                    {
                        Node n = reduce134();
                        push(goTo(54), n, true);
                    }
                    break;
                case 135: /* reduce ANotSetstmt */
                    {
                        Node n = reduce135();
                        push(goTo(54), n, true);
                    }
                    break;
                case 136: /* reduce ANotSetstmt */
                    {
                        Node n = reduce136();
                        push(goTo(54), n, true);
                    }
                    break;
                case 137: /* reduce ASetsuffix */
                    {
                        Node n = reduce137();
                        push(goTo(55), n, true);
                    }
                    break;
                case 138: /* reduce ASetCounterstmt */
                    {
                        Node n = reduce138();
                        push(goTo(56), n, true);
                    }
                    break;
                case 139: /* reduce APlusplusCounterstmt */
                    {
                        Node n = reduce139();
                        push(goTo(56), n, true);
                    }
                    break;
                case 140: /* reduce AMinusminusCounterstmt */
                    {
                        Node n = reduce140();
                        push(goTo(56), n, true);
                    }
                    break;
                case 141: /* reduce APlusequalsCounterstmt */
                    {
                        Node n = reduce141();
                        push(goTo(56), n, true);
                    }
                    break;
                case 142: /* reduce AMinusequalsCounterstmt */
                    {
                        Node n = reduce142();
                        push(goTo(56), n, true);
                    }
                    break;
                case 143: /* reduce ASetTimerstmt */
                    {
                        Node n = reduce143();
                        push(goTo(57), n, true);
                    }
                    break;
                case 144: /* reduce APlusplusTimerstmt */
                    {
                        Node n = reduce144();
                        push(goTo(57), n, true);
                    }
                    break;
                case 145: /* reduce AMinusminusTimerstmt */
                    {
                        Node n = reduce145();
                        push(goTo(57), n, true);
                    }
                    break;
                case 146: /* reduce APlusequalsTimerstmt */
                    {
                        Node n = reduce146();
                        push(goTo(57), n, true);
                    }
                    break;
                case 147: /* reduce AMinusequalsTimerstmt */
                    {
                        Node n = reduce147();
                        push(goTo(57), n, true);
                    }
                    break;
                case 148: /* reduce AIdVariable */
                    {
                        Node n = reduce148();
                        push(goTo(58), n, true);
                    }
                    break;
                case 149: /* reduce AVarVariable */
                    {
                        Node n = reduce149();
                        push(goTo(58), n, true);
                    }
                    break;
                case 150: /* reduce AVarVarordecl */
                    {
                        Node n = reduce150();
                        push(goTo(59), n, true);
                    }
                    break;
                case 151: /* reduce ADeclVarordecl */
                    {
                        Node n = reduce151();
                        push(goTo(59), n, true);
                    }
                    break;
                case 152: /* reduce AVardeclstmt */
                    {
                        Node n = reduce152();
                        push(goTo(60), n, true);
                    }
                    break;
                case 153: /* reduce AVardeclstmt */
                    {
                        Node n = reduce153();
                        push(goTo(60), n, true);
                    }
                    break;
                case 154: /* reduce X1PVardeclstmttail */
                    {
                        Node n = reduce154();
                        push(goTo(73), n, false);
                    }
                    break;
                case 155: /* reduce X2PVardeclstmttail */
                    {
                        Node n = reduce155();
                        push(goTo(73), n, false);
                    }
                    break;
                case 156: /* reduce AVardecl */
                    {
                        Node n = reduce156();
                        push(goTo(61), n, true);
                    }
                    break;
                case 157: /* reduce AVardeclstmttype */
                    {
                        Node n = reduce157();
                        push(goTo(62), n, true);
                    }
                    break;
                case 158: /* reduce AVardeclstmttail */
                    {
                        Node n = reduce158();
                        push(goTo(63), n, true);
                    }
                    break;
                case 159: /* reduce ALocaldeclstmt */
                    {
                        Node n = reduce159();
                        push(goTo(64), n, true);
                    }
                    break;
                case 160: /* reduce ALocaldeclstmt */
                    {
                        Node n = reduce160();
                        push(goTo(64), n, true);
                    }
                    break;
                case 161: /* reduce X1PLocallist */
                    {
                        Node n = reduce161();
                        push(goTo(74), n, false);
                    }
                    break;
                case 162: /* reduce X2PLocallist */
                    {
                        Node n = reduce162();
                        push(goTo(74), n, false);
                    }
                    break;
                case 163: /* reduce ALocallist */
                    {
                        Node n = reduce163();
                        push(goTo(65), n, true);
                    }
                    break;
                }
                break;
            case ACCEPT:
                {
                    // The lookahead at this point is the end-of-file token, and the top of the
                    // stack holds the reduced program node; both become the children of the
                    // returned Start. The stack entries are left in the list.
                    EOF node2 = (EOF) this.lexer.next();
                    PProgram node1 = (PProgram) pop();
                    return new Start(node1, node2);
                }
            case ERROR:
                throw new ParserException(this.last_token,
                        "[" + this.last_line + "," + this.last_pos +
                        "] " + Parser.errorMessages[Parser.errors[this.action[1]]]);
            }
        }
    }

    /**
     * Builds a program with no declarations. The optional declaration list is absent, so nothing
     * is popped and the child is null.
     */
    Node reduce0()
    {
        XPDecls node1 = null;

        {
            return new AProgram(node1);
        }
    }

    /**
     * Builds a program from the declaration list on top of the stack.
     */
    Node reduce1()
    {
        XPDecls node1 = (XPDecls) pop();

        {
            return new AProgram(node1);
        }
    }

    /**
     * Pops in reverse source order: the newest declaration is on top and the list built so far
     * lies beneath it. For three declarations d1, d2, d3, the list nodes grow as X2(d1), then
     * X1(X2(d1), d2), then X1(X1(X2(d1), d2), d3).
     */
    Node reduce2()
    {
        PDecls node2 = (PDecls) pop();
        XPDecls node1 = (XPDecls) pop();

        {
            return new X1PDecls(node1, node2);
        }
    }

    /**
     * Starts a declaration list from its first declaration; reduce2 extends it.
     */
    Node reduce3()
    {
        PDecls node1 = (PDecls) pop();

        {
            return new X2PDecls(node1);
        }
    }

    /**
     * This and the next six methods each wrap one top-level item — a set, an object, an action, a
     * start block, a timer, a thread or a function — in the matching Decls node.
     */
    Node reduce4()
    {
        PSet node1 = (PSet) pop();

        {
            return new ASetDecls(node1);
        }
    }

    Node reduce5()
    {
        PObject node1 = (PObject) pop();

        {
            return new AObjectDecls(node1);
        }
    }

    Node reduce6()
    {
        PActiondecl node1 = (PActiondecl) pop();

        {
            return new AActionsDecls(node1);
        }
    }

    Node reduce7()
    {
        PStartdecl node1 = (PStartdecl) pop();

        {
            return new AStartDecls(node1);
        }
    }

    Node reduce8()
    {
        PTimerdecl node1 = (PTimerdecl) pop();

        {
            return new ATimerDecls(node1);
        }
    }

    Node reduce9()
    {
        PThreaddecl node1 = (PThreaddecl) pop();

        {
            return new AThreadDecls(node1);
        }
    }

    Node reduce10()
    {
        PFunctiondecl node1 = (PFunctiondecl) pop();

        {
            return new AFunctionDecls(node1);
        }
    }

    /**
     * Builds the simple set form "id = { elements }". It pops five symbols from the closing brace
     * back to the id. The locals are numbered from 2, but they are passed to the constructor in
     * source order.
     */
    Node reduce11()
    {
        TRbrace node6 = (TRbrace) pop();
        PElementlist node5 = (PElementlist) pop();
        TLbrace node4 = (TLbrace) pop();
        TEq node3 = (TEq) pop();
        TId node2 = (TId) pop();

        {
            return new ASetsimpleSet(node2, node3, node4, node5, node6);
        }
    }

    /**
     * Builds the form "id = { setname - elements }", the subtracting variant. Seven symbols are
     * popped, closing brace first and id last, then passed in source order.
     */
    Node reduce12()
    {
        TRbrace node7 = (TRbrace) pop();
        PElementlist node6 = (PElementlist) pop();
        TMinus node5 = (TMinus) pop();
        PSetname node4 = (PSetname) pop();
        TLbrace node3 = (TLbrace) pop();
        TEq node2 = (TEq) pop();
        TId node1 = (TId) pop();

        {
            return new ASetsubtractSet(node1, node2, node3, node4, node5,
                                       node6, node7);
        }
    }

    /**
     * Builds the form "id = { setname + elements }", the adding variant, with the same
     * seven-symbol layout as reduce12 but with a plus token in the fifth position.
     */
    Node reduce13()
    {
        TRbrace node7 = (TRbrace) pop();
        PElementlist node6 = (PElementlist) pop();
        TPlus node5 = (TPlus) pop();
        PSetname node4 = (PSetname) pop();
        TLbrace node3 = (TLbrace) pop();
        TEq node2 = (TEq) pop();
        TId node1 = (TId) pop();

        {
            return new ASetaddSet(node1, node2, node3, node4, node5,
                                  node6, node7);
        }
    }

    /**
     * Wraps the id that names the base set in the add and subtract forms.
     */
    Node reduce14()
    {
        TId node1 = (TId) pop();

        {
            return new ASetname(node1);
        }
    }

    /**
     * Builds an element list of a single element. The optional tail is absent, so only the element
     * is popped.
     */
    Node reduce15()
    {
        XPElementlisttail node2 = null;
        PElement node1 = (PElement) pop();

        {
            return new AElementlist(node1, node2);
        }
    }

    /**
     * Builds an element list from the first element, which lies beneath, and the list of
     * comma-prefixed tails on top.
     */
    Node reduce16()
    {
        XPElementlisttail node2 = (XPElementlisttail) pop();
        PElement node1 = (PElement) pop();

        {
            return new AElementlist(node1, node2);
        }
    }

    /**
     * Extends the tail list: the newest ", element" pair is on top and the list so far is below
     * it.
     */
    Node reduce17()
    {
        PElementlisttail node2 = (PElementlisttail) pop();
        XPElementlisttail node1 = (XPElementlisttail) pop();

        {
            return new X1PElementlisttail(node1, node2);
        }
    }

    /**
     * Starts the tail list with its first ", element" pair.
     */
    Node reduce18()
    {
        PElementlisttail node1 = (PElementlisttail) pop();

        {
            return new X2PElementlisttail(node1);
        }
    }

    /**
     * Pairs a comma with the element after it; the element is on top, so it is popped first.
     */
    Node reduce19()
    {
        PElement node2 = (PElement) pop();
        TComma node1 = (TComma) pop();

        {
            return new AElementlisttail(node1, node2);
        }
    }

    /**
     * The three element forms are a bare id, a minus sign followed by an id, and a not token
     * followed by an id. Each is built from the tokens on top of the stack.
     */
    Node reduce20()
    {
        TId node1 = (TId) pop();

        {
            return new AIncludeElement(node1);
        }
    }

    Node reduce21()
    {
        TId node2 = (TId) pop();
        TMinus node1 = (TMinus) pop();

        {
            return new ASubtractElement(node1, node2);
        }
    }

    Node reduce22()
    {
        TId node2 = (TId) pop();
        TNot node1 = (TNot) pop();

        {
            return new ADontincludeElement(node1, node2);
        }
    }

    /**
     * Builds "head id { }" with an empty body. The optional declaration list between the braces is
     * absent, so its slot is null and the pops go straight from the closing brace to the opening
     * brace.
     */
    Node reduce23()
    {
        TRbrace node5 = (TRbrace) pop();
        XPObjectdecl node4 = null;
        TLbrace node3 = (TLbrace) pop();
        TId node2 = (TId) pop();
        PObjecthead node1 = (PObjecthead) pop();

        {
            return new AObject(node1, node2, node3, node4, node5);
        }
    }

    /**
     * Builds "head id { declarations }", popping the declaration list between the two braces.
     */
    Node reduce24()
    {
        TRbrace node5 = (TRbrace) pop();
        XPObjectdecl node4 = (XPObjectdecl) pop();
        TLbrace node3 = (TLbrace) pop();
        TId node2 = (TId) pop();
        PObjecthead node1 = (PObjecthead) pop();

        {
            return new AObject(node1, node2, node3, node4, node5);
        }
    }

    /**
     * Extends the list of object body declarations, with the newest declaration on top and the
     * list so far below it.
     */
    Node reduce25()
    {
        PObjectdecl node2 = (PObjectdecl) pop();
        XPObjectdecl node1 = (XPObjectdecl) pop();

        {
            return new X1PObjectdecl(node1, node2);
        }
    }

    /**
     * Starts the object body list with its first declaration.
     */
    Node reduce26()
    {
        PObjectdecl node1 = (PObjectdecl) pop();

        {
            return new X2PObjectdecl(node1);
        }
    }

    /**
     * The object head is either the object keyword or the room keyword; each is wrapped in its own
     * head node.
     */
    Node reduce27()
    {
        TObject node1 = (TObject) pop();

        {
            return new AObjectObjecthead(node1);
        }
    }

    Node reduce28()
    {
        TRoom node1 = (TRoom) pop();

        {
            return new ARoomObjecthead(node1);
        }
    }

    /**
     * This and the next four methods wrap one object body item: a state declaration, an action, a
     * counter, a move block or a label. The label alternative produces the plain AObjectdecl node.
     */
    Node reduce29()
    {
        PStatedecl node1 = (PStatedecl) pop();

        {
            return new AStateObjectdecl(node1);
        }
    }

    Node reduce30()
    {
        PActiondecl node1 = (PActiondecl) pop();

        {
            return new AActionObjectdecl(node1);
        }
    }

    Node reduce31()
    {
        PCounterdecl node1 = (PCounterdecl) pop();

        {
            return new ACounterObjectdecl(node1);
        }
    }

    Node reduce32()
    {
        PMoveblock node1 = (PMoveblock) pop();

        {
            return new AMoveblockObjectdecl(node1);
        }
    }

    Node reduce33()
    {
        PLabeldecl node1 = (PLabeldecl) pop();

        {
            return new AObjectdecl(node1);
        }
    }

    /**
     * Builds "head { }" for a move block with no commands. The command list slot is null and is
     * not popped.
     */
    Node reduce34()
    {
        TRbrace node4 = (TRbrace) pop();
        XPCmd node3 = null;
        TLbrace node2 = (TLbrace) pop();
        PMoveblockhead node1 = (PMoveblockhead) pop();

        {
            return new AMoveblock(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "head { commands }" for a move block, popping the command list between the braces.
     */
    Node reduce35()
    {
        TRbrace node4 = (TRbrace) pop();
        XPCmd node3 = (XPCmd) pop();
        TLbrace node2 = (TLbrace) pop();
        PMoveblockhead node1 = (PMoveblockhead) pop();

        {
            return new AMoveblock(node1, node2, node3, node4);
        }
    }

    /**
     * Extends a command list, with the newest command on top and the list so far below it. The
     * same list type is reused by move blocks, threads, functions, actions, start blocks, if, else
     * and for bodies.
     */
    Node reduce36()
    {
        PCmd node2 = (PCmd) pop();
        XPCmd node1 = (XPCmd) pop();

        {
            return new X1PCmd(node1, node2);
        }
    }

    /**
     * Starts a command list with its first command.
     */
    Node reduce37()
    {
        PCmd node1 = (PCmd) pop();

        {
            return new X2PCmd(node1);
        }
    }

    /**
     * A move block head is either the enter keyword or the exit keyword.
     */
    Node reduce38()
    {
        TEnter node1 = (TEnter) pop();

        {
            return new AEnterMoveblockhead(node1);
        }
    }

    Node reduce39()
    {
        TExit node1 = (TExit) pop();

        {
            return new AExitMoveblockhead(node1);
        }
    }

    /**
     * Builds "label = string ;" from four tokens popped from the semicolon back to the label
     * keyword.
     */
    Node reduce40()
    {
        TSc node4 = (TSc) pop();
        TString node3 = (TString) pop();
        TEq node2 = (TEq) pop();
        TLabel node1 = (TLabel) pop();

        {
            return new ALabeldecl(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "state { list }", where the list holds one or more ids.
     */
    Node reduce41()
    {
        TRbrace node4 = (TRbrace) pop();
        PStatelist node3 = (PStatelist) pop();
        TLbrace node2 = (TLbrace) pop();
        TState node1 = (TState) pop();

        {
            return new AStatedecl(node1, node2, node3, node4);
        }
    }

    /**
     * Builds a state list of one id with no comma tail.
     */
    Node reduce42()
    {
        XPStatelisttail node2 = null;
        TId node1 = (TId) pop();

        {
            return new AStatelist(node1, node2);
        }
    }

    /**
     * Builds a state list from its first id and the list of ", id" tails on top of it.
     */
    Node reduce43()
    {
        XPStatelisttail node2 = (XPStatelisttail) pop();
        TId node1 = (TId) pop();

        {
            return new AStatelist(node1, node2);
        }
    }

    /**
     * Extends the state tail list with the newest ", id" pair.
     */
    Node reduce44()
    {
        PStatelisttail node2 = (PStatelisttail) pop();
        XPStatelisttail node1 = (XPStatelisttail) pop();

        {
            return new X1PStatelisttail(node1, node2);
        }
    }

    /**
     * Starts the state tail list with its first ", id" pair.
     */
    Node reduce45()
    {
        PStatelisttail node1 = (PStatelisttail) pop();

        {
            return new X2PStatelisttail(node1);
        }
    }

    /**
     * Pairs a comma with the following id.
     */
    Node reduce46()
    {
        TId node2 = (TId) pop();
        TComma node1 = (TComma) pop();

        {
            return new AStatelisttail(node1, node2);
        }
    }

    /**
     * Completes a simple thread by adding its closing brace. The opening brace and the body belong
     * to the inner declaration reduced earlier, so the brace, which is on top, is popped first.
     */
    Node reduce47()
    {
        TRbrace node2 = (TRbrace) pop();
        PThreadsimpledecl node1 = (PThreadsimpledecl) pop();

        {
            return new AThreadsimpleThreaddecl(node1, node2);
        }
    }

    /**
     * Completes a conditional thread by adding its closing brace to the inner declaration.
     */
    Node reduce48()
    {
        TRbrace node2 = (TRbrace) pop();
        PThreadconddecl node1 = (PThreadconddecl) pop();

        {
            return new AThreadcondThreaddecl(node1, node2);
        }
    }

    /**
     * Builds "thread ( ) {" with no commands yet. The command slot is null and not popped, and the
     * closing brace is left for reduce47.
     */
    Node reduce49()
    {
        XPCmd node5 = null;
        TLbrace node4 = (TLbrace) pop();
        TRb node3 = (TRb) pop();
        TLb node2 = (TLb) pop();
        TThread node1 = (TThread) pop();

        {
            return new AThreadsimpledecl(node1, node2, node3, node4, node5);
        }
    }

    /**
     * Builds "thread ( ) { commands", with the command list on top; the closing brace is added by
     * reduce47.
     */
    Node reduce50()
    {
        XPCmd node5 = (XPCmd) pop();
        TLbrace node4 = (TLbrace) pop();
        TRb node3 = (TRb) pop();
        TLb node2 = (TLb) pop();
        TThread node1 = (TThread) pop();

        {
            return new AThreadsimpledecl(node1, node2, node3, node4, node5);
        }
    }

    /**
     * Builds "thread ( countercondition ) {" with no commands; the closing brace is left for
     * reduce48.
     */
    Node reduce51()
    {
        XPCmd node6 = null;
        TLbrace node5 = (TLbrace) pop();
        TRb node4 = (TRb) pop();
        PCounterconditional node3 = (PCounterconditional) pop();
        TLb node2 = (TLb) pop();
        TThread node1 = (TThread) pop();

        {
            return new AThreadconddecl(node1, node2, node3, node4, node5,
                                       node6);
        }
    }

    /**
     * Builds "thread ( countercondition ) { commands", with the command list on top of the opening
     * brace.
     */
    Node reduce52()
    {
        XPCmd node6 = (XPCmd) pop();
        TLbrace node5 = (TLbrace) pop();
        TRb node4 = (TRb) pop();
        PCounterconditional node3 = (PCounterconditional) pop();
        TLb node2 = (TLb) pop();
        TThread node1 = (TThread) pop();

        {
            return new AThreadconddecl(node1, node2, node3, node4, node5,
                                       node6);
        }
    }

    /**
     * The parameter list and the command list of a function are each optional, which gives four
     * alternatives: this one (neither), reduce54 (parameters only), reduce55 (commands only) and
     * reduce56 (both). Each absent slot is null and not popped, so these pop 6, 7, 7 and 8
     * symbols.
     */
    Node reduce53()
    {
        TRbrace node8 = (TRbrace) pop();
        XPCmd node7 = null;
        TLbrace node6 = (TLbrace) pop();
        TRb node5 = (TRb) pop();
        PParams node4 = null;
        TLb node3 = (TLb) pop();
        TId node2 = (TId) pop();
        TFunction node1 = (TFunction) pop();

        {
            return new AFunctiondecl(node1, node2, node3, node4, node5,
                                     node6, node7, node8);
        }
    }

    /**
     * Builds "function id ( params ) { }": the parameters are popped between the parentheses, and
     * the command slot is null.
     */
    Node reduce54()
    {
        TRbrace node8 = (TRbrace) pop();
        XPCmd node7 = null;
        TLbrace node6 = (TLbrace) pop();
        TRb node5 = (TRb) pop();
        PParams node4 = (PParams) pop();
        TLb node3 = (TLb) pop();
        TId node2 = (TId) pop();
        TFunction node1 = (TFunction) pop();

        {
            return new AFunctiondecl(node1, node2, node3, node4, node5,
                                     node6, node7, node8);
        }
    }

    /**
     * Builds "function id ( ) { commands }": the commands are popped between the braces, and the
     * parameter slot is null.
     */
    Node reduce55()
    {
        TRbrace node8 = (TRbrace) pop();
        XPCmd node7 = (XPCmd) pop();
        TLbrace node6 = (TLbrace) pop();
        TRb node5 = (TRb) pop();
        PParams node4 = null;
        TLb node3 = (TLb) pop();
        TId node2 = (TId) pop();
        TFunction node1 = (TFunction) pop();

        {
            return new AFunctiondecl(node1, node2, node3, node4, node5,
                                     node6, node7, node8);
        }
    }

    /**
     * Builds "function id ( params ) { commands }", popping all eight symbols from the closing
     * brace back to the function keyword.
     */
    Node reduce56()
    {
        TRbrace node8 = (TRbrace) pop();
        XPCmd node7 = (XPCmd) pop();
        TLbrace node6 = (TLbrace) pop();
        TRb node5 = (TRb) pop();
        PParams node4 = (PParams) pop();
        TLb node3 = (TLb) pop();
        TId node2 = (TId) pop();
        TFunction node1 = (TFunction) pop();

        {
            return new AFunctiondecl(node1, node2, node3, node4, node5,
                                     node6, node7, node8);
        }
    }

    /**
     * Builds a parameter list with a single id and no comma tail. The same parameter node is
     * reused for function calls in reduce89.
     */
    Node reduce57()
    {
        XPParamstail node2 = null;
        TId node1 = (TId) pop();

        {
            return new AParams(node1, node2);
        }
    }

    /**
     * Builds a parameter list from its first id and the list of ", id" tails on top.
     */
    Node reduce58()
    {
        XPParamstail node2 = (XPParamstail) pop();
        TId node1 = (TId) pop();

        {
            return new AParams(node1, node2);
        }
    }

    /**
     * Extends the parameter tail list with the newest ", id" pair.
     */
    Node reduce59()
    {
        PParamstail node2 = (PParamstail) pop();
        XPParamstail node1 = (XPParamstail) pop();

        {
            return new X1PParamstail(node1, node2);
        }
    }

    /**
     * Starts the parameter tail list with its first ", id" pair.
     */
    Node reduce60()
    {
        PParamstail node1 = (PParamstail) pop();

        {
            return new X2PParamstail(node1);
        }
    }

    /**
     * Pairs a comma with the following parameter id.
     */
    Node reduce61()
    {
        TId node2 = (TId) pop();
        TComma node1 = (TComma) pop();

        {
            return new AParamstail(node1, node2);
        }
    }

    /**
     * Builds "timer { list }". The counter list has the same shape as in reduce63; only the
     * keyword differs.
     */
    Node reduce62()
    {
        TRbrace node4 = (TRbrace) pop();
        PCounterlist node3 = (PCounterlist) pop();
        TLbrace node2 = (TLbrace) pop();
        TTimer node1 = (TTimer) pop();

        {
            return new ATimerdecl(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "counter { list }", sharing the counter list shape with the timer declaration.
     */
    Node reduce63()
    {
        TRbrace node4 = (TRbrace) pop();
        PCounterlist node3 = (PCounterlist) pop();
        TLbrace node2 = (TLbrace) pop();
        TCounter node1 = (TCounter) pop();

        {
            return new ACounterdecl(node1, node2, node3, node4);
        }
    }

    /**
     * Builds a counter list entry "id number end" with no tail, where the end part wraps one more
     * number (reduce69).
     */
    Node reduce64()
    {
        XPCounterlisttail node4 = null;
        PCounterend node3 = (PCounterend) pop();
        TNumber node2 = (TNumber) pop();
        TId node1 = (TId) pop();

        {
            return new ACounterlist(node1, node2, node3, node4);
        }
    }

    /**
     * Builds the first counter entry followed by the list of ", id number end" tails on top of it.
     */
    Node reduce65()
    {
        XPCounterlisttail node4 = (XPCounterlisttail) pop();
        PCounterend node3 = (PCounterend) pop();
        TNumber node2 = (TNumber) pop();
        TId node1 = (TId) pop();

        {
            return new ACounterlist(node1, node2, node3, node4);
        }
    }

    /**
     * Extends the counter tail list with the newest tail entry.
     */
    Node reduce66()
    {
        PCounterlisttail node2 = (PCounterlisttail) pop();
        XPCounterlisttail node1 = (XPCounterlisttail) pop();

        {
            return new X1PCounterlisttail(node1, node2);
        }
    }

    /**
     * Starts the counter tail list with its first tail entry.
     */
    Node reduce67()
    {
        PCounterlisttail node1 = (PCounterlisttail) pop();

        {
            return new X2PCounterlisttail(node1);
        }
    }

    /**
     * Builds ", id number end" for one further counter. The four symbols are popped from the end
     * part back to the comma.
     */
    Node reduce68()
    {
        PCounterend node4 = (PCounterend) pop();
        TNumber node3 = (TNumber) pop();
        TId node2 = (TId) pop();
        TComma node1 = (TComma) pop();

        {
            return new ACounterlisttail(node1, node2, node3, node4);
        }
    }

    /**
     * Wraps the second number of a counter entry.
     */
    Node reduce69()
    {
        TNumber node1 = (TNumber) pop();

        {
            return new ACounterend(node1);
        }
    }

    /**
     * Builds an action as "spec { }" with no commands; the command slot is null and not popped.
     */
    Node reduce70()
    {
        TRbrace node4 = (TRbrace) pop();
        XPCmd node3 = null;
        TLbrace node2 = (TLbrace) pop();
        PCommandspec node1 = (PCommandspec) pop();

        {
            return new AActiondecl(node1, node2, node3, node4);
        }
    }

    /**
     * Builds an action as "spec { commands }".
     */
    Node reduce71()
    {
        TRbrace node4 = (TRbrace) pop();
        XPCmd node3 = (XPCmd) pop();
        TLbrace node2 = (TLbrace) pop();
        PCommandspec node1 = (PCommandspec) pop();

        {
            return new AActiondecl(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "start { }" with no commands.
     */
    Node reduce72()
    {
        TRbrace node4 = (TRbrace) pop();
        XPCmd node3 = null;
        TLbrace node2 = (TLbrace) pop();
        TStart node1 = (TStart) pop();

        {
            return new AStartdecl(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "start { commands }".
     */
    Node reduce73()
    {
        TRbrace node4 = (TRbrace) pop();
        XPCmd node3 = (XPCmd) pop();
        TLbrace node2 = (TLbrace) pop();
        TStart node1 = (TStart) pop();

        {
            return new AStartdecl(node1, node2, node3, node4);
        }
    }

    /**
     * Builds a command spec "head id )" without the optional tail. The head already holds the
     * opening parenthesis, the first variable or declaration, and a comma.
     */
    Node reduce74()
    {
        TRb node4 = (TRb) pop();
        PCommandspectail node3 = null;
        TId node2 = (TId) pop();
        PCommandspechead node1 = (PCommandspechead) pop();

        {
            return new ACommandspec(node1, node2, node3, node4);
        }
    }

    /**
     * Builds a command spec "head id tail )". The tail is a single ", variable-or-declaration"
     * pair, not a list, so at most one follows the id.
     */
    Node reduce75()
    {
        TRb node4 = (TRb) pop();
        PCommandspectail node3 = (PCommandspectail) pop();
        TId node2 = (TId) pop();
        PCommandspechead node1 = (PCommandspechead) pop();

        {
            return new ACommandspec(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "( variable-or-declaration ," from three symbols, with the comma popped first.
     */
    Node reduce76()
    {
        TComma node3 = (TComma) pop();
        PVarordecl node2 = (PVarordecl) pop();
        TLb node1 = (TLb) pop();

        {
            return new ACommandspechead(node1, node2, node3);
        }
    }

    /**
     * Builds ", variable-or-declaration" for the optional part before the closing parenthesis.
     */
    Node reduce77()
    {
        PVarordecl node2 = (PVarordecl) pop();
        TComma node1 = (TComma) pop();

        {
            return new ACommandspectail(node1, node2);
        }
    }

    /**
     * This and the next nine methods each wrap one statement kind as a command: output, move, set,
     * if, variable declaration, for, counter update, timer update, local declaration and function
     * call.
     */
    Node reduce78()
    {
        POutputstmt node1 = (POutputstmt) pop();

        {
            return new AOutputCmd(node1);
        }
    }

    Node reduce79()
    {
        PMovestmt node1 = (PMovestmt) pop();

        {
            return new AMoveCmd(node1);
        }
    }

    Node reduce80()
    {
        PSetstmt node1 = (PSetstmt) pop();

        {
            return new ASetCmd(node1);
        }
    }

    Node reduce81()
    {
        PIfstmt node1 = (PIfstmt) pop();

        {
            return new AIfCmd(node1);
        }
    }

    Node reduce82()
    {
        PVardeclstmt node1 = (PVardeclstmt) pop();

        {
            return new ADeclCmd(node1);
        }
    }

    Node reduce83()
    {
        PForstmt node1 = (PForstmt) pop();

        {
            return new AForCmd(node1);
        }
    }

    Node reduce84()
    {
        PCounterstmt node1 = (PCounterstmt) pop();

        {
            return new ASetcounterCmd(node1);
        }
    }

    Node reduce85()
    {
        PTimerstmt node1 = (PTimerstmt) pop();

        {
            return new ASettimerCmd(node1);
        }
    }

    Node reduce86()
    {
        PLocaldeclstmt node1 = (PLocaldeclstmt) pop();

        {
            return new ALocalCmd(node1);
        }
    }

    Node reduce87()
    {
        PFunctioncall node1 = (PFunctioncall) pop();

        {
            return new AFcallCmd(node1);
        }
    }

    /**
     * Builds the call "id ( ) ;" with no arguments; the parameter slot is null and not popped.
     */
    Node reduce88()
    {
        TSc node5 = (TSc) pop();
        TRb node4 = (TRb) pop();
        PParams node3 = null;
        TLb node2 = (TLb) pop();
        TId node1 = (TId) pop();

        {
            return new AFunctioncall(node1, node2, node3, node4, node5);
        }
    }

    /**
     * Builds the call "id ( params ) ;", with the parameter list popped between the parentheses.
     */
    Node reduce89()
    {
        TSc node5 = (TSc) pop();
        TRb node4 = (TRb) pop();
        PParams node3 = (PParams) pop();
        TLb node2 = (TLb) pop();
        TId node1 = (TId) pop();

        {
            return new AFunctioncall(node1, node2, node3, node4, node5);
        }
    }

    /**
     * Builds an if statement from its head and the closing brace of its body, with no else part.
     * The head already holds the opening brace and the commands.
     */
    Node reduce90()
    {
        PJustelse node3 = null;
        TRbrace node2 = (TRbrace) pop();
        PIfstmthead node1 = (PIfstmthead) pop();

        {
            return new AIfstmt(node1, node2, node3);
        }
    }

    /**
     * Builds an if statement with an else part. The else part is on top, followed by the if body's
     * closing brace and then the head.
     */
    Node reduce91()
    {
        PJustelse node3 = (PJustelse) pop();
        TRbrace node2 = (TRbrace) pop();
        PIfstmthead node1 = (PIfstmthead) pop();

        {
            return new AIfstmt(node1, node2, node3);
        }
    }

    /**
     * Builds an if head from the condition part and the opening brace, with no commands; the slot
     * is null and not popped.
     */
    Node reduce92()
    {
        XPCmd node3 = null;
        TLbrace node2 = (TLbrace) pop();
        PIfstmtheadhead node1 = (PIfstmtheadhead) pop();

        {
            return new AIfstmthead(node1, node2, node3);
        }
    }

    /**
     * Builds an if head from the condition part, the opening brace and the command list on top.
     */
    Node reduce93()
    {
        XPCmd node3 = (XPCmd) pop();
        TLbrace node2 = (TLbrace) pop();
        PIfstmtheadhead node1 = (PIfstmtheadhead) pop();

        {
            return new AIfstmthead(node1, node2, node3);
        }
    }

    /**
     * Builds "if ( condition )" for a plain condition.
     */
    Node reduce94()
    {
        TRb node4 = (TRb) pop();
        PConditional node3 = (PConditional) pop();
        TLb node2 = (TLb) pop();
        TIf node1 = (TIf) pop();

        {
            return new ACondIfstmtheadhead(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "if ( countercondition )". The two forms differ only in the kind of node between the
     * parentheses.
     */
    Node reduce95()
    {
        TRb node4 = (TRb) pop();
        PCounterconditional node3 = (PCounterconditional) pop();
        TLb node2 = (TLb) pop();
        TIf node1 = (TIf) pop();

        {
            return new ACountercondIfstmtheadhead(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "else { }" with an empty body.
     */
    Node reduce96()
    {
        TRbrace node4 = (TRbrace) pop();
        XPCmd node3 = null;
        TLbrace node2 = (TLbrace) pop();
        TElse node1 = (TElse) pop();

        {
            return new AJustelse(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "else { commands }".
     */
    Node reduce97()
    {
        TRbrace node4 = (TRbrace) pop();
        XPCmd node3 = (XPCmd) pop();
        TLbrace node2 = (TLbrace) pop();
        TElse node1 = (TElse) pop();

        {
            return new AJustelse(node1, node2, node3, node4);
        }
    }

    /**
     * Builds a for statement "head { }" with no commands.
     */
    Node reduce98()
    {
        TRbrace node4 = (TRbrace) pop();
        XPCmd node3 = null;
        TLbrace node2 = (TLbrace) pop();
        PForstmthead node1 = (PForstmthead) pop();

        {
            return new AForstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds a for statement "head { commands }".
     */
    Node reduce99()
    {
        TRbrace node4 = (TRbrace) pop();
        XPCmd node3 = (XPCmd) pop();
        TLbrace node2 = (TLbrace) pop();
        PForstmthead node1 = (PForstmthead) pop();

        {
            return new AForstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "for ( declaration )" as the sequential head node.
     */
    Node reduce100()
    {
        TRb node4 = (TRb) pop();
        PVardecl node3 = (PVardecl) pop();
        TLb node2 = (TLb) pop();
        TFor node1 = (TFor) pop();

        {
            return new ASeqForstmthead(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "forall ( declaration )" as the parallel head node; the layout is the same as
     * reduce100 with a different keyword.
     */
    Node reduce101()
    {
        TRb node4 = (TRb) pop();
        PVardecl node3 = (PVardecl) pop();
        TLb node2 = (TLb) pop();
        TForall node1 = (TForall) pop();

        {
            return new AParForstmthead(node1, node2, node3, node4);
        }
    }

    /**
     * Wraps the and token as a connective for an infix condition.
     */
    Node reduce102()
    {
        TAnd node1 = (TAnd) pop();

        {
            return new AAndComparisons(node1);
        }
    }

    /**
     * Wraps the or token as a connective for an infix condition.
     */
    Node reduce103()
    {
        TOr node1 = (TOr) pop();

        {
            return new AOrComparisons(node1);
        }
    }

    /**
     * Builds an infix condition "lhs connective value", where the connective is the and or or node
     * from reduce102 or reduce103. The value on the right is popped first.
     */
    Node reduce104()
    {
        PValue node3 = (PValue) pop();
        PComparisons node2 = (PComparisons) pop();
        PCondlhs node1 = (PCondlhs) pop();

        {
            return new AInfixConditional(node1, node2, node3);
        }
    }

    /**
     * Builds a condition that tests a single value with no connective.
     */
    Node reduce105()
    {
        PValue node1 = (PValue) pop();

        {
            return new ATestConditional(node1);
        }
    }

    /**
     * Wraps the value that forms the left side of an infix condition.
     */
    Node reduce106()
    {
        PValue node1 = (PValue) pop();

        {
            return new ACondlhs(node1);
        }
    }

    /**
     * This and the next five methods each wrap one comparison token (bigger, smaller,
     * bigger-or-equal, equals, smaller-or-equal, not-equal) as the operator of a counter
     * condition.
     */
    Node reduce107()
    {
        TBigger node1 = (TBigger) pop();

        {
            return new ACondbiggerConditionalcomparisons(node1);
        }
    }

    Node reduce108()
    {
        TSmaller node1 = (TSmaller) pop();

        {
            return new ACondsmallerConditionalcomparisons(node1);
        }
    }

    Node reduce109()
    {
        TBiggerEq node1 = (TBiggerEq) pop();

        {
            return new ACondbiggerEqConditionalcomparisons(node1);
        }
    }

    Node reduce110()
    {
        TEquals node1 = (TEquals) pop();

        {
            return new ACondequalsConditionalcomparisons(node1);
        }
    }

    Node reduce111()
    {
        TSmallerEq node1 = (TSmallerEq) pop();

        {
            return new ACondsmallerEqConditionalcomparisons(node1);
        }
    }

    Node reduce112()
    {
        TNotEq node1 = (TNotEq) pop();

        {
            return new ACondnotEqConditionalcomparisons(node1);
        }
    }

    /**
     * Builds a counter condition "lhs operator number": a value, one of the six comparison nodes,
     * and an integer value.
     */
    Node reduce113()
    {
        PIntvalue node3 = (PIntvalue) pop();
        PConditionalcomparisons node2 = (PConditionalcomparisons) pop();
        PCountercondlhs node1 = (PCountercondlhs) pop();

        {
            return new AComparisonCounterconditional(node1, node2, node3);
        }
    }

    /**
     * Wraps the value on the left of a counter comparison.
     */
    Node reduce114()
    {
        PValue node1 = (PValue) pop();

        {
            return new ACountercondlhs(node1);
        }
    }

    /**
     * Wraps a number token as the right side of a counter comparison.
     */
    Node reduce115()
    {
        TNumber node1 = (TNumber) pop();

        {
            return new AIntvalue(node1);
        }
    }

    /**
     * A value is either an object-state test (this method) or a plain variable (reduce117).
     */
    Node reduce116()
    {
        PObjectstate node1 = (PObjectstate) pop();

        {
            return new AStateValue(node1);
        }
    }

    Node reduce117()
    {
        PVariable node1 = (PVariable) pop();

        {
            return new AVarValue(node1);
        }
    }

    /**
     * Builds "variable . id", a state test on a variable, popped from the id back to the variable.
     */
    Node reduce118()
    {
        TId node3 = (TId) pop();
        TPeriod node2 = (TPeriod) pop();
        PVariable node1 = (PVariable) pop();

        {
            return new AVarObjectstate(node1, node2, node3);
        }
    }

    /**
     * Builds "variable contains tail", where the tail wraps a second variable.
     */
    Node reduce119()
    {
        PObjectstatetail node3 = (PObjectstatetail) pop();
        TContains node2 = (TContains) pop();
        PVariable node1 = (PVariable) pop();

        {
            return new AContainsObjectstate(node1, node2, node3);
        }
    }

    /**
     * Builds the negated state test "variable not . id" from four symbols.
     */
    Node reduce120()
    {
        TId node4 = (TId) pop();
        TPeriod node3 = (TPeriod) pop();
        TNot node2 = (TNot) pop();
        PVariable node1 = (PVariable) pop();

        {
            return new ANotvarObjectstate(node1, node2, node3, node4);
        }
    }

    /**
     * Builds the negated containment test "variable not contains tail".
     */
    Node reduce121()
    {
        PObjectstatetail node4 = (PObjectstatetail) pop();
        TContains node3 = (TContains) pop();
        TNot node2 = (TNot) pop();
        PVariable node1 = (PVariable) pop();

        {
            return new ANotcontainsObjectstate(node1, node2, node3, node4);
        }
    }

    /**
     * Wraps the variable that follows contains.
     */
    Node reduce122()
    {
        PVariable node1 = (PVariable) pop();

        {
            return new AObjectstatetail(node1);
        }
    }

    /**
     * Builds "string ;". The constructor takes just these two tokens, numbered 2 and 3.
     */
    Node reduce123()
    {
        TSc node3 = (TSc) pop();
        TString node2 = (TString) pop();

        {
            return new AOutputstmt(node2, node3);
        }
    }

    /**
     * A move statement is built in three layers: reduce126 makes "move variable", reduce125 adds
     * "from variable", and this method adds "to variable ;".
     */
    Node reduce124()
    {
        TSc node4 = (TSc) pop();
        PVariable node3 = (PVariable) pop();
        TTo node2 = (TTo) pop();
        PMovestmthead node1 = (PMovestmthead) pop();

        {
            return new AMovestmt(node1, node2, node3, node4);
        }
    }

    /**
     * Adds "from variable" to the inner "move variable" part.
     */
    Node reduce125()
    {
        PVariable node3 = (PVariable) pop();
        TFrom node2 = (TFrom) pop();
        PMovestmtheadhead node1 = (PMovestmtheadhead) pop();

        {
            return new AMovestmthead(node1, node2, node3);
        }
    }

    /**
     * Builds the innermost "move variable" part of a move statement.
     */
    Node reduce126()
    {
        PVariable node2 = (PVariable) pop();
        TMove node1 = (TMove) pop();

        {
            return new AMovestmtheadhead(node1, node2);
        }
    }

    /**
     * Set statements come in five operators (plus, minus, maybeplus, maybeminus, toggle), each
     * with and without a ". id" suffix, giving ten methods. The suffix sits between the variable
     * and the semicolon, so when it is absent the middle slot is null and the pops skip from the
     * semicolon to the variable.
     */
    Node reduce127()
    {
        TSc node4 = (TSc) pop();
        PSetsuffix node3 = null;
        PVariable node2 = (PVariable) pop();
        TPlus node1 = (TPlus) pop();

        {
            return new ASetSetstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "+ variable . id ;", with the suffix popped between the semicolon and the variable.
     */
    Node reduce128()
    {
        TSc node4 = (TSc) pop();
        PSetsuffix node3 = (PSetsuffix) pop();
        PVariable node2 = (PVariable) pop();
        TPlus node1 = (TPlus) pop();

        {
            return new ASetSetstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "- variable ;", the unset form without a suffix.
     */
    Node reduce129()
    {
        TSc node4 = (TSc) pop();
        PSetsuffix node3 = null;
        PVariable node2 = (PVariable) pop();
        TMinus node1 = (TMinus) pop();

        {
            return new AUnsetSetstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "- variable . id ;", the unset form with a suffix.
     */
    Node reduce130()
    {
        TSc node4 = (TSc) pop();
        PSetsuffix node3 = (PSetsuffix) pop();
        PVariable node2 = (PVariable) pop();
        TMinus node1 = (TMinus) pop();

        {
            return new AUnsetSetstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds the maybeplus form without a suffix.
     */
    Node reduce131()
    {
        TSc node4 = (TSc) pop();
        PSetsuffix node3 = null;
        PVariable node2 = (PVariable) pop();
        TMaybeplus node1 = (TMaybeplus) pop();

        {
            return new AMaybesetSetstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds the maybeplus form with a suffix.
     */
    Node reduce132()
    {
        TSc node4 = (TSc) pop();
        PSetsuffix node3 = (PSetsuffix) pop();
        PVariable node2 = (PVariable) pop();
        TMaybeplus node1 = (TMaybeplus) pop();

        {
            return new AMaybesetSetstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds the maybeminus form without a suffix.
     */
    Node reduce133()
    {
        TSc node4 = (TSc) pop();
        PSetsuffix node3 = null;
        PVariable node2 = (PVariable) pop();
        TMaybeminus node1 = (TMaybeminus) pop();

        {
            return new AMaybeunsetSetstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds the maybeminus form with a suffix.
     */
    Node reduce134()
    {
        TSc node4 = (TSc) pop();
        PSetsuffix node3 = (PSetsuffix) pop();
        PVariable node2 = (PVariable) pop();
        TMaybeminus node1 = (TMaybeminus) pop();

        {
            return new AMaybeunsetSetstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds the toggle form without a suffix; it produces the ANotSetstmt node.
     */
    Node reduce135()
    {
        TSc node4 = (TSc) pop();
        PSetsuffix node3 = null;
        PVariable node2 = (PVariable) pop();
        TToggle node1 = (TToggle) pop();

        {
            return new ANotSetstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds the toggle form with a suffix.
     */
    Node reduce136()
    {
        TSc node4 = (TSc) pop();
        PSetsuffix node3 = (PSetsuffix) pop();
        PVariable node2 = (PVariable) pop();
        TToggle node1 = (TToggle) pop();

        {
            return new ANotSetstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds ". id", the optional suffix of a set statement.
     */
    Node reduce137()
    {
        TId node2 = (TId) pop();
        TPeriod node1 = (TPeriod) pop();

        {
            return new ASetsuffix(node1, node2);
        }
    }

    /**
     * Builds the counter assignment "variable . id = number ;", popping six symbols from the
     * semicolon back to the variable.
     */
    Node reduce138()
    {
        TSc node6 = (TSc) pop();
        TNumber node5 = (TNumber) pop();
        TEq node4 = (TEq) pop();
        TId node3 = (TId) pop();
        TPeriod node2 = (TPeriod) pop();
        PVariable node1 = (PVariable) pop();

        {
            return new ASetCounterstmt(node1, node2, node3, node4, node5,
                                       node6);
        }
    }

    /**
     * Builds "variable . id ++ ;".
     */
    Node reduce139()
    {
        TSc node5 = (TSc) pop();
        TPlusplus node4 = (TPlusplus) pop();
        TId node3 = (TId) pop();
        TPeriod node2 = (TPeriod) pop();
        PVariable node1 = (PVariable) pop();

        {
            return new APlusplusCounterstmt(node1, node2, node3, node4, node5);
        }
    }

    /**
     * Builds "variable . id -- ;".
     */
    Node reduce140()
    {
        TSc node5 = (TSc) pop();
        TMinusminus node4 = (TMinusminus) pop();
        TId node3 = (TId) pop();
        TPeriod node2 = (TPeriod) pop();
        PVariable node1 = (PVariable) pop();

        {
            return new AMinusminusCounterstmt(node1, node2, node3, node4,
                                              node5);
        }
    }

    /**
     * Builds "variable . id += number ;".
     */
    Node reduce141()
    {
        TSc node6 = (TSc) pop();
        TNumber node5 = (TNumber) pop();
        TPlusequals node4 = (TPlusequals) pop();
        TId node3 = (TId) pop();
        TPeriod node2 = (TPeriod) pop();
        PVariable node1 = (PVariable) pop();

        {
            return new APlusequalsCounterstmt(node1, node2, node3, node4,
                                              node5, node6);
        }
    }

    /**
     * Builds "variable . id -= number ;".
     */
    Node reduce142()
    {
        TSc node6 = (TSc) pop();
        TNumber node5 = (TNumber) pop();
        TMinusequals node4 = (TMinusequals) pop();
        TId node3 = (TId) pop();
        TPeriod node2 = (TPeriod) pop();
        PVariable node1 = (PVariable) pop();

        {
            return new AMinusequalsCounterstmt(node1, node2, node3, node4,
                                               node5, node6);
        }
    }

    /**
     * Builds the timer assignment "id = number ;". Timer statements start with a bare id, unlike
     * counter statements, which start with "variable . id".
     */
    Node reduce143()
    {
        TSc node4 = (TSc) pop();
        TNumber node3 = (TNumber) pop();
        TEq node2 = (TEq) pop();
        TId node1 = (TId) pop();

        {
            return new ASetTimerstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "id ++ ;" for a timer.
     */
    Node reduce144()
    {
        TSc node3 = (TSc) pop();
        TPlusplus node2 = (TPlusplus) pop();
        TId node1 = (TId) pop();

        {
            return new APlusplusTimerstmt(node1, node2, node3);
        }
    }

    /**
     * Builds "id -- ;" for a timer.
     */
    Node reduce145()
    {
        TSc node3 = (TSc) pop();
        TMinusminus node2 = (TMinusminus) pop();
        TId node1 = (TId) pop();

        {
            return new AMinusminusTimerstmt(node1, node2, node3);
        }
    }

    /**
     * Builds "id += number ;" for a timer.
     */
    Node reduce146()
    {
        TSc node4 = (TSc) pop();
        TNumber node3 = (TNumber) pop();
        TPlusequals node2 = (TPlusequals) pop();
        TId node1 = (TId) pop();

        {
            return new APlusequalsTimerstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "id -= number ;" for a timer.
     */
    Node reduce147()
    {
        TSc node4 = (TSc) pop();
        TNumber node3 = (TNumber) pop();
        TMinusequals node2 = (TMinusequals) pop();
        TId node1 = (TId) pop();

        {
            return new AMinusequalsTimerstmt(node1, node2, node3, node4);
        }
    }

    /**
     * A variable is either a bare id (this method) or "$ id" (reduce149).
     */
    Node reduce148()
    {
        TId node1 = (TId) pop();

        {
            return new AIdVariable(node1);
        }
    }

    /**
     * Builds "$ id", popping the id first and then the dollar token.
     */
    Node reduce149()
    {
        TId node2 = (TId) pop();
        TDollar node1 = (TDollar) pop();

        {
            return new AVarVariable(node1, node2);
        }
    }

    /**
     * Wraps a plain variable in a command spec slot that accepts either a variable or a
     * declaration.
     */
    Node reduce150()
    {
        PVariable node1 = (PVariable) pop();

        {
            return new AVarVarordecl(node1);
        }
    }

    /**
     * Wraps a declaration in the same variable-or-declaration slot.
     */
    Node reduce151()
    {
        PVardecl node1 = (PVardecl) pop();

        {
            return new ADeclVarordecl(node1);
        }
    }

    /**
     * Builds "declaration ;" with no further names; the tail list slot is null and not popped.
     */
    Node reduce152()
    {
        TSc node3 = (TSc) pop();
        XPVardeclstmttail node2 = null;
        PVardecl node1 = (PVardecl) pop();

        {
            return new AVardeclstmt(node1, node2, node3);
        }
    }

    /**
     * Builds "declaration tails ;", where each tail adds ", $ id".
     */
    Node reduce153()
    {
        TSc node3 = (TSc) pop();
        XPVardeclstmttail node2 = (XPVardeclstmttail) pop();
        PVardecl node1 = (PVardecl) pop();

        {
            return new AVardeclstmt(node1, node2, node3);
        }
    }

    /**
     * Extends the declaration tail list with the newest ", $ id".
     */
    Node reduce154()
    {
        PVardeclstmttail node2 = (PVardeclstmttail) pop();
        XPVardeclstmttail node1 = (XPVardeclstmttail) pop();

        {
            return new X1PVardeclstmttail(node1, node2);
        }
    }

    /**
     * Starts the declaration tail list with its first ", $ id".
     */
    Node reduce155()
    {
        PVardeclstmttail node1 = (PVardeclstmttail) pop();

        {
            return new X2PVardeclstmttail(node1);
        }
    }

    /**
     * Builds "type $ id", where the type wraps one id (reduce157).
     */
    Node reduce156()
    {
        TId node3 = (TId) pop();
        TDollar node2 = (TDollar) pop();
        PVardeclstmttype node1 = (PVardeclstmttype) pop();

        {
            return new AVardecl(node1, node2, node3);
        }
    }

    /**
     * Wraps the id that names the declared type.
     */
    Node reduce157()
    {
        TId node1 = (TId) pop();

        {
            return new AVardeclstmttype(node1);
        }
    }

    /**
     * Builds ", $ id". The type is not repeated, so later names in one statement carry no type
     * node of their own.
     */
    Node reduce158()
    {
        TId node3 = (TId) pop();
        TDollar node2 = (TDollar) pop();
        TComma node1 = (TComma) pop();

        {
            return new AVardeclstmttail(node1, node2, node3);
        }
    }

    /**
     * Builds "local id ;" with no further names; the list slot is null and not popped.
     */
    Node reduce159()
    {
        TSc node4 = (TSc) pop();
        XPLocallist node3 = null;
        TId node2 = (TId) pop();
        TLocal node1 = (TLocal) pop();

        {
            return new ALocaldeclstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Builds "local id list ;", popping the list of ", id" pairs between the first id and the
     * semicolon.
     */
    Node reduce160()
    {
        TSc node4 = (TSc) pop();
        XPLocallist node3 = (XPLocallist) pop();
        TId node2 = (TId) pop();
        TLocal node1 = (TLocal) pop();

        {
            return new ALocaldeclstmt(node1, node2, node3, node4);
        }
    }

    /**
     * Extends the local list with the newest ", id" pair.
     */
    Node reduce161()
    {
        PLocallist node2 = (PLocallist) pop();
        XPLocallist node1 = (XPLocallist) pop();

        {
            return new X1PLocallist(node1, node2);
        }
    }

    /**
     * Starts the local list with its first ", id" pair.
     */
    Node reduce162()
    {
        PLocallist node1 = (PLocallist) pop();

        {
            return new X2PLocallist(node1);
        }
    }

    /**
     * Pairs a comma with the following local id; the id is on top, so it is popped first.
     */
    Node reduce163()
    {
        TId node2 = (TId) pop();
        TComma node1 = (TComma) pop();

        {
            return new ALocallist(node1, node2);
        }
    }
}
