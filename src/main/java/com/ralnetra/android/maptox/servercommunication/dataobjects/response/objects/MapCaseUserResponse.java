/*
 * Holds a user record parsed from JSON. Each private field is bound to a snake_case key by
 * SerializedName and read back through a camel-case getter. Only getters exist, so values come
 * solely from deserialization. Every field except id is kept as a raw string, including the dates,
 * with no parsing or validation.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;

public class MapCaseUserResponse extends ServerResponse {

	/**
	 * An int, so a missing or null id key leaves it at 0 rather than null.
	 */
	@SerializedName("id")
	private int id;

	@SerializedName("auth_provider")
	private String auth_provider;

	@SerializedName("birthdate")
	private String birthdate;

	/**
	 * The created_at and updated_at strings are returned unparsed by getCreateAt and getUpdateAt.
	 * Callers must parse the date format themselves.
	 */
	@SerializedName("created_at")
	private String created_at;

	@SerializedName("email")
	private String email;

	@SerializedName("gender")
	private String gender;

	@SerializedName("name")
	private String name;

	@SerializedName("rider_type")
	private String rider_type;

	@SerializedName("surname")
	private String surname;

	@SerializedName("updated_at")
	private String updated_at;

	@SerializedName("country")
	private String country;

	public MapCaseUserResponse() {

	}

	/**
	 * @return the id
	 */
	public int getId() {

		return id;
	}

	/**
	 * @return the authProvider
	 */
	public String getAuthProvider() {
		return auth_provider;
	}

	/**
	 * @return the birthdate
	 */
	public String getBirthdate() {
		return birthdate;
	}

	/**
	 * @return the created_at
	 */
	public String getCreateAt() {
		return created_at;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * @return the name
	 */

	public String getName() {
		return name;
	}

	/**
	 * @return the rider_type
	 */
	public String getRiderType() {
		return rider_type;
	}
	/**
	 * @return the surname
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * @return the updated_at
	 */
	public String getUpdateAt() {
		return updated_at;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

}
