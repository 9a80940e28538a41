/*
 * Groups the city, district, region and distance fields of a location, set once through the
 * constructor and read through getters.
 */
package pl.velvolin.data.fields;

import java.io.Serializable;

public class LocationParameters implements Serializable {
	protected ParameterField cityField;
	protected ParameterField districtField;
	protected ParameterField regionField;
	protected ParameterField distanceField;

	public LocationParameters(ParameterField city, ParameterField district, ParameterField region, ParameterField distance) {
		this.cityField = city;
		this.districtField = district;
		this.regionField = region;
		this.distanceField = distance;
	}

	public ParameterField getDistanceField() {
		return distanceField;
	}

	public ParameterField getCityField() {
		return cityField;
	}

	public ParameterField getDistrictField() {
		return districtField;
	}

	public ParameterField getRegionField() {
		return regionField;
	}

	/**
	 * True only when all four fields are non-null; their values are not inspected.
	 */
	public boolean isValid() {
		return cityField != null && districtField != null && regionField != null && distanceField != null;
	}


}
