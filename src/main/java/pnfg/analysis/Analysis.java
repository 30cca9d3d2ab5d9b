/*
 * Declares the visitor contract for the pnfg syntax tree: an implementation gets one void callback
 * per node class, both grammar alternatives (A-prefixed) and tokens (T-prefixed), plus the Start
 * root and EOF. It also gets a per-node store of two Object values, written with setIn/setOut and
 * read with getIn/getOut. The case methods return nothing, so the store (or the implementation's
 * own fields) is how one callback hands a result to another. The interface fixes no order of
 * calls; any sequencing comes from whatever code invokes the callbacks.
 */
package pnfg.analysis;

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
import pnfg.node.Switch;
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

/**
 * Extends Switch, so an Analysis can be passed wherever a Switch is expected. Being an interface,
 * every concrete implementer must supply every method below. Adding a node class therefore means
 * adding its case method here and in each implementation.
 */
public interface Analysis extends Switch
{
    /**
     * Returns the value stored for this node by setIn, typed as Object. The caller must cast it to
     * whatever type the writer stored.
     */
    Object getIn(Node node);
    /**
     * Attaches an arbitrary value to a node. A common use is to pass context down to a child
     * before its callback runs. The interface does not say whether a second call replaces the
     * first.
     */
    void setIn(Node node, Object o);
    /**
     * Reads the value stored by setOut. With void case methods, this is how a parent can collect a
     * result computed while handling a child.
     */
    Object getOut(Node node);
    /**
     * Stores a node's result. For instance, an implementation handling AIntvalue could call
     * setOut(node, Integer.valueOf(5)), and the enclosing comparison's handler could later read
     * getOut on that child and cast the result back to Integer.
     */
    void setOut(Node node, Object o);

