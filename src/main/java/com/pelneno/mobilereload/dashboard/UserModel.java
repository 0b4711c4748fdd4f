/*
 * Holds the signed-in user's profile as 17 String fields, each with one getter and one setter, and
 * no other logic. Paper saves and restores the whole object under "user_model".
 * ChangePhoneAndEmailActivity shows phone_no and email, replaces them after a confirmed change and
 * writes the object back. That screen and DailyTransactionReportActivity both send user_id with
 * their requests.
 */
package com.pelneno.mobilereload.dashboard;

/**
 * The signed-in user, stored with Paper under "user_model" at sign-in or sign-up. Every field
 * starts as "", so a value the server did not send reads as empty.
 */
public class UserModel {

    /**
     * Posted as "user_id" by the change screen and the daily-report screen; a stored model without
     * an id sends "".
     */
    private String user_id = "";
    private String username = "";
    private String fullname = "";
    /**
     * email and phone_no are the two fields that ChangePhoneAndEmailActivity overwrites, with
     * trimmed and validated text, before saving the model again.
     */
    private String email = "";
    private String phone_no = "";
    private String user_type = "";
    private String nric = "";
    /**
     * The link and contact fields are plain text, with no format check here.
     */
    private String about_link = "";
    private String policy_link = "";
    private String term_link = "";
    private String contact_us = "";
    private String email_us = "";
    private String faq_link = "";
    /**
     * The bank fields are also kept as text, so an account number keeps any leading zeros.
     */
    private String bank_name = "";
    private String bank_code = "";
    private String account_number = "";
    private String name_of_account_holder = "";

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        // Setters store whatever they are given, null included, so passing null replaces the ""
        // default and later readers get null instead of an empty string.
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getNric() {
        return nric;
    }

    public void setNric(String nric) {
        this.nric = nric;
    }

    public String getAbout_link() {
        return about_link;
    }

    public void setAbout_link(String about_link) {
        this.about_link = about_link;
    }

    public String getPolicy_link() {
        return policy_link;
    }

    public void setPolicy_link(String policy_link) {
        this.policy_link = policy_link;
    }

    public String getTerm_link() {
        return term_link;
    }

    public void setTerm_link(String term_link) {
        this.term_link = term_link;
    }

    public String getContact_us() {
        return contact_us;
    }

    public void setContact_us(String contact_us) {
        this.contact_us = contact_us;
    }

    public String getEmail_us() {
        return email_us;
    }

    public void setEmail_us(String email_us) {
        this.email_us = email_us;
    }

    public String getFaq_link() {
        return faq_link;
    }

    public void setFaq_link(String faq_link) {
        this.faq_link = faq_link;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public String getName_of_account_holder() {
        return name_of_account_holder;
    }

    public void setName_of_account_holder(String name_of_account_holder) {
        this.name_of_account_holder = name_of_account_holder;
    }
}
