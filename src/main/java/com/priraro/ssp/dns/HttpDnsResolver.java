/*
 * Supplies OkHttp with addresses from DnsResolverCache, splitting its "---"-joined string into one
 * InetAddress each, and falls back to the system resolver when the cache has nothing or any step
 * throws.
 */
package com.priraro.ssp.dns;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class HttpDnsResolver implements Dns {

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        if (host == null) {
            throw new UnknownHostException("host == null");
        }
        try {
            // On a miss resolve returns null while its background lookup runs, so the first call
            // for a host is answered by Dns.SYSTEM.
            String address = DnsResolverCache.getInstance().resolve(host);
            if (!TextUtils.isEmpty(address)) {
                List<InetAddress> inetAddressList = new ArrayList<>();
                String[] addressArr = address.split("---");
                for (int i = 0; i < addressArr.length; i++) {
                    inetAddressList.add(InetAddress.getByName(addressArr[i]));
                }
                inetAddressList.toString();
                return inetAddressList;
            }
        } catch (Exception e) {
        }
        return Dns.SYSTEM.lookup(host);
    }

}
