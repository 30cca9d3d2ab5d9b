/*
 * Gives a do-nothing base for handling each kind of node in a parsed tree, plus a per-node store
 * for two annotation values. Every case method here only calls defaultCase, which is empty. A
 * subclass therefore overrides just the kinds it cares about, and every other kind falls through
 * to one shared fallback. The in and out tables let an analysis attach one object to a node and
 * another object to the same node, then read each back later by that node. None of these methods
 * walks into a node's children, so any descent order belongs to whoever overrides them.
 */
package pnfg.analysis;

import java.util.Hashtable;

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
import pnfg.node.Start;
import pnfg.node.TAnd;
import pnfg.node.TBigger;
import pnfg.node.TBiggerEq;
import pnfg.node.TBlank;
import pnfg.node.TColon;
import pnfg.node.TComma;
import pnfg.node.TComment;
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

public class AnalysisAdapter
    implements Analysis
{
    /**
     * Annotation table keyed by node. It stays null until the first setIn call, and getIn reads
     * null as "nothing stored". It is a raw Hashtable, so values come back as Object and callers
     * must cast them to the type they stored.
     */
    private Hashtable in;
    /**
     * Second annotation table, independent of in. A node may have an in value, an out value, both
     * or neither. Setting or clearing one never changes the other.
     */
    private Hashtable out;

    /**
     * Returns the object last stored for node by setIn, or null if none was stored or it was
     * cleared. Before any setIn call the table is null, so this returns null for any argument,
     * even a null node. Once the table exists, Hashtable.get throws NullPointerException on a null
     * key, so getIn(null) behaves differently before and after the first setIn.
     */
    public Object getIn(Node node)
    {
        if(this.in == null)
        {
            return null;
        }

        return this.in.get(node);
    }

    /**
     * Stores o as the in value of node, replacing any earlier value, or clears it when o is null.
     * Keys are matched by the node's equals and hashCode, as Hashtable does.
     */
    public void setIn(Node node, Object o)
    {
        // The table is created lazily. This step runs even when o is null, so a clearing call also
        // creates an empty table.
        if(this.in == null)
        {
            // An initial capacity of 1 keeps a table with few entries small. Hashtable grows it on
            // its own as more nodes are stored.
            this.in = new Hashtable(1);
        }

        // Hashtable cannot hold null values, so null means "clear". For example, setIn(n, x)
        // followed by setIn(n, null) leaves getIn(n) returning null, the same result as for a node
        // that was never set.
        if(o != null)
        {
            this.in.put(node, o);
        }
        else
        {
            // Removing a node that has no entry does nothing. A null node still throws
            // NullPointerException here, just as it would in put.
            this.in.remove(node);
        }
    }

    /**
     * Same contract as getIn, but it reads only the out table. Until setOut has run once, it
     * returns null without looking at node.
     */
    public Object getOut(Node node)
    {
        if(this.out == null)
        {
            return null;
        }

        return this.out.get(node);
    }

    /**
     * Mirrors setIn over the out table: it replaces the node's out value, or removes it when o is
     * null. It creates the out table on first use, whether or not in exists.
     */
    public void setOut(Node node, Object o)
    {
        if(this.out == null)
        {
            this.out = new Hashtable(1);
        }

        // Null cannot be stored in a Hashtable, so a null o takes the removal branch instead of
        // put. That keeps getOut returning null for cleared nodes.
        if(o != null)
        {
            this.out.put(node, o);
        }
        else
        {
            this.out.remove(node);
        }
    }

    /**
     * Root node kind. Like every case below, it forwards to defaultCase, so an override of
     * defaultCase alone already sees the root. An override of this method that still wants the
     * fallback must call super.caseStart or defaultCase itself.
     */
    public void caseStart(Start node)
    {
        defaultCase(node);
    }

    /**
     * Forwards to defaultCase. Because the call dispatches dynamically, a subclass that overrides
     * defaultCase gets its own version run from here, even when it never touches caseAProgram.
     */
    public void caseAProgram(AProgram node)
    {
        defaultCase(node);
    }

    /**
     * The Decls alternatives each have their own method. A subclass can tell them apart by
     * overriding individually, while any alternative it leaves alone still reaches defaultCase
     * unchanged.
     */
    public void caseASetDecls(ASetDecls node)
    {
        defaultCase(node);
    }

    public void caseAObjectDecls(AObjectDecls node)
    {
        defaultCase(node);
    }

    public void caseAActionsDecls(AActionsDecls node)
    {
        defaultCase(node);
    }

    public void caseAStartDecls(AStartDecls node)
    {
        defaultCase(node);
    }

    public void caseATimerDecls(ATimerDecls node)
    {
        defaultCase(node);
    }

    public void caseAThreadDecls(AThreadDecls node)
    {
        defaultCase(node);
    }

    public void caseAFunctionDecls(AFunctionDecls node)
    {
        defaultCase(node);
    }

    /**
     * The three Set alternatives route to the same fallback. Overriding only one of them, say
     * caseASetaddSet, leaves the other two handled by defaultCase, so the subclass must cover all
     * three if it needs every variant.
     */
    public void caseASetsimpleSet(ASetsimpleSet node)
    {
        defaultCase(node);
    }

    public void caseASetsubtractSet(ASetsubtractSet node)
    {
        defaultCase(node);
    }

    public void caseASetaddSet(ASetaddSet node)
    {
        defaultCase(node);
    }

    public void caseASetname(ASetname node)
    {
        defaultCase(node);
    }

    /**
     * List head and list tail are separate kinds. A handler for lists must override both, or the
     * tail pieces silently go to defaultCase.
     */
    public void caseAElementlist(AElementlist node)
    {
        defaultCase(node);
    }

    public void caseAElementlisttail(AElementlisttail node)
    {
        defaultCase(node);
    }

    /**
     * The Element alternatives share the empty fallback. Treating one specially takes just its own
     * override, with no change to the others.
     */
    public void caseAIncludeElement(AIncludeElement node)
    {
        defaultCase(node);
    }

    public void caseASubtractElement(ASubtractElement node)
    {
        defaultCase(node);
    }

    public void caseADontincludeElement(ADontincludeElement node)
    {
        defaultCase(node);
    }

    /**
     * Object node and its two head alternatives forward alike. Nothing here records parent–child
     * links, so a subclass that needs them must track them itself, for example through setIn.
     */
    public void caseAObject(AObject node)
    {
        defaultCase(node);
    }

    public void caseAObjectObjecthead(AObjectObjecthead node)
    {
        defaultCase(node);
    }

    public void caseARoomObjecthead(ARoomObjecthead node)
    {
        defaultCase(node);
    }

    /**
     * Each Objectdecl alternative gets its own entry point, so an override can act on one variant
     * without inspecting the node's type.
     */
    public void caseAStateObjectdecl(AStateObjectdecl node)
    {
        defaultCase(node);
    }

    public void caseAActionObjectdecl(AActionObjectdecl node)
    {
        defaultCase(node);
    }

    public void caseACounterObjectdecl(ACounterObjectdecl node)
    {
        defaultCase(node);
    }

    public void caseAMoveblockObjectdecl(AMoveblockObjectdecl node)
    {
        defaultCase(node);
    }

    public void caseAObjectdecl(AObjectdecl node)
    {
        defaultCase(node);
    }

    /**
     * Forwards unchanged. The enter and exit head alternatives below are separate kinds with their
     * own methods.
     */
    public void caseAMoveblock(AMoveblock node)
    {
        defaultCase(node);
    }

    public void caseAEnterMoveblockhead(AEnterMoveblockhead node)
    {
        defaultCase(node);
    }

    public void caseAExitMoveblockhead(AExitMoveblockhead node)
    {
        defaultCase(node);
    }

    /**
     * Label and state declarations, and the state list pieces after them, all go straight to
     * defaultCase. If defaultCase is left empty, they are ignored with no error.
     */
    public void caseALabeldecl(ALabeldecl node)
    {
        defaultCase(node);
    }

    public void caseAStatedecl(AStatedecl node)
    {
        defaultCase(node);
    }

    public void caseAStatelist(AStatelist node)
    {
        defaultCase(node);
    }

    public void caseAStatelisttail(AStatelisttail node)
    {
        defaultCase(node);
    }

    /**
     * The two thread alternatives and the two thread declaration kinds are four distinct entry
     * points. Overriding one does not cover the others.
     */
    public void caseAThreadsimpleThreaddecl(AThreadsimpleThreaddecl node)
    {
        defaultCase(node);
    }

    public void caseAThreadcondThreaddecl(AThreadcondThreaddecl node)
    {
        defaultCase(node);
    }

    public void caseAThreadsimpledecl(AThreadsimpledecl node)
    {
        defaultCase(node);
    }

    public void caseAThreadconddecl(AThreadconddecl node)
    {
        defaultCase(node);
    }

    /**
     * Forwards to the fallback. A params list and its tail arrive through separate methods, below.
     */
    public void caseAFunctiondecl(AFunctiondecl node)
    {
        defaultCase(node);
    }

    public void caseAParams(AParams node)
    {
        defaultCase(node);
    }

    public void caseAParamstail(AParamstail node)
    {
        defaultCase(node);
    }

    /**
     * Timer and counter declarations, with the counter list pieces, forward unchanged. A subclass
     * that collects declarations by overriding defaultCase receives all of them through that one
     * method.
     */
    public void caseATimerdecl(ATimerdecl node)
    {
        defaultCase(node);
    }

    public void caseACounterdecl(ACounterdecl node)
    {
        defaultCase(node);
    }

    public void caseACounterlist(ACounterlist node)
    {
        defaultCase(node);
    }

    public void caseACounterlisttail(ACounterlisttail node)
    {
        defaultCase(node);
    }

    public void caseACounterend(ACounterend node)
    {
        defaultCase(node);
    }

    /**
     * Forwards unchanged, like the start declaration that follows.
     */
    public void caseAActiondecl(AActiondecl node)
    {
        defaultCase(node);
    }

    public void caseAStartdecl(AStartdecl node)
    {
        defaultCase(node);
    }

    /**
     * The command spec node and its head and tail pieces each reach defaultCase separately. A
     * handler that needs the whole spec should override caseACommandspec and read the pieces from
     * there.
     */
    public void caseACommandspec(ACommandspec node)
    {
        defaultCase(node);
    }

    public void caseACommandspechead(ACommandspechead node)
    {
        defaultCase(node);
    }

    public void caseACommandspectail(ACommandspectail node)
    {
        defaultCase(node);
    }

    /**
     * Each Cmd alternative is a separate entry point. A subclass that overrides defaultCase to
     * throw turns every command kind it did not override into an immediate failure instead of a
     * silent skip.
     */
    public void caseAOutputCmd(AOutputCmd node)
    {
        defaultCase(node);
    }

    public void caseAMoveCmd(AMoveCmd node)
    {
        defaultCase(node);
    }

    public void caseASetCmd(ASetCmd node)
    {
        defaultCase(node);
    }

    public void caseAIfCmd(AIfCmd node)
    {
        defaultCase(node);
    }

    public void caseADeclCmd(ADeclCmd node)
    {
        defaultCase(node);
    }

    public void caseAForCmd(AForCmd node)
    {
        defaultCase(node);
    }

    public void caseASetcounterCmd(ASetcounterCmd node)
    {
        defaultCase(node);
    }

    public void caseASettimerCmd(ASettimerCmd node)
    {
        defaultCase(node);
    }

    public void caseALocalCmd(ALocalCmd node)
    {
        defaultCase(node);
    }

    public void caseAFcallCmd(AFcallCmd node)
    {
        defaultCase(node);
    }

    /**
     * A function call node forwards the same way as the FcallCmd alternative above. The two are
     * distinct kinds, and overriding one does not cover the other.
     */
    public void caseAFunctioncall(AFunctioncall node)
    {
        defaultCase(node);
    }

    /**
     * The if statement, its head, both head alternatives and the else part are five separate
     * kinds, and all of them reach the fallback.
     */
    public void caseAIfstmt(AIfstmt node)
    {
        defaultCase(node);
    }

    public void caseAIfstmthead(AIfstmthead node)
    {
        defaultCase(node);
    }

    public void caseACondIfstmtheadhead(ACondIfstmtheadhead node)
    {
        defaultCase(node);
    }

    public void caseACountercondIfstmtheadhead(ACountercondIfstmtheadhead node)
    {
        defaultCase(node);
    }

    public void caseAJustelse(AJustelse node)
    {
        defaultCase(node);
    }

    /**
     * Forwards unchanged. The sequential and parallel head alternatives that follow differ only in
     * kind, so an override is what tells them apart.
     */
    public void caseAForstmt(AForstmt node)
    {
        defaultCase(node);
    }

    public void caseASeqForstmthead(ASeqForstmthead node)
    {
        defaultCase(node);
    }

    public void caseAParForstmthead(AParForstmthead node)
    {
        defaultCase(node);
    }

    /**
     * The and and or alternatives share the fallback. A subclass that evaluates conditions can
     * keep results per node with setOut and read them with getOut from the parent's handler.
     */
    public void caseAAndComparisons(AAndComparisons node)
    {
        defaultCase(node);
    }

    public void caseAOrComparisons(AOrComparisons node)
    {
        defaultCase(node);
    }

    /**
     * Forwards unchanged, as the test alternative and the condlhs node do below.
     */
    public void caseAInfixConditional(AInfixConditional node)
    {
        defaultCase(node);
    }

    public void caseATestConditional(ATestConditional node)
    {
        defaultCase(node);
    }

    public void caseACondlhs(ACondlhs node)
    {
        defaultCase(node);
    }

    /**
     * Each comparison operator alternative reaches defaultCase separately. A subclass that
     * evaluates conditions needs one override per operator it supports, or those operators pass
     * through the empty fallback.
     */
    public void caseACondbiggerConditionalcomparisons(ACondbiggerConditionalcomparisons node)
    {
        defaultCase(node);
    }

    public void caseACondsmallerConditionalcomparisons(ACondsmallerConditionalcomparisons node)
    {
        defaultCase(node);
    }

    public void caseACondbiggerEqConditionalcomparisons(ACondbiggerEqConditionalcomparisons node)
    {
        defaultCase(node);
    }

    public void caseACondequalsConditionalcomparisons(ACondequalsConditionalcomparisons node)
    {
        defaultCase(node);
    }

    public void caseACondsmallerEqConditionalcomparisons(ACondsmallerEqConditionalcomparisons node)
    {
        defaultCase(node);
    }

    public void caseACondnotEqConditionalcomparisons(ACondnotEqConditionalcomparisons node)
    {
        defaultCase(node);
    }

    /**
     * Counter comparison and its left-hand side forward unchanged.
     */
    public void caseAComparisonCounterconditional(AComparisonCounterconditional node)
    {
        defaultCase(node);
    }

    public void caseACountercondlhs(ACountercondlhs node)
    {
        defaultCase(node);
    }

    /**
     * The Value alternatives and the plain int value node all forward to defaultCase. A subclass
     * computing values must override each one it expects to meet.
     */
    public void caseAIntvalue(AIntvalue node)
    {
        defaultCase(node);
    }

    public void caseAStateValue(AStateValue node)
    {
        defaultCase(node);
    }

    public void caseAVarValue(AVarValue node)
    {
        defaultCase(node);
    }

    /**
     * The four Objectstate alternatives and the tail kind route to the fallback independently.
     */
    public void caseAVarObjectstate(AVarObjectstate node)
    {
        defaultCase(node);
    }

    public void caseAContainsObjectstate(AContainsObjectstate node)
    {
        defaultCase(node);
    }

    public void caseANotvarObjectstate(ANotvarObjectstate node)
    {
        defaultCase(node);
    }

    public void caseANotcontainsObjectstate(ANotcontainsObjectstate node)
    {
        defaultCase(node);
    }

    public void caseAObjectstatetail(AObjectstatetail node)
    {
        defaultCase(node);
    }

    /**
     * Output and move statement nodes, including both head levels of a move, forward unchanged.
     */
    public void caseAOutputstmt(AOutputstmt node)
    {
        defaultCase(node);
    }

    public void caseAMovestmt(AMovestmt node)
    {
        defaultCase(node);
    }

    public void caseAMovestmthead(AMovestmthead node)
    {
        defaultCase(node);
    }

    public void caseAMovestmtheadhead(AMovestmtheadhead node)
    {
        defaultCase(node);
    }

    /**
     * Each Setstmt alternative is its own entry point, so a subclass can give each of them
     * distinct behaviour by overriding only that method.
     */
    public void caseASetSetstmt(ASetSetstmt node)
    {
        defaultCase(node);
    }

    public void caseAUnsetSetstmt(AUnsetSetstmt node)
    {
        defaultCase(node);
    }

    public void caseAMaybesetSetstmt(AMaybesetSetstmt node)
    {
        defaultCase(node);
    }

    public void caseAMaybeunsetSetstmt(AMaybeunsetSetstmt node)
    {
        defaultCase(node);
    }

    public void caseANotSetstmt(ANotSetstmt node)
    {
        defaultCase(node);
    }

    public void caseASetsuffix(ASetsuffix node)
    {
        defaultCase(node);
    }

    /**
     * The Counterstmt alternatives all forward to defaultCase. An override of the plus-equals case
     * does not cover the plus-plus case, because they are different kinds.
     */
    public void caseASetCounterstmt(ASetCounterstmt node)
    {
        defaultCase(node);
    }

    public void caseAPlusplusCounterstmt(APlusplusCounterstmt node)
    {
        defaultCase(node);
    }

    public void caseAMinusminusCounterstmt(AMinusminusCounterstmt node)
    {
        defaultCase(node);
    }

    public void caseAPlusequalsCounterstmt(APlusequalsCounterstmt node)
    {
        defaultCase(node);
    }

    public void caseAMinusequalsCounterstmt(AMinusequalsCounterstmt node)
    {
        defaultCase(node);
    }

    /**
     * Timer statement alternatives match the counter ones in shape but are separate kinds with
     * separate methods. Overriding the counter methods leaves these on the fallback.
     */
    public void caseASetTimerstmt(ASetTimerstmt node)
    {
        defaultCase(node);
    }

    public void caseAPlusplusTimerstmt(APlusplusTimerstmt node)
    {
        defaultCase(node);
    }

    public void caseAMinusminusTimerstmt(AMinusminusTimerstmt node)
    {
        defaultCase(node);
    }

    public void caseAPlusequalsTimerstmt(APlusequalsTimerstmt node)
    {
        defaultCase(node);
    }

    public void caseAMinusequalsTimerstmt(AMinusequalsTimerstmt node)
    {
        defaultCase(node);
    }

    /**
     * Both Variable alternatives and both Varordecl alternatives forward unchanged.
     */
    public void caseAIdVariable(AIdVariable node)
    {
        defaultCase(node);
    }

    public void caseAVarVariable(AVarVariable node)
    {
        defaultCase(node);
    }

    public void caseAVarVarordecl(AVarVarordecl node)
    {
        defaultCase(node);
    }

    public void caseADeclVarordecl(ADeclVarordecl node)
    {
        defaultCase(node);
    }

    /**
     * The variable declaration statement, the declaration, the type part and the tail each arrive
     * separately at defaultCase.
     */
    public void caseAVardeclstmt(AVardeclstmt node)
    {
        defaultCase(node);
    }

    public void caseAVardecl(AVardecl node)
    {
        defaultCase(node);
    }

    public void caseAVardeclstmttype(AVardeclstmttype node)
    {
        defaultCase(node);
    }

    public void caseAVardeclstmttail(AVardeclstmttail node)
    {
        defaultCase(node);
    }

    /**
     * Local declaration statement and its list forward unchanged.
     */
    public void caseALocaldeclstmt(ALocaldeclstmt node)
    {
        defaultCase(node);
    }

    public void caseALocallist(ALocallist node)
    {
        defaultCase(node);
    }

    /**
     * Token kinds route to defaultCase too. A defaultCase override that expects only tree nodes
     * must therefore also tolerate tokens whenever they are dispatched here.
     */
    public void caseTBlank(TBlank node)
    {
        defaultCase(node);
    }

    public void caseTLb(TLb node)
    {
        defaultCase(node);
    }

    public void caseTRb(TRb node)
    {
        defaultCase(node);
    }

    public void caseTLbrace(TLbrace node)
    {
        defaultCase(node);
    }

    public void caseTRbrace(TRbrace node)
    {
        defaultCase(node);
    }

    public void caseTPlus(TPlus node)
    {
        defaultCase(node);
    }

    public void caseTPlusplus(TPlusplus node)
    {
        defaultCase(node);
    }

    public void caseTMinus(TMinus node)
    {
        defaultCase(node);
    }

    public void caseTMinusminus(TMinusminus node)
    {
        defaultCase(node);
    }

    /**
     * Forwards unchanged, like each token case around it. Every token kind keeps its own method,
     * so a subclass can react to one token type alone.
     */
    public void caseTMaybeplus(TMaybeplus node)
    {
        defaultCase(node);
    }

    public void caseTMaybeminus(TMaybeminus node)
    {
        defaultCase(node);
    }

    public void caseTPlusequals(TPlusequals node)
    {
        defaultCase(node);
    }

    public void caseTMinusequals(TMinusequals node)
    {
        defaultCase(node);
    }

    public void caseTAnd(TAnd node)
    {
        defaultCase(node);
    }

    public void caseTOr(TOr node)
    {
        defaultCase(node);
    }

    public void caseTNot(TNot node)
    {
        defaultCase(node);
    }

    public void caseTToggle(TToggle node)
    {
        defaultCase(node);
    }

    public void caseTEq(TEq node)
    {
        defaultCase(node);
    }

    public void caseTComma(TComma node)
    {
        defaultCase(node);
    }

    public void caseTDollar(TDollar node)
    {
        defaultCase(node);
    }

    public void caseTColon(TColon node)
    {
        defaultCase(node);
    }

    public void caseTSc(TSc node)
    {
        defaultCase(node);
    }

    public void caseTPeriod(TPeriod node)
    {
        defaultCase(node);
    }

    /**
     * The comparison tokens forward separately from the comparison alternatives above. Overriding
     * one of the two sets does not affect the other.
     */
    public void caseTBigger(TBigger node)
    {
        defaultCase(node);
    }

    public void caseTSmaller(TSmaller node)
    {
        defaultCase(node);
    }

    public void caseTBiggerEq(TBiggerEq node)
    {
        defaultCase(node);
    }

    public void caseTSmallerEq(TSmallerEq node)
    {
        defaultCase(node);
    }

    public void caseTNotEq(TNotEq node)
    {
        defaultCase(node);
    }

    public void caseTEquals(TEquals node)
    {
        defaultCase(node);
    }

    public void caseTContains(TContains node)
    {
        defaultCase(node);
    }

    public void caseTMove(TMove node)
    {
        defaultCase(node);
    }

    public void caseTFrom(TFrom node)
    {
        defaultCase(node);
    }

    public void caseTTo(TTo node)
    {
        defaultCase(node);
    }

    public void caseTObject(TObject node)
    {
        defaultCase(node);
    }

    public void caseTRoom(TRoom node)
    {
        defaultCase(node);
    }

    public void caseTState(TState node)
    {
        defaultCase(node);
    }

    public void caseTCounter(TCounter node)
    {
        defaultCase(node);
    }

    public void caseTTimer(TTimer node)
    {
        defaultCase(node);
    }

    /**
     * Forwards unchanged. A subclass reading a number must override this method or inspect the
     * token from its parent's handler.
     */
    public void caseTNumber(TNumber node)
    {
        defaultCase(node);
    }

    public void caseTFor(TFor node)
    {
        defaultCase(node);
    }

    public void caseTForall(TForall node)
    {
        defaultCase(node);
    }

    public void caseTIf(TIf node)
    {
        defaultCase(node);
    }

    public void caseTElseif(TElseif node)
    {
        defaultCase(node);
    }

    public void caseTElse(TElse node)
    {
        defaultCase(node);
    }

    public void caseTStart(TStart node)
    {
        defaultCase(node);
    }

    public void caseTEnter(TEnter node)
    {
        defaultCase(node);
    }

    public void caseTExit(TExit node)
    {
        defaultCase(node);
    }

    public void caseTThread(TThread node)
    {
        defaultCase(node);
    }

    public void caseTLabel(TLabel node)
    {
        defaultCase(node);
    }

    public void caseTLocal(TLocal node)
    {
        defaultCase(node);
    }

    public void caseTFunction(TFunction node)
    {
        defaultCase(node);
    }

    /**
     * Comment and blank tokens have entry points too, and their default handling is the same empty
     * fallback.
     */
    public void caseTComment(TComment node)
    {
        defaultCase(node);
    }

    public void caseTId(TId node)
    {
        defaultCase(node);
    }

    public void caseTString(TString node)
    {
        defaultCase(node);
    }

    /**
     * End-of-input token, handled like any other. If a subclass's defaultCase is meant to skip it,
     * that method must check for it explicitly.
     */
    public void caseEOF(EOF node)
    {
        defaultCase(node);
    }

    /**
     * Shared fallback for every node kind whose case method a subclass leaves alone. It is empty,
     * so by default every kind is ignored. Overriding it gives a subclass one place to act on, log
     * or reject all kinds it does not handle individually.
     */
    public void defaultCase(Node node)
    {
    }
}
