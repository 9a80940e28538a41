/*
 * Category parameter field that also carries its chain of parent categories as id/name pairs. Both
 * getters read the last pair as the nearest parent and return null when the list is null or empty.
 * clearParentCategories resets the list to null.
 */
package pl.velvolin.data.fields;

import java.io.Serializable;
import java.util.ArrayList;

import pl.velvolin.data.parameters.ParameterDefinition;
import pl.velvolin.logic.SerializablePair;

public class CategoryParameterField extends ParameterField implements Serializable {

	public CategoryParameterField(String key, String label, String icon) {
		super(key, label, icon);
	}

	public CategoryParameterField(ParameterDefinition definition) {
		super(definition);
	}

	public CategoryParameterField(String name, String key, String label, String icon, boolean isVisible) {
		super(name, key, label, icon, isVisible);
	}

	public CategoryParameterField(String name, String key, String label, String icon) {
		super(name, key, label, icon);
	}

	/**
	 * In each pair, first is the id and second is the name.
	 */
	public ArrayList<SerializablePair<String, String>> parentsList;

	public String getParentCategoryName() {
		String name = null;
		if (this.parentsList != null && this.parentsList.size() > 0) {
			// For [(1,Cars),(7,Sedans)] the name is Sedans; getParentCategoryId returns 7 from the
			// same pair.
			SerializablePair<String, String> lastParent = this.parentsList.get(this.parentsList.size() - 1);
			name = lastParent.second;
		}
		return name;
	}

	public void clearParentCategories() {
		this.parentsList = null;
	}

	public String getParentCategoryId() {
		String id = null;
		if (this.parentsList != null && this.parentsList.size() > 0) {
			SerializablePair<String, String> lastParent = this.parentsList.get(this.parentsList.size() - 1);
			id = lastParent.first;
		}
		return id;
	}

}
