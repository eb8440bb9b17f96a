package com.calbenor.ble.mgsmart.entity.app;

/**
 * A device type of the server's list, read as product attributes.
 */
public class TypeBean extends ProductAttrBean {
}
