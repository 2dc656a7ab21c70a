/*
 * Empty module for the contact chooser that only fills the Module role.
 */
package com.sysator.cicada.tools.customer.contacts.list

class ChoiceContactsModule: ChoiceContactsContract.Module {
}
