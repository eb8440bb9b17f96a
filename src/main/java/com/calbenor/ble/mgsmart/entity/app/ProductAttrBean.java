/*
 * Describes a product model's capabilities parsed from JSON: device type, ids, numeric function
 * codes and an attributes block with unit count and curtain type. Most answers are derived rather
 * than stored: the capability checks look up codes in functions, while default name, default
 * groups, curtain direction and loop splitting branch on the device type and on the unit count,
 * which counts as 0 when attributes is absent.
 */
package com.calbenor.ble.mgsmart.entity.app;

import com.google.gson.annotations.JsonAdapter;
import com.calbenor.ble.mgsmart.entity.converter.DeviceTypeConverter;

import java.util.ArrayList;
import java.util.List;

public class ProductAttrBean {

    /**
     * {
     * "appId": 1,
     * "productId": 1,
     * "companyId": 2,
     * "attributes": {
     * "switches":6,
     * "units":6,
     * "backgroundBrightness":true,
     * "lowPower":true,
     * "timeSet":true
     * }
     * }
     */

    @JsonAdapter(DeviceTypeConverter.class)
    private DeviceType deviceType = DeviceType.unable;
    private int appId;
    private int productId;
    private int companyId;

    /**
     * Defaults to an empty list, so the three capability checks below return false when no
     * function codes are given.
     */
    private List<Integer> functions = new ArrayList<>();
    private Attributes attributes;

    // 窗帘开合方向
    private CurtainOpenDir openDirection = CurtainOpenDir.hor;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getDeviceTypeStr() {
        return deviceType.toString();
    }

    public int getAppId() {
        return appId;
    }

    public int getProductId() {
        return productId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public boolean isCanHSI() {
        return functions.contains(5);
    }

    public boolean isCanTemp() {
        return functions.contains(4);
    }

    public boolean isCanLevel() {
        return functions.contains(3);
    }

    public String getDefName() {
        // Lights with exactly 6 or 3 units get one label and other lights another; curtains and
        // panels get fixed labels, and every other type gets an empty string.
        switch (getDeviceType()) {
            case light -> {
                return getUnitSize() == 6 || getUnitSize() == 3 ? "橱柜灯" : "灯光设备";
            }
            case curtain -> {
                return "窗帘设备";
            }
            case panel -> {
                return "面板设备";
            }
            default -> {
                return "";
            }
        }
    }

    /**
     * Falls back to 0 when attributes is null, which makes every units > 1 check in this class
     * false.
     */
    public int getUnitSize() {
        return attributes == null ? 0 : attributes.units;
    }

    /**
     * Each call returns a new mutable list: light gives [0, 255], curtain gives [0, 254], a panel
     * with more than one unit gives [0, 255], a single-unit panel gives [0], and other types an
     * empty list.
     */
    public List<Integer> getDefGroup() {
        switch (getDeviceType()) {
            case light -> {
                return new ArrayList<>() {{
                    add(0);
                    add(255);
                }};
            }
            case curtain -> {
                return new ArrayList<>() {{
                    add(0);
                    add(254);
                }};
            }
            case panel -> {
                if (getUnitSize() > 1) {
                    return new ArrayList<>() {{
                        add(0);
                        add(255);
                    }};
                } else {
                    return new ArrayList<>() {{
                        add(0);
                    }};
                }
            }
            default -> {
                return new ArrayList<>();
            }
        }
    }

    /**
     * 默认窗帘为横向
     *
     * @return 返回窗帘开合方向
     */
    public CurtainOpenDir getOpenDirection() {
        // Derived from attributes.curtainType: "rollerShutter" gives ver, while any other value, a
        // missing type or missing attributes give hor.
        return attributes != null && "rollerShutter".equals(attributes.curtainType) ? CurtainOpenDir.ver : CurtainOpenDir.hor;
    }




    public boolean isLightDev() {
        // True for lights and for panels with more than one unit; e.g. a panel with units 1 gives
        // false, with units 3 gives true.
        return deviceType == DeviceType.light || (deviceType == DeviceType.panel && getUnitSize() > 1);
    }

    /**
     * 判断是否可以分回路
     *
     * @return 返回是否可以分回路
     */
    public boolean canSplitLoop() {
        return deviceType == DeviceType.panel && getUnitSize() > 1;
    }

    public class Attributes {

        /**
         * "attributes": {
         * "switches":6,
         * "units":6,
         * "curtainType":"rollerShutter",
         * "backgroundBrightness":true,
         * "lowPower":true,
         * "timeSet":true
         * }
         */
        int switches;
        int units;
        String curtainType;
        boolean backgroundBrightness;
        boolean lowPower;
        boolean timeSet;
    }
}
