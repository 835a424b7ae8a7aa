package view.translation;

import app.coroutine.Continuation;

import channels.ChannelIterator;

import coroutines.ContinuationImpl;

/**
 * Holds a suspended processEvents call between resumptions. L$0, L$1 and label carry its state
 * across suspension points.
 */
public final class TranslationContinuation extends ContinuationImpl {
    public ContentCaptureManager L$0;
    public ChannelIterator L$1;
    public int label;
    public Object result;
    public final ContentCaptureManager this$0;

    public TranslationContinuation(ContentCaptureManager manager, Continuation continuation) {
        super(continuation);
        this.this$0 = manager;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit tells processEvents to resume with this continuation instead of
        // making a new one.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.processEvents(this);
    }
}
