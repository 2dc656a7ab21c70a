/*
 * Carries a contact listing: ContactBean lists grouped under string keys, an untyped label list
 * and a list of ContactTabBean tab summaries.
 */
package com.sysator.cicada.bean;

import java.util.List;
import java.util.Map;

public class ContactResponse {

    /**
     * Label : []
     * Tab : [{"Name":"全部联系人","UserCount":16,"UserGroup":0}]
     */

    private Map<String, List<ContactBean>> contacts;
    /**
     * Elements stay typed as Object, so any caller reading labels must cast each one itself.
     */
    private List<Object> label;
    private List<ContactTabBean> tab;

    public Map<String, List<ContactBean>> getContacts() {
        return contacts;
    }

    public void setContacts(Map<String, List<ContactBean>> contacts) {
        this.contacts = contacts;
    }

    public List<Object> getLabel() {
        return label;
    }

    public void setLabel(List<Object> label) {
        this.label = label;
    }

    public List<ContactTabBean> getTab() {
        return tab;
    }

    public void setTab(List<ContactTabBean> tab) {
        this.tab = tab;
    }

}
