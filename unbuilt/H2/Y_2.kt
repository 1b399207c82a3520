/*
 * Y_2 is an abstract node tied to a job through the lateinit job field, which dispose and toString
 * both read, so it must be set first. dispose detaches the node from the job without locks. When
 * the job's state is this node alone, it swaps in z_2.j. When the state is a Q_2 with a non-null
 * c(), it marks the node's next link with an o_2 and calls e() on the next node.
 */
package H2

import M2.j_2
import M2.o_2

abstract class Y_2 : j_2(), G_2, Q_2 {
    override fun b(): Boolean = true
    override fun c(): e0_2? = null
    override fun dispose() {
        val owner = job
        while (true) {
            val stateUpdater = d0_2.b
            val state = stateUpdater.get(owner)
            if (state !is Y_2) {
                if (state is Q_2 && state.c() != null) {
                    // The job keeps its nodes in a list: unlink this node from it.
                    while (true) {
                        val nextUpdater = j_2.b
                        val next = nextUpdater.get(this)
                        // A next link that is already an o_2, or that points back to this node,
                        // means it is already unlinked.
                        if (next is o_2) {
                            return
                        }
                        if (next === this) {
                            return
                        }
                        val nextNode = next as j_2
                        val removedUpdater = j_2.d
                        var removed = removedUpdater.get(nextNode) as o_2?
                        if (removed == null) {
                            removed = o_2(nextNode)
                            removedUpdater.set(nextNode, removed)
                        }
                        do {
                            // A failed compare-and-set is retried while the link is unchanged;
                            // otherwise the inner loop reads the link again.
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                nextNode.e()
                                return
                            }
                        } while (nextUpdater.get(this) === next)
                    }
                }
                return
            }
            if (state !== this) {
                return
            }
            // This node is the job's sole state: reset the job to its empty active state.
            val emptyActive: H_2 = z_2.j
            do {
                // If another thread changed the state, the outer loop reads it again and picks the
                // case anew.
                if (stateUpdater.compareAndSet(owner, state, emptyActive)) {
                    return
                }
            } while (stateUpdater.get(owner) === state)
        }
    }

    lateinit var job: d0_2
    override fun toString(): String = "${this.javaClass.simpleName}@${z_2.g(this)}[job@${z_2.g(job)}]"

    abstract fun j(): Boolean

    abstract fun k(cause: Throwable?)
}
