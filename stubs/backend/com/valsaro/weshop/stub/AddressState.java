/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The addresses area's state: each seller's addresses.
 */
package com.valsaro.weshop.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Kept per Backend (AddressApi.state(backend)). Public, so tests can give a seller addresses
 * (addAddress) and read what the app saved (addressesOf). Region ids are those of the app's region
 * table (res/raw/beibeidb.sql), e.g. 330000 浙江省, 330100 杭州市, 330106 西湖区.
 */
public class AddressState {

    /** One address of a user. The phone arrives as "tel" and goes out as "mobile". */
    public static class AddressRec {
        public final int aid;
        public volatile String name;
        public volatile String mobile;
        public volatile int province;
        public volatile int city;
        public volatile int area;
        public volatile String address;
        public volatile String zip = "";
        public volatile int isDefault;

        AddressRec(int aid) {
            this.aid = aid;
        }
    }

    final Map<Integer, List<AddressRec>> byUser = new ConcurrentHashMap<>();
    private final AtomicInteger nextAid = new AtomicInteger(3001);

    /** The user's addresses, in the order they were added (a copy). */
    public synchronized List<AddressRec> addressesOf(Account user) {
        return new ArrayList<>(list(user.uid));
    }

    /** Adds an address for the user; the first one, or one marked default, becomes the default. */
    public synchronized AddressRec addAddress(Account user, String name, String mobile, int province,
            int city, int area, String address, String zip, boolean isDefault) {
        AddressRec a = new AddressRec(nextAid.getAndIncrement());
        a.name = name;
        a.mobile = mobile;
        a.province = province;
        a.city = city;
        a.area = area;
        a.address = address;
        a.zip = zip == null ? "" : zip;
        List<AddressRec> list = list(user.uid);
        list.add(a);
        if (isDefault || list.size() == 1) {
            makeDefault(user.uid, a);
        }
        return a;
    }

    synchronized AddressRec find(int uid, int aid) {
        for (AddressRec a : list(uid)) {
            if (a.aid == aid) {
                return a;
            }
        }
        return null;
    }

    synchronized void makeDefault(int uid, AddressRec def) {
        for (AddressRec a : list(uid)) {
            a.isDefault = a == def ? 1 : 0;
        }
    }

    /** Removes the address; when it was the default, the oldest one left becomes the default. */
    synchronized boolean remove(int uid, int aid) {
        List<AddressRec> list = list(uid);
        AddressRec a = find(uid, aid);
        if (a == null) {
            return false;
        }
        list.remove(a);
        if (a.isDefault == 1 && !list.isEmpty()) {
            makeDefault(uid, list.get(0));
        }
        return true;
    }

    List<AddressRec> list(int uid) {
        return byUser.computeIfAbsent(uid, k -> new ArrayList<>());
    }
}
