package com.elvilin.logic.photo.background.remover;

/**
 * Modes for Constant.createScaledBitmap; every call in MainActivity passes FIT.
 */
public class ScalingUtilities {

	public static enum ScalingLogic {
		CROP, FIT
	}
}
