/*
 * Gathers one withdrawal's bank, account, recipient, amounts and reference as plain strings, with
 * nothing computed between them. total is not derived from amount and fee here, so whoever sets
 * them has to keep the three consistent. Every field starts as "", so a partly filled withdrawal
 * gives empty text rather than null for the fields never set.
 */
package com.pelneno.mobilereload.withdrawal;

/**
 * A withdrawal being made, stored with Paper under "withdrawalModel" for the PIN and receipt
 * screens.
 */
public class Withdrawal {

    private String bank_name = "";
    /**
     * Has the same names as BankModel's bank_name and bank_code, so both values can come straight
     * from the chosen bank.
     */
    private String bank_code = "";
    private String account_number = "";
    private String recipient_name = "";
    private String amount = "";
    private String fee = "";
    private String total = "";
    private String reference = "";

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

    public String getRecipient_name() {
        return recipient_name;
    }

    public void setRecipient_name(String recipient_name) {
        this.recipient_name = recipient_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
