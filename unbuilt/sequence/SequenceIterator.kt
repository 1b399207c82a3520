package sequence

import java.util.NoSuchElementException

/**
 * Iterator over a [GeneratorSequence]: the first item comes from the initializer,
 * every further item from the next function, until one of them returns null.
 */
class SequenceIterator(private val sequence: GeneratorSequence) : Iterator<Any> {

    // -2: not started, -1: item consumed, 0: done, 1: item ready
    private var state = -2
    private var nextItem: Any? = null

    /**
     * Moves to state 1 with a ready item, or to 0 for good once the initializer or next function
     * returns null.
     */
    private fun computeNext() {
        val nextState: Int
        val nextItemVal: Any?
        @Suppress("DEPRECATION")
        if (state == -2) {
            nextItemVal = sequence.initializer()
        } else {
            val f = sequence.nextFunction
            val item = nextItem
            @Suppress("UNCHECKED_CAST")
            nextItemVal = f(item!!)
        }
        nextItem = nextItemVal
        nextState = if (nextItemVal == null) 0 else 1
        state = nextState
    }


    override fun hasNext(): Boolean {
        // Both -2 and -1 mean no item is buffered; repeated hasNext() calls compute once and then
        // reuse the buffered item.
        if (state < 0) {
            computeNext()
        }
        return state == 1
    }

    override fun next(): Any {
        if (state < 0) {
            computeNext()
        }

        if (state == 0)
            throw NoSuchElementException()
        @Suppress("UNCHECKED_CAST")
        val result = nextItem as Any
        // Marks the item consumed so the next call derives a new item from it instead of returning
        // it again.
        state = -1
        return result
    }
}
