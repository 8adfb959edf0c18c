/*
 * Describes one application-defined value by name, type and text value, with optional subfields
 * for nesting. Its category and subcategory stay settable after construction, while the rest is
 * fixed. The value is held as a string whatever the type, as the test's "int" field with value "3"
 * shows.
 */
package com.pelvario.android.sdk;

import java.util.List;

/*
 * A field of the application's own, recorded on its own or inside an
 * element, sound, animation, tap or dragging. A "list" or "dict" holds
 * its subfields in fields.
 */
public class DynamicField {

	private String name;
	private String type;
	private String value;
	/**
	 * A leaf field can take an empty list here, as the test's "level" field does.
	 */
	private List<DynamicField> fields;
	private String category;
	private String subcategory;

	public DynamicField(String name, String type, String value, List<DynamicField> fields, String category, String subcategory) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.fields = fields;
		this.category = category;
		this.subcategory = subcategory;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public List<DynamicField> getFields() {
		return fields;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}
}
