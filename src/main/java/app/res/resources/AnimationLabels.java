package app.res.resources;

import com.jaldalia.genlang.R;

/**
 * Anim ids of the big text animations; 0 runs none.
 */
public abstract class AnimationLabels {

    public static final int nothingLabel = 0;
    public static final int pulsingLabel = R.anim.anim_pulsing;
    public static final int flashingLabel = R.anim.anim_flashing;
    public static final int rotatingLabel = R.anim.anim_rotating;
    public static final int yrotateLabel = R.anim.anim_yrotate;
}
