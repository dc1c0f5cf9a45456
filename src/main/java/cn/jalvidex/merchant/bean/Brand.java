/*
 * Data holder for a named brand, whose types list nests further Brand entries of the same shape.
 */
package cn.jalvidex.merchant.bean;

import java.util.List;

public class Brand {
	private String name;
	private List<Brand> types;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Brand> getTypes() {
		return types;
	}

	public void setTypes(List<Brand> types) {
		this.types = types;
	}

}
