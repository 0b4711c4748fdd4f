package com.pelneno.mobilereload.transaction_history;

/**
 * One earlier month of the spinner: the name and year shown, and the month and year numbers sent
 * back to the server.
 */
public class MonthsModel {

    private String month_name = "";
    private String year = "";
    private String month_number = "";
    private String year_number = "";

    public String getMonth_name() {
        return month_name;
    }

    public void setMonth_name(String month_name) {
        this.month_name = month_name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth_number() {
        return month_number;
    }

    public void setMonth_number(String month_number) {
        this.month_number = month_number;
    }

    public String getYear_number() {
        return year_number;
    }

    public void setYear_number(String year_number) {
        this.year_number = year_number;
    }
}
