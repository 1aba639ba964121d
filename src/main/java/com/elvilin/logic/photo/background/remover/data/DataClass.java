package com.elvilin.logic.photo.background.remover.data;

import android.graphics.Path;

/**
 * One entry of DrawView's stroke history: the erased path (null for the placeholder added when a
 * gesture starts) and the stroke width it was drawn with.
 */
public class DataClass {
	public Path path;
	public Integer Stroke;

	public DataClass(Path path, Integer Stroke) {
		this.path = path;
		this.Stroke = Stroke;
	}
}
