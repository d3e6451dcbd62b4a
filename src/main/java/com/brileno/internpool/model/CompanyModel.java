package com.brileno.internpool.model;

/** The company model CompanyInfoActivity creates; the screens call nothing on it. */
public class CompanyModel {
	public CompanyModel() {
	}
}
