/*
 * A plain holder for one fee: its id, description and amount. All three are text that starts as
 * "", so the amount must be parsed before any arithmetic.
 */
package com.pelneno.mobilereload.deposit;

/**
 * One fee row of the deposit screen.
 */
public class PaymentMethod {

    private String fee_id = "";
    private String description = "";
    private String amount = "";

    public String getFee_id() {
        return fee_id;
    }

    public void setFee_id(String fee_id) {
        this.fee_id = fee_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
