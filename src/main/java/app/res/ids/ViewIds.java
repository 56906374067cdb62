package app.res.ids;

/**
 * View IDs extracted from main layout resources.
 */
public abstract class ViewIds {

    /**
     * This raw resource id must match the packaged resources.
     */
    public static final int idAction=2131296674;
}
