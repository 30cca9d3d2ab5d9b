package pnfg.ir;

public class CFG {

	public StartNode start;
	public FinishNode finish;
	public String actionName;
	public String triggerName;

	public CFG(StartNode start, FinishNode finish){
		this(start, finish, "unknown", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public CFG(StartNode start, FinishNode finish, String actionName){
		this(start, finish, actionName, ""); //$NON-NLS-1$
	}

	public CFG(StartNode start, FinishNode finish, String actionName, String triggerName) {
		this.start = start;
		this.finish = finish;
		this.actionName = actionName;
		this.triggerName = triggerName;
	}

	/**
	 * Determine if <code>c</code> is a start action handler
	 * @param c
	 * @return
	 */
	public static boolean isStartAction(CFG c) {
		// A start handler has a global start node with no spec. A null CFG gives false.
		return c != null && c.start.spec == null && c.start.global;
	}

	/**
	 * Determine if this CFG is a start action handler
	 * @return
	 */
	public boolean isStartAction() {
		return start.spec == null && start.global;
	}

	public String toString(){
		return this.actionName;
	}

	/**
	 * returns true if this is a global action handler
	 * and false otherwise.
	 * @return
	 */
	public boolean isGlobal() {
		return start.global;
	}

	public boolean equals(Object o){
		CFG cfgObj = (CFG) o;
		return (this.start.equals(cfgObj.start) && this.finish.equals(cfgObj.finish));
	}

	public boolean isIfOnlyAction(){
		// True when the body is one if statement: the start's successor is the branch whose merge
		// node directly precedes finish.
		if (finish.preNode instanceof MergeNode && ((MergeNode) finish.preNode).bn == start.postNode)
			return true;
		return false;
	}

	public boolean isEnterBlock() {
		return isTypedBlock("enter"); //$NON-NLS-1$
	}

	public boolean isExitBlock(){
		return isTypedBlock("exit"); //$NON-NLS-1$
	}

	/**
	 * Needs a colon after the first character and the type word after it, e.g. "[hall:enter]"
	 * matches "enter" but "enter" alone does not.
	 */
	private boolean isTypedBlock(String type) {
		int begin = actionName.indexOf(":"); //$NON-NLS-1$
		if (begin > 0 && actionName.indexOf(type, begin) > 0)
			return true;
		return false;
	}

	/**
	 * Compute the size of the CFG
	 * @return int size
	 */
	public int size() {
		return sizeR(this.start);
	}

	/**
	 * A branch recurses into both arms and then resumes after its merge node. Reaching a merge
	 * node ends the walk of an arm, which leaves the merge node to its branch. A null arm counts
	 * as zero.
	 */
	private int sizeR(CFGNode curr){
		int count = 0;
		while(curr != null){
			count++;
			if(curr instanceof BranchNode){
				count += sizeR(((BranchNode) curr).trueBranch); 
				count += sizeR(((BranchNode) curr).falseBranch);
				count++;
				// the merge node is counted above and skipped below
				curr = ((BranchNode) curr).postNode;
			}else if(curr instanceof MergeNode){
				return count - 1;
			}
			curr = curr.postNode;
		}
		return count;
	}

}
