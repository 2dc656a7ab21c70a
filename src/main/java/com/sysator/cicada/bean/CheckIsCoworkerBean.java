package com.sysator.cicada.bean;

/**
 * Whether the current user works on the project (is_co_work).
 */
public class CheckIsCoworkerBean {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private boolean is_co_work;

        public boolean isIs_co_work() {
            return is_co_work;
        }
    }
}
