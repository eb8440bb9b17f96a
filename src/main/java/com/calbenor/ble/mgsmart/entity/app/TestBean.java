/*
 * Holds a single name string, set through the constructor or setter and read back unchanged.
 */
package com.calbenor.ble.mgsmart.entity.app;

public class TestBean {

    private String testName;

    public TestBean(String name) {
        this.testName = name;
    }

    public TestBean() {
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }
}
