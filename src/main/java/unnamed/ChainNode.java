/*
 * Base node of a parent-linked chain. Each node tracks its completion, cancellation and state.
 * Completing a node also completes its ancestors, while cancelling affects only the node itself.
 * Subclasses supply a text description and a byte encoding.
 */
package unnamed;

public abstract class ChainNode {

    public boolean completed = false; // 是否已经完成
    public boolean cancelled = false; // 是否被取消
    public ChainNode parent; // 父节点
    public NodeState state = NodeState.DEFAULT; // 当前状态

    static {
        // Registers the class once, when ChainNode is first initialized.
        ClassRegistry.register(ChainNode.class);
    }

    public final NodeState getState() {
        return state;
    }

    public final boolean isCompleted() {
        return completed;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public abstract void describe(StringBuffer buffer);

    public abstract byte[] encode();

    /**
     * 完成该节点
     */
    public void complete() {
        // The completed flag is set before recursing. The walk up the chain stops at the first
        // ancestor that is already complete, so a completed parent is not completed again.
        completed = true;
        if (parent != null && !parent.isCompleted()) {
            parent.complete();
        }
    }

    public void cancel() {
        // Unlike complete, cancel does not reach the parent.
        cancelled = true;
    }

    public void setParent(ChainNode parent) {
        this.parent = parent;
    }

    public void setState(NodeState state) {
        this.state = state;
    }

}
