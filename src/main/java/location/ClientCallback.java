package location;

public interface ClientCallback {
    /**
     * A single abstract method, so implementations can be lambdas.
     */
    void deliver(LocationClient client, p4.i_2.a_2 holder, boolean requested, v5.j_2 finisher);
}
