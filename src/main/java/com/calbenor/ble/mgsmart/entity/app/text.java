/*
 * Enum with a single constant, ligt, whose constructor takes a type string.
 */
package com.calbenor.ble.mgsmart.entity.app;

public enum text {

    ligt("灯光");


    text(String type) {

    }
}
