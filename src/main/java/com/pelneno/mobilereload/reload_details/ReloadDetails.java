package com.pelneno.mobilereload.reload_details;

/**
 * One reload value of a provider: the amount and the colour ("#RRGGBB") its row is drawn in.
 */
public class ReloadDetails {

    private String amount = "";
    private String hexColor = "";
    private boolean selected = false;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getHexColor() {
        return hexColor;
    }

    public void setHexColor(String hexColor) {
        this.hexColor = hexColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
