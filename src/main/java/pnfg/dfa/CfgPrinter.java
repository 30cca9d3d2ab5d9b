package pnfg.dfa;

import java.util.Stack;

import pnfg.HIR;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;

/**
 * Prints each CFG node with its class name; the traversal runs from the constructor.
 */
public class CfgPrinter extends AForwardAnalysis {
    public CfgPrinter(HIR hir, CFG cfg) {
	super(hir, cfg, null);
	doAnalysis();
    }

    public void beforeAnalyze(CFGNode node) {
    }

    /**
     * The given initial set is ignored; the pass starts from an empty flow set.
     */
    public void initialize(IFlowSet init) {
	beforeFlow = new CommonFlowSet(hir);
    }

    public void visitNode(CFGNode from, Stack<VarValue> varStack, Stack<PathInfo> autoStack) {
       System.out.print(from + "\t");
       System.out.println(from.getClass().getSimpleName() + "\n");
    }
}
