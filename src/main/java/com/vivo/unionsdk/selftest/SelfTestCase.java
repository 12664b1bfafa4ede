package com.vivo.unionsdk.selftest;

/**
 * One manifest component to look for, named by its class name.
 */
public class SelfTestCase {

    private String name;

    public SelfTestCase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
