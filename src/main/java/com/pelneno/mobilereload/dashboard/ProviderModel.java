/*
 * Plain holder for one provider row: a service id, a display name, an image source, a telco id and
 * a detail string. Every field starts as an empty string rather than null, so each getter returns
 * "" until its setter runs. A setter stores whatever it is given, null included.
 */
package com.pelneno.mobilereload.dashboard;

public class ProviderModel
{
    private String service_id="";
    private String providerName = "";
    private String img = "";
    private String telcoId = "";
    private String provideDtl = "";

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTelcoId() {
        return telcoId;
    }

    public void setTelcoId(String telcoId) {
        this.telcoId = telcoId;
    }

    public String getProvideDtl() {
        return provideDtl;
    }

    public void setProvideDtl(String provideDtl) {
        this.provideDtl = provideDtl;
    }

}
