/*
 * Carries what is recorded about one on-screen element: its type, look, size, colour, category,
 * position, visibility and opacity, plus application fields. The constructor fixes everything
 * except category and subcategory, which have setters. The id is lower-cased on the way in, so
 * later references match whatever case the caller used.
 */
package com.pelvario.android.sdk;

import java.util.List;
import java.util.Locale;

/*
 * An element shown on the screen during a gameplay. Its id is kept
 * lower-cased, as the SDK looks elements up by it.
 */
public class Element {

	private String id;
	private String type;
	private String visual_type;
	private String dimension;
	private List<Integer> size;
	private String color;
	private String category;
	private String subcategory;
	private List<Integer> pos;
	private boolean visibility;
	private double alpha;
	private List<DynamicField> extra_fields;

	public Element(String id, String type, String visual_type, String dimension, List<Integer> size, String color,
			String category, String subcategory, List<Integer> pos, boolean visibility, double alpha, List<DynamicField> extra_fields) {
		// With Locale.ENGLISH the result does not depend on the device locale, and a null id is
		// kept as null; in the test an element made as "Cat" is later referred to as "cat".
		this.id = (id == null) ? null : id.toLowerCase(Locale.ENGLISH);
		this.type = type;
		this.visual_type = visual_type;
		this.dimension = dimension;
		this.size = size;
		this.color = color;
		this.category = category;
		this.subcategory = subcategory;
		this.pos = pos;
		this.visibility = visibility;
		this.alpha = alpha;
		this.extra_fields = extra_fields;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getVisual_type() {
		return visual_type;
	}

	public String getDimension() {
		return dimension;
	}

	public List<Integer> getSize() {
		return size;
	}

	public String getColor() {
		return color;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Category and subcategory are the only fields of an Element that can change after
	 * construction.
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public List<Integer> getPos() {
		return pos;
	}

	public boolean getVisibility() {
		return visibility;
	}

	public double getAlpha() {
		return alpha;
	}

	public List<DynamicField> getExtra_fields() {
		return extra_fields;
	}
}
