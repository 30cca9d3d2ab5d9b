package pnfg.dfa;

import java.util.HashSet;
import java.util.Stack;

import pnfg.HIR;
import pnfg.dfa.app.CommonFlowSet;
import pnfg.ir.BranchNode;
import pnfg.ir.CFG;
import pnfg.ir.CFGNode;
import pnfg.util.DotOutput;

/**
 * Prints each CFG node with its class name, and adds the node and its edges to dot; the
 * traversal runs from the constructor.
 */
public class CfgPrinter extends AForwardAnalysis {
    DotOutput dot;
    HashSet<CFGNode> seen = new HashSet<CFGNode>();

    public CfgPrinter(HIR hir, CFG cfg, DotOutput dot) {
	super(hir, cfg, null);
	this.dot = dot;
	setSkipEnterAndExitBlock(true);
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
       // A node is reached once per binding of the action's parameter, but drawn once.
       if (!seen.add(from)) return;
       dot.addNode(name(from), "[label=\"" + from.toDot().replace("\"", "\\\"") + "\"]");
       if (from instanceof BranchNode) {
	   dot.addEdge(name(from), name(((BranchNode) from).trueBranch), "[label=\"true\"]");
	   if (((BranchNode) from).falseBranch != null)
	       dot.addEdge(name(from), name(((BranchNode) from).falseBranch), "[label=\"false\"]");
       }
       if (from.postNode != null)
	   dot.addEdge(name(from), name(from.postNode), null);
    }

    private String name(CFGNode node) {
	return cfg.actionName + "#" + Integer.toHexString(System.identityHashCode(node));
    }
}
