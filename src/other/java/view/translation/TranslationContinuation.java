package view.translation;

import app.coroutine.Continuation;

import channels.ChannelIterator;

import coroutines.ContinuationImpl;

/**
 * Holds a suspended processEvents call between resumptions. savedManager, iterator and label carry its state
 * across suspension points.
 */
public final class TranslationContinuation extends ContinuationImpl {
    public ContentCaptureManager savedManager;
    public ChannelIterator iterator;
    public int label;
    public Object result;
    public final ContentCaptureManager manager;

    public TranslationContinuation(ContentCaptureManager manager, Continuation continuation) {
        super(continuation);
        this.manager = manager;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit tells processEvents to resume with this continuation instead of
        // making a new one.
        this.label |= Integer.MIN_VALUE;
        return this.manager.processEvents(this);
    }
}
