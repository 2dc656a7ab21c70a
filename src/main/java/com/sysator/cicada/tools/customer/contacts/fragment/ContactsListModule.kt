/*
 * Empty module that the fragment's createPresenter hands to ContactsListPresenter.
 */
package com.sysator.cicada.tools.customer.contacts.fragment

class ContactsListModule : ContactsListContract.Module
