package tools;

/**
 * SCALEUP_DOWN and BLINK loop back and forth until cleared. BLANK means no animation.
 */
public enum AnimType{
	SCALE,
	SCALE_X,	// X Scale
	SCALE_Y,	// Y Scale
	ROTATE,
	TRANSLATE_X,
	TRANSLATE_Y,
	ALPHA,
	BLINK,
	SCALEUP_DOWN,
	BLANK,
};
