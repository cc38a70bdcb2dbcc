package location;

public final class ConnectedCallback implements p4.i_2.b_2<o5.d_2> {
    public final LocationCallbackRelay owner;

    public ConnectedCallback(LocationCallbackRelay owner) {
        this.owner = owner;
    }

    @Override
    public final void b() {
    }

    /**
     * Whatever result arrives, this always signals flush completion on the owner's holder.
     */
    @Override
    public final void a(o5.d_2 result) {
        CallbackHolder holder = this.owner.getHolder();
        holder.onFlushComplete();
    }
}
