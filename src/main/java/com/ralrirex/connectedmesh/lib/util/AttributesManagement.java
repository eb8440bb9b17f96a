package com.ralrirex.connectedmesh.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

/**
 * What each product (app id, company id, product id) can do: its appearance and the function ids
 * of every unit, learned from composition data and kept across runs. Once the device list is
 * complete, start() asks one device of every product not yet known for its composition data.
 */
public class AttributesManagement {
    private static final String TAG = "AttributesManagement";
    private static final String KEY = "products";
    private static final AttributesManagement instance = new AttributesManagement();

    public static class ProductAttributes {
        public int appId;
        public int companyId;
        public int productId;
        public int appearance;
        public List<List<Integer>> unitFunctions = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private SharedPreferences preferences;
    private List<ProductAttributes> products = new ArrayList<>();

    public static AttributesManagement getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        preferences = context.getSharedPreferences("pl_attributes", Context.MODE_PRIVATE);
        List<ProductAttributes> saved = gson.fromJson(preferences.getString(KEY, ""),
                new TypeToken<List<ProductAttributes>>() { }.getType());
        products = saved != null ? saved : new ArrayList<ProductAttributes>();
    }

    private ProductAttributes find(int appId, int companyId, int productId) {
        for (ProductAttributes p : products) {
            if (p.appId == appId && p.companyId == companyId && p.productId == productId) {
                return p;
            }
        }
        return null;
    }

    /** Requests composition data from the first listed device of each unknown product. */
    public synchronized void start() {
        List<String> asked = new ArrayList<>();
        for (DeviceBean device : new ArrayList<>(MeshService.getInstance().API_get_list())) {
            String key = (device.appId & 0xffff) + "/" + (device.companyId & 0xffff) + "/" + (device.productId & 0xffff);
            if (asked.contains(key) || find(device.appId & 0xffff, device.companyId & 0xffff, device.productId & 0xffff) != null) {
                continue;
            }
            asked.add(key);
            PlLog.d(TAG, "compos get " + key + " from " + device.btAddrStr);
            MeshService.getInstance().composGet(device.getvAddr(), 0);
        }
    }

    /** Stores the appearance and unit functions that a composition data status filled into device. */
    public synchronized void add(DeviceBean device) {
        int appId = device.appId & 0xffff;
        int companyId = device.companyId & 0xffff;
        int productId = device.productId & 0xffff;
        ProductAttributes p = find(appId, companyId, productId);
        if (p == null) {
            p = new ProductAttributes();
            p.appId = appId;
            p.companyId = companyId;
            p.productId = productId;
            products.add(p);
        }
        p.appearance = device.appearance;
        p.unitFunctions.clear();
        for (DeviceBean.UnitInfo unit : device.unitInfoList) {
            p.unitFunctions.add(new ArrayList<>(unit.functionList));
        }
        if (preferences != null) {
            preferences.edit().putString(KEY, gson.toJson(products)).apply();
        }
    }

    public synchronized boolean isFuncSupport(int appId, short companyId, short productId, int unitIndex, int functionId) {
        ProductAttributes p = find(appId & 0xffff, companyId & 0xffff, productId & 0xffff);
        return p != null && unitIndex >= 0 && unitIndex < p.unitFunctions.size()
                && p.unitFunctions.get(unitIndex).contains(functionId);
    }

    /** The appearance known for a company and product id, whatever the app id; 0 when unknown. */
    public synchronized int getApperance(short companyId, short productId) {
        for (ProductAttributes p : products) {
            if (p.companyId == (companyId & 0xffff) && p.productId == (productId & 0xffff)) {
                return p.appearance;
            }
        }
        return 0;
    }
}
