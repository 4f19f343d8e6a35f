/*
 * Holds billing contact details (first and last name, country, state, city, address, zip, phone
 * and email) as PayDatilsParser reads them, one element per field.
 */
package com.drarilin.lib.entity;

public class PayDatils {
    private String firstName;
    private String lastName;
    private String country;
    private String state;
    private String city;
    private String address;
    private String zip;
    private String phone;
    private String email;

    public String getFirstName() {
        return firstName;
    }

    /**
     * Each field stays null when its tag is absent from the reply, and also when the tag is
     * present but empty.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * lastName and phone have setters but no getters here, so they can be stored from a reply but
     * not read back through this class.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
