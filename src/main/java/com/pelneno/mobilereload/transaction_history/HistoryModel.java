/*
 * Carries one transaction-history entry as plain strings, with no parsing or checks. Amounts,
 * totals, fees and balances stay as the text they were set to, so any arithmetic on them is up to
 * the caller. Every string field starts as "", so an entry that was never filled reads as empty
 * text rather than null. Only the expanded flag starts true.
 */
package com.pelneno.mobilereload.transaction_history;

/**
 * One history entry. The monthly screen puts the server's type in name; the full history screen
 * puts it in type. expanded mirrors the card's state in TransactionHistoryAdapter.
 */
public class HistoryModel {

    /**
     * HistoryRecyclerAdapter shows this value in the row's tv_name view. That adapter never reads
     * type, so an entry that only has type set shows an empty name there.
     */
    private String name = "";
    private String type = "";
    /**
     * HistoryRecyclerAdapter calls isEmpty() on this value to choose between the placeholder and a
     * Picasso load, so setting it to null makes that bind throw a NullPointerException.
     */
    private String img = "";
    private String providerName = "";
    private String reload_hp_no = "";
    private String status = "";
    private String transaction_id = "";
    /**
     * Kept without a currency. HistoryRecyclerAdapter adds "RM " when it shows the value, so
     * "10.00" appears as "RM 10.00".
     */
    private String amount = "";
    private String historyDate = "";
    private String total = "";
    private String payment_total = "";
    private String adminFee = "";
    private String beginningBal = "";
    private String endingBal = "";
    private String payment_type = "";
    private String agentCommission = "";
    private String commission = "";
    /**
     * Starts true, so a new entry counts as expanded until setExpanded(false) is called.
     */
    private boolean expanded = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getReload_hp_no() {
        return reload_hp_no;
    }

    public void setReload_hp_no(String reload_hp_no) {
        this.reload_hp_no = reload_hp_no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(String historyDate) {
        this.historyDate = historyDate;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPayment_total() {
        return payment_total;
    }

    public void setPayment_total(String payment_total) {
        this.payment_total = payment_total;
    }

    public String getAdminFee() {
        return adminFee;
    }

    public void setAdminFee(String adminFee) {
        this.adminFee = adminFee;
    }

    public String getBeginningBal() {
        return beginningBal;
    }

    public void setBeginningBal(String beginningBal) {
        this.beginningBal = beginningBal;
    }

    public String getEndingBal() {
        return endingBal;
    }

    public void setEndingBal(String endingBal) {
        this.endingBal = endingBal;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getAgentCommission() {
        return agentCommission;
    }

    public void setAgentCommission(String agentCommission) {
        this.agentCommission = agentCommission;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Only stores the flag and touches no view, so a row already on screen changes only when it is
     * bound again.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
