package app.res.ids;

/**
 * Styleable attribute arrays and their indices.
 */
public abstract class ResAttrs {

    // Indices into the attribute arrays
    public static final int indexB=0;
    /**
     * Every index is 0 because each attribute array holds one entry.
     */
    public static final int indexD=0;
    public static final int indexF=0;

    public static final int[] attrsA={16842755};

    public static final int[] attrsC={16842755};

    public static final int[] attrsE={2130968891};
}