    /**
     * Start is the tree root type, kept apart from AProgram, so an implementation gets a callback
     * both for the root and for the program node it holds.
     */
    void caseStart(Start node);
    /**
     * Callback for the program node. Any work that must see every declaration section can start
     * here or in caseStart.
     */
    void caseAProgram(AProgram node);
    /**
     * Callbacks ending in Decls take one concrete class each. An implementation that treats the
     * sections alike must route each method to shared code itself, because Java picks the method
     * by its name, not by a common supertype.
     */
    void caseASetDecls(ASetDecls node);
    void caseAObjectDecls(AObjectDecls node);
    void caseAActionsDecls(AActionsDecls node);
    void caseAStartDecls(AStartDecls node);
    void caseATimerDecls(ATimerDecls node);
    void caseAThreadDecls(AThreadDecls node);
    void caseAFunctionDecls(AFunctionDecls node);
    /**
     * The three Set alternatives (simple, subtract, add) have distinct callbacks. Code that only
     * needs to read set contents must still implement all three.
     */
    void caseASetsimpleSet(ASetsimpleSet node);
    void caseASetsubtractSet(ASetsubtractSet node);
    void caseASetaddSet(ASetaddSet node);
    void caseASetname(ASetname node);
    /**
     * The list class and its tail class are separate callbacks. The same split recurs for states,
     * params, counters, command specs and variable declarations, so list handling must be written
     * in both methods of each pair.
     */
    void caseAElementlist(AElementlist node);
    void caseAElementlisttail(AElementlisttail node);
    /**
     * Each element alternative (include, subtract, dont-include) gets its own method. A missing
     * one would make the implementing class fail to compile unless it is abstract.
     */
    void caseAIncludeElement(AIncludeElement node);
    void caseASubtractElement(ASubtractElement node);
    void caseADontincludeElement(ADontincludeElement node);
    /**
     * The object callback is followed by two head alternatives, object and room. Each has a
     * separate method, so room-specific handling belongs in caseARoomObjecthead.
     */
    void caseAObject(AObject node);
    void caseAObjectObjecthead(AObjectObjecthead node);
    void caseARoomObjecthead(ARoomObjecthead node);
    /**
     * Each Objectdecl alternative (state, action, counter, moveblock) has its own callback,
     * alongside a separate one for the plain AObjectdecl class.
     */
    void caseAStateObjectdecl(AStateObjectdecl node);
    void caseAActionObjectdecl(AActionObjectdecl node);
    void caseACounterObjectdecl(ACounterObjectdecl node);
    void caseAMoveblockObjectdecl(AMoveblockObjectdecl node);
    void caseAObjectdecl(AObjectdecl node);
    void caseAMoveblock(AMoveblock node);
    void caseAEnterMoveblockhead(AEnterMoveblockhead node);
    void caseAExitMoveblockhead(AExitMoveblockhead node);
    void caseALabeldecl(ALabeldecl node);
    void caseAStatedecl(AStatedecl node);
    void caseAStatelist(AStatelist node);
    void caseAStatelisttail(AStatelisttail node);
    /**
     * Thread declarations come as a simple and a conditional alternative of Threaddecl, each with
     * a matching decl class that has its own method.
     */
    void caseAThreadsimpleThreaddecl(AThreadsimpleThreaddecl node);
    void caseAThreadcondThreaddecl(AThreadcondThreaddecl node);
    void caseAThreadsimpledecl(AThreadsimpledecl node);
    void caseAThreadconddecl(AThreadconddecl node);
    /**
     * Function declarations, their params and function calls (caseAFunctioncall) are separate
     * callbacks. Matching a call against a declaration needs state the implementation keeps
     * itself, such as a table filled during caseAFunctiondecl.
     */
    void caseAFunctiondecl(AFunctiondecl node);
    void caseAParams(AParams node);
    void caseAParamstail(AParamstail node);
    void caseATimerdecl(ATimerdecl node);
    void caseACounterdecl(ACounterdecl node);
    void caseACounterlist(ACounterlist node);
    void caseACounterlisttail(ACounterlisttail node);
    void caseACounterend(ACounterend node);
    void caseAActiondecl(AActiondecl node);
    void caseAStartdecl(AStartdecl node);
    /**
     * The command spec callback sits beside its head and tail callbacks, so all three must be
     * implemented even if only one does real work.
     */
    void caseACommandspec(ACommandspec node);
    void caseACommandspechead(ACommandspechead node);
    void caseACommandspectail(ACommandspectail node);
    /**
     * Each Cmd alternative (output, move, set, if, decl, for, setcounter, settimer, local, fcall)
     * dispatches to its own method, so a new command kind needs a new method here.
     */
    void caseAOutputCmd(AOutputCmd node);
    void caseAMoveCmd(AMoveCmd node);
    void caseASetCmd(ASetCmd node);
    void caseAIfCmd(AIfCmd node);
    void caseADeclCmd(ADeclCmd node);
    void caseAForCmd(AForCmd node);
    void caseASetcounterCmd(ASetcounterCmd node);
    void caseASettimerCmd(ASettimerCmd node);
    void caseALocalCmd(ALocalCmd node);
    void caseAFcallCmd(AFcallCmd node);
    void caseAFunctioncall(AFunctioncall node);
    /**
     * The if statement, its head, two headhead alternatives (plain condition and counter
     * condition) and the else part are all distinct callbacks.
     */
    void caseAIfstmt(AIfstmt node);
    void caseAIfstmthead(AIfstmthead node);
    void caseACondIfstmtheadhead(ACondIfstmtheadhead node);
    void caseACountercondIfstmtheadhead(ACountercondIfstmtheadhead node);
    void caseAJustelse(AJustelse node);
    /**
     * The for statement has sequential and parallel head alternatives, each with its own callback.
     * Code that differs between them belongs in caseASeqForstmthead and caseAParForstmthead.
     */
    void caseAForstmt(AForstmt node);
    void caseASeqForstmthead(ASeqForstmthead node);
    void caseAParForstmthead(AParForstmthead node);
    /**
     * And and or combinations of comparisons get separate callbacks, so any short-circuit
     * behaviour is up to the implementation.
     */
    void caseAAndComparisons(AAndComparisons node);
    void caseAOrComparisons(AOrComparisons node);
    /**
     * Infix and test conditionals are distinct alternatives, and the condition's left side has its
     * own callback in caseACondlhs.
     */
    void caseAInfixConditional(AInfixConditional node);
    void caseATestConditional(ATestConditional node);
    void caseACondlhs(ACondlhs node);
    /**
     * Each relational alternative (bigger, smaller, bigger-or-equal, equals, smaller-or-equal,
     * not-equal) has its own method. An evaluator must pick the matching operator in each.
     */
    void caseACondbiggerConditionalcomparisons(ACondbiggerConditionalcomparisons node);
    void caseACondsmallerConditionalcomparisons(ACondsmallerConditionalcomparisons node);
    void caseACondbiggerEqConditionalcomparisons(ACondbiggerEqConditionalcomparisons node);
    void caseACondequalsConditionalcomparisons(ACondequalsConditionalcomparisons node);
    void caseACondsmallerEqConditionalcomparisons(ACondsmallerEqConditionalcomparisons node);
    void caseACondnotEqConditionalcomparisons(ACondnotEqConditionalcomparisons node);
    /**
     * Counter conditions use their own comparison and left-side classes rather than the general
     * conditional ones.
     */
    void caseAComparisonCounterconditional(AComparisonCounterconditional node);
    void caseACountercondlhs(ACountercondlhs node);
    /**
     * Values come as int, state and var alternatives. A handler that computes a value can store it
     * with setOut for the enclosing comparison to read.
     */
    void caseAIntvalue(AIntvalue node);
    void caseAStateValue(AStateValue node);
    void caseAVarValue(AVarValue node);
    /**
     * Objectstate alternatives cover var, contains and their negated forms, each with a separate
     * method, plus one for the tail class.
     */
    void caseAVarObjectstate(AVarObjectstate node);
    void caseAContainsObjectstate(AContainsObjectstate node);
    void caseANotvarObjectstate(ANotvarObjectstate node);
    void caseANotcontainsObjectstate(ANotcontainsObjectstate node);
    void caseAObjectstatetail(AObjectstatetail node);
    /**
     * Output and move statements, with the move head and headhead classes, each get a callback.
     */
    void caseAOutputstmt(AOutputstmt node);
    void caseAMovestmt(AMovestmt node);
    void caseAMovestmthead(AMovestmthead node);
    void caseAMovestmtheadhead(AMovestmtheadhead node);
    /**
     * Each Setstmt alternative (set, unset, maybeset, maybeunset, not) is its own method, followed
     * by the suffix callback.
     */
    void caseASetSetstmt(ASetSetstmt node);
    void caseAUnsetSetstmt(AUnsetSetstmt node);
    void caseAMaybesetSetstmt(AMaybesetSetstmt node);
    void caseAMaybeunsetSetstmt(AMaybeunsetSetstmt node);
    void caseANotSetstmt(ANotSetstmt node);
    void caseASetsuffix(ASetsuffix node);
    /**
     * Counter and timer statements use parallel sets of alternatives (set, ++, --, +=, -=) but
     * separate classes. Logic shared between them must be factored out by the implementation.
     */
    void caseASetCounterstmt(ASetCounterstmt node);
    void caseAPlusplusCounterstmt(APlusplusCounterstmt node);
    void caseAMinusminusCounterstmt(AMinusminusCounterstmt node);
    void caseAPlusequalsCounterstmt(APlusequalsCounterstmt node);
    void caseAMinusequalsCounterstmt(AMinusequalsCounterstmt node);
    void caseASetTimerstmt(ASetTimerstmt node);
    void caseAPlusplusTimerstmt(APlusplusTimerstmt node);
    void caseAMinusminusTimerstmt(AMinusminusTimerstmt node);
    void caseAPlusequalsTimerstmt(APlusequalsTimerstmt node);
    void caseAMinusequalsTimerstmt(AMinusequalsTimerstmt node);
    /**
     * Variable has id and var alternatives, and Varordecl has var and decl alternatives. All four
     * need callbacks.
     */
    void caseAIdVariable(AIdVariable node);
    void caseAVarVariable(AVarVariable node);
    void caseAVarVarordecl(AVarVarordecl node);
    void caseADeclVarordecl(ADeclVarordecl node);
    void caseAVardeclstmt(AVardeclstmt node);
    void caseAVardecl(AVardecl node);
    void caseAVardeclstmttype(AVardeclstmttype node);
    void caseAVardeclstmttail(AVardeclstmttail node);
    /**
     * Local declaration statements and their list class close the alternative callbacks. Token
     * callbacks follow.
     */
    void caseALocaldeclstmt(ALocaldeclstmt node);
    void caseALocallist(ALocallist node);

