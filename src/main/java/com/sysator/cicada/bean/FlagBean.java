/*
 * Wraps one Boolean flag; isFlag returns null until it is set.
 */
package com.sysator.cicada.bean;

public class FlagBean {

    private Boolean flag;

    public Boolean isFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }
}
