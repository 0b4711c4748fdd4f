package com.pelneno.mobilereload.notifications;

/**
 * One notification: its text and its date as the server sends it.
 */
public class NotificationsModel {

    private String notification_text = "";
    private String date = "";

    public String getNotification_text() {
        return notification_text;
    }

    public void setNotification_text(String notification_text) {
        this.notification_text = notification_text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
