package z.hol.view.state.base;

/** The state a loading module reports: one of the loading-state layout's states. */
public class LoadingState {
    private z.hol.loadingstate.LoadingStateLayout.State state = z.hol.loadingstate.LoadingStateLayout.State.NORMAL;

    public z.hol.loadingstate.LoadingStateLayout.State getState() {
        return state;
    }

    public void setState(z.hol.loadingstate.LoadingStateLayout.State state) {
        this.state = state;
    }
}
