package com.syvitro.playxone.object;

/**
 * Answer of the device endpoints: {status, data:boolean}. The subclasses add their own payload.
 */
public class ResultObject {
    private String status;
    private String message;
    /**
     * Stays false when the answer has none, so isResultOk fails even on an OK status.
     */
    private boolean data;

    public ResultObject(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

    /**
     * True when the status is "OK" (any letter case) and data is true.
     */
    public boolean isResultOk() {
        // The constant comes first, so a null status gives false instead of throwing.
        return "OK".equalsIgnoreCase(status) && data;
    }
}
