/*
 * Holds one cached lookup result: an address string, which DnsResolverCache may build from several
 * addresses joined with "---", plus the valid and expired flags that resolve checks before
 * returning it.
 */
package com.priraro.ssp.dns;

import java.io.Serializable;

public class CachedAddress implements Serializable {

    private String address;
    private boolean valid;
    private boolean expired;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getAddress() {
        return address;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
