package backend;

/**
 * One area of the API (browse, account, observed, ...). Every class of package backend whose name ends in
 * "Routes" and that implements Area is found at start and asked to register its routes.
 */
public interface Area {
    void register(BackendServer server, Router router);
}
