/*
 * Abstract slot handling: either try to reserve a slot or reserve continuations for it.
 */
package flow;

import coroutines.Continuation;

public abstract class SlotAllocator {

    public abstract boolean tryReserve(Slot slot);

    public abstract Continuation[] reserveSlots(Slot slot);
}
