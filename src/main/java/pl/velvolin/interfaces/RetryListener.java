package pl.velvolin.interfaces;

public interface RetryListener{

    /**
     * This method will be executed when user press on retry option in component. Driver class should implement
     * desired behaviour of component.
     */
    public void onRetry();
}
