/*
 * Base class for flows whose values pass through a channel. It holds the coroutine context, buffer
 * capacity and overflow policy that shape that channel. collect opens a coroutineScope that runs a
 * CollectBlock for the given collector and this flow. produceIn builds a channel from the capacity
 * and policy and starts a ProducerCoroutine that runs a ProduceAction bound to this flow.
 * Subclasses supply produce.
 */
package flow;

import actions.ProduceAction;

import text.StringUtil;

import words.WordUtil;

import jobs.CoroutineScope;
import jobs.CoroutineStart;
import jobs.CoroutinesKt;

import basics.Unit;

import collections.CollectionsKt;

import channels.BufferOverflow;
import channels.Channel;
import channels.ProducerCoroutine;
import channels.ProducerScope;
import channels.ReceiveChannel;

import blocks.CollectBlock;

import streams.Flow;
import streams.FlowCollector;

import coroutines.CoroutineContext;
import coroutines.Continuation;
import coroutines.EmptyCoroutineContext;

import intrinsics.CoroutineSingletons;

import java.util.ArrayList;

public abstract class ChannelFlow implements Flow {

    public final CoroutineContext context;
    public final int capacity;
    public final BufferOverflow onBufferOverflow;

    public ChannelFlow(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        this.context = context;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
    }

    @Override
    public Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object coroutineScope = CoroutinesKt.coroutineScope(new CollectBlock(flowCollector, this, null, 2), continuation);
        // Passes the suspension marker through unchanged so that the caller suspends too; any
        // other result is reported as Unit.
        return coroutineScope == CoroutineSingletons.COROUTINE_SUSPENDED ? coroutineScope : Unit.INSTANCE;
    }

    public Flow fuse() {
        // Returns null in this base class.
        return null;
    }

    public String describeSource() {
        // Null here, which makes toString leave out a source entry.
        return null;
    }

    public ReceiveChannel produceIn(CoroutineScope coroutineScope) {
        int i = capacity;
        // A capacity of -3 is handed to the channel as -2; every other value passes through as
        // given.
        if (i == -3) {
            i = -2;
        }
        ProduceAction produceAction = new ProduceAction(this, null, 1);
        BufferOverflow bufferOverflow = onBufferOverflow;
        Channel channel = WordUtil.createChannel(i, bufferOverflow, 4);
        ProducerCoroutine producerCoroutine = new ProducerCoroutine(CoroutinesKt.newCoroutineContext(coroutineScope, context), channel);
        // Requests an ATOMIC start, and returns the producer coroutine itself as the
        // ReceiveChannel.
        producerCoroutine.start(CoroutineStart.ATOMIC, producerCoroutine, produceAction);
        return producerCoroutine;
    }

    public abstract Object produce(ProducerScope producerScope, ProduceAction produceAction);

    @Override
    public String toString() {
        ArrayList arrayList = new ArrayList(4);
        String describeSource = describeSource();
        if (describeSource != null) {
            arrayList.add(describeSource);
        }
        // Each setting is listed only when it differs from EmptyCoroutineContext, capacity -3 or
        // SUSPEND. For example, a flow with capacity 64 and the other settings at their defaults
        // yields the entry capacity=64 after the class name and the opening bracket.
        Object obj = EmptyCoroutineContext.INSTANCE;
        CoroutineContext coroutineContext = context;
        if (coroutineContext != obj) {
            arrayList.add("context=" + coroutineContext);
        }
        int i = capacity;
        if (i != -3) {
            arrayList.add("capacity=" + i);
        }
        BufferOverflow bufferOverflow = BufferOverflow.SUSPEND;
        BufferOverflow bufferOverflow2 = onBufferOverflow;
        if (bufferOverflow2 != bufferOverflow) {
            arrayList.add("onBufferOverflow=" + bufferOverflow2);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getClass().getSimpleName());
        stringBuilder.append('[');
        return StringUtil.appendAndBuild(stringBuilder, CollectionsKt.joinToString(arrayList, ", ", null, null, 0, null, 62), ']');
    }
}
