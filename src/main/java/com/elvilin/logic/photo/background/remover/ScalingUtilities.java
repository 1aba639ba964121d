package com.elvilin.logic.photo.background.remover;

public class ScalingUtilities {

	public static enum ScalingLogic {
		/**
		 * FIT is looked up by name with valueOf("FIT"), so renaming it breaks MainActivity at
		 * runtime.
		 */
		CROP, FIT
	}
}
