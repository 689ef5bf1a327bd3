package com.syvitro.playxone.object;

/**
 * The warranty answer: {status, message, data:{deviceId, activeDay, endCSC, phone, email}}.
 */
public class WarrantyObject extends ResultObject {
    private String activatedDate;
    private String expiredDate;
    private String activePhone;
    private String email;

    /**
     * Only the status is set here; dates, phone and email stay null until their setters are
     * called.
     */
    public WarrantyObject(String status) {
        super(status);
    }

    public void setActivatedDate(String activatedDate) {
        this.activatedDate = activatedDate;
    }

    /**
     * Null until setExpiredDate is called.
     */
    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getActivePhone() {
        return activePhone;
    }

    public void setActivePhone(String activePhone) {
        this.activePhone = activePhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * This answer carries no boolean data, so only the status counts: "OK" in any letter case.
     */
    @Override
    public boolean isResultOk() {
        return "OK".equalsIgnoreCase(getStatus());
    }
}
