/*
 * Shared constants: an empty continuation array and two Symbol tokens named NULL and
 * UNINITIALIZED.
 */
package flow;

import common.Symbol;

import coroutines.Continuation;

public abstract class FlowConstants {

    public static final Continuation[] emptyContinuations = new Continuation[0];
    public static final Symbol NULL_TOKEN;
    public static final Symbol UNINITIALIZED_TOKEN;

    static {
        NULL_TOKEN = new Symbol(20, "NULL");
        UNINITIALIZED_TOKEN = new Symbol(20, "UNINITIALIZED");
    }
}
