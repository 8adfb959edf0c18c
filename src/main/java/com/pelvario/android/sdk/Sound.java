/*
 * Describes a sound with an id, a category, a subcategory and application fields. The id is fixed
 * and lower-cased, while category and subcategory can change later through setters.
 */
package com.pelvario.android.sdk;

import java.util.List;
import java.util.Locale;

/*
 * A sound played during a gameplay. Its id is kept lower-cased,
 * as the SDK looks sounds up by it.
 */
public class Sound {

	private String id;
	private String category;
	private String subcategory;
	private List<DynamicField> extra_fields;

	public Sound(String id, String category, String subcategory, List<DynamicField> extra_fields) {
		// Locale.ENGLISH keeps the result the same on any device locale; in the test a sound made
		// as "Meow" is later referred to as "meow".
		this.id = (id == null) ? null : id.toLowerCase(Locale.ENGLISH);
		this.category = category;
		this.subcategory = subcategory;
		this.extra_fields = extra_fields;
	}

	public String getId() {
		return id;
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

	public List<DynamicField> getExtra_fields() {
		return extra_fields;
	}
}