    /**
     * From here every token class has a callback. Even tokens an analysis ignores need at least an
     * empty method.
     */
    void caseTBlank(TBlank node);
    void caseTLb(TLb node);
    void caseTRb(TRb node);
    void caseTLbrace(TLbrace node);
    void caseTRbrace(TRbrace node);
    void caseTPlus(TPlus node);
    void caseTPlusplus(TPlusplus node);
    void caseTMinus(TMinus node);
    void caseTMinusminus(TMinusminus node);
    void caseTMaybeplus(TMaybeplus node);
    void caseTMaybeminus(TMaybeminus node);
    void caseTPlusequals(TPlusequals node);
    void caseTMinusequals(TMinusequals node);
    void caseTAnd(TAnd node);
    void caseTOr(TOr node);
    void caseTNot(TNot node);
    void caseTToggle(TToggle node);
    void caseTEq(TEq node);
    void caseTComma(TComma node);
    void caseTDollar(TDollar node);
    void caseTColon(TColon node);
    void caseTSc(TSc node);
    void caseTPeriod(TPeriod node);
    void caseTBigger(TBigger node);
    void caseTSmaller(TSmaller node);
    void caseTBiggerEq(TBiggerEq node);
    void caseTSmallerEq(TSmallerEq node);
    void caseTNotEq(TNotEq node);
    void caseTEquals(TEquals node);
    void caseTContains(TContains node);
    void caseTMove(TMove node);
    void caseTFrom(TFrom node);
    void caseTTo(TTo node);
    void caseTObject(TObject node);
    void caseTRoom(TRoom node);
    void caseTState(TState node);
    void caseTCounter(TCounter node);
    void caseTTimer(TTimer node);
    void caseTNumber(TNumber node);
    void caseTFor(TFor node);
    void caseTForall(TForall node);
    void caseTIf(TIf node);
    void caseTElseif(TElseif node);
    void caseTElse(TElse node);
    void caseTStart(TStart node);
    void caseTEnter(TEnter node);
    void caseTExit(TExit node);
    void caseTThread(TThread node);
    void caseTLabel(TLabel node);
    void caseTLocal(TLocal node);
    void caseTFunction(TFunction node);
    /**
     * Comment tokens also get a callback, so an implementation must define this method whether or
     * not such tokens reach it.
     */
    void caseTComment(TComment node);
    void caseTId(TId node);
    void caseTString(TString node);
    /**
     * End-of-input has its own callback, separate from every token case above.
     */
    void caseEOF(EOF node);
}
