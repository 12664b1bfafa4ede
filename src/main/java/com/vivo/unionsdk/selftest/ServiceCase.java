package com.vivo.unionsdk.selftest;

/**
 * A content provider case: its class name and the authority it is declared with.
 */
public class ServiceCase extends SelfTestCase {

    private String authority;

    public ServiceCase(String name, String authority) {
        super(name);
        this.authority = authority;
    }

    public String getAuthority() {
        return authority;
    }

    @Override
    public String toString() {
        return "ServiceCase{name = " + getName() + ", authority = " + authority + "}";
    }
}
