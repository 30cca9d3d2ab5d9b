/*
 * Turns a token into a fixed integer code for its type. Each case method stores one number in the
 * shared index field, so a caller dispatches a token to its matching case and then reads index.
 * The 53 cases use the values 0 through 52, one per token type with no gaps or repeats, so the
 * number alone tells which type was seen. Only that one field holds the result, so each lookup
 * must read index before the same instance handles another token.
 */
package pnfg.parser;

import pnfg.analysis.AnalysisAdapter;
import pnfg.node.EOF;
import pnfg.node.TAnd;
import pnfg.node.TBigger;
import pnfg.node.TBiggerEq;
import pnfg.node.TColon;
import pnfg.node.TComma;
import pnfg.node.TContains;
import pnfg.node.TCounter;
import pnfg.node.TDollar;
import pnfg.node.TElse;
import pnfg.node.TElseif;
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

class TokenIndex extends AnalysisAdapter
{
    /**
     * Holds the code set by the most recent case. Its starting value is 0, the same as the TLb
     * code, so a read before any case has run cannot be told apart from a left bracket.
     */
    int index;

    /**
     * Bracket and brace tokens take codes 0 to 3. The order here decides every value below, so
     * inserting a case shifts all later codes.
     */
    public void caseTLb(TLb node)
    {
        this.index = 0;
    }

    public void caseTRb(TRb node)
    {
        this.index = 1;
    }

    public void caseTLbrace(TLbrace node)
    {
        this.index = 2;
    }

    public void caseTRbrace(TRbrace node)
    {
        this.index = 3;
    }

    /**
     * Arithmetic and update operators take codes 4 to 11. For example, TPlusequals is 10 and
     * TMinusequals is 11.
     */
    public void caseTPlus(TPlus node)
    {
        this.index = 4;
    }

    public void caseTPlusplus(TPlusplus node)
    {
        this.index = 5;
    }

    public void caseTMinus(TMinus node)
    {
        this.index = 6;
    }

    public void caseTMinusminus(TMinusminus node)
    {
        this.index = 7;
    }

    public void caseTMaybeplus(TMaybeplus node)
    {
        this.index = 8;
    }

    public void caseTMaybeminus(TMaybeminus node)
    {
        this.index = 9;
    }

    public void caseTPlusequals(TPlusequals node)
    {
        this.index = 10;
    }

    public void caseTMinusequals(TMinusequals node)
    {
        this.index = 11;
    }

    /**
     * Logical operators and the toggle take codes 12 to 15.
     */
    public void caseTAnd(TAnd node)
    {
        this.index = 12;
    }

    public void caseTOr(TOr node)
    {
        this.index = 13;
    }

    public void caseTNot(TNot node)
    {
        this.index = 14;
    }

    public void caseTToggle(TToggle node)
    {
        this.index = 15;
    }

    public void caseTEq(TEq node)
    {
        this.index = 16;
    }

    /**
     * Punctuation tokens take codes 17 to 21.
     */
    public void caseTComma(TComma node)
    {
        this.index = 17;
    }

    public void caseTDollar(TDollar node)
    {
        this.index = 18;
    }

    public void caseTColon(TColon node)
    {
        this.index = 19;
    }

    public void caseTSc(TSc node)
    {
        this.index = 20;
    }

    public void caseTPeriod(TPeriod node)
    {
        this.index = 21;
    }

    /**
     * Comparison and containment tokens take codes 22 to 28.
     */
    public void caseTBigger(TBigger node)
    {
        this.index = 22;
    }

    public void caseTSmaller(TSmaller node)
    {
        this.index = 23;
    }

    public void caseTBiggerEq(TBiggerEq node)
    {
        this.index = 24;
    }

    public void caseTSmallerEq(TSmallerEq node)
    {
        this.index = 25;
    }

    public void caseTNotEq(TNotEq node)
    {
        this.index = 26;
    }

    public void caseTEquals(TEquals node)
    {
        this.index = 27;
    }

    public void caseTContains(TContains node)
    {
        this.index = 28;
    }

    /**
     * Keyword tokens take codes 29 to 49. They run from move and object through the control-flow
     * words to function.
     */
    public void caseTMove(TMove node)
    {
        this.index = 29;
    }

    public void caseTFrom(TFrom node)
    {
        this.index = 30;
    }

    public void caseTTo(TTo node)
    {
        this.index = 31;
    }

    public void caseTObject(TObject node)
    {
        this.index = 32;
    }

    public void caseTRoom(TRoom node)
    {
        this.index = 33;
    }

    public void caseTState(TState node)
    {
        this.index = 34;
    }

    public void caseTCounter(TCounter node)
    {
        this.index = 35;
    }

    public void caseTTimer(TTimer node)
    {
        this.index = 36;
    }

    public void caseTNumber(TNumber node)
    {
        this.index = 37;
    }

    public void caseTFor(TFor node)
    {
        this.index = 38;
    }

    public void caseTForall(TForall node)
    {
        this.index = 39;
    }

    public void caseTIf(TIf node)
    {
        this.index = 40;
    }

    public void caseTElseif(TElseif node)
    {
        this.index = 41;
    }

    public void caseTElse(TElse node)
    {
        this.index = 42;
    }

    public void caseTStart(TStart node)
    {
        this.index = 43;
    }

    public void caseTEnter(TEnter node)
    {
        this.index = 44;
    }

    public void caseTExit(TExit node)
    {
        this.index = 45;
    }

    public void caseTThread(TThread node)
    {
        this.index = 46;
    }

    public void caseTLabel(TLabel node)
    {
        this.index = 47;
    }

    public void caseTLocal(TLocal node)
    {
        this.index = 48;
    }

    public void caseTFunction(TFunction node)
    {
        this.index = 49;
    }

    /**
     * Identifiers and string literals come after every keyword, at codes 50 and 51.
     */
    public void caseTId(TId node)
    {
        this.index = 50;
    }

    public void caseTString(TString node)
    {
        this.index = 51;
    }

    /**
     * EOF has the highest code, 52, so a table with 53 slots indexed by this field covers every
     * value set here.
     */
    public void caseEOF(EOF node)
    {
        this.index = 52;
    }
}
