package app.res.resources;

/**
 * Layout resource IDs extracted from project resources.
 */
public abstract class LayoutRes {

    /**
     * These raw layout ids must match the packaged resources.
     */
    public static final int layoutItemA=2131558402;
    public static final int layoutItemB=2131558405;
}
