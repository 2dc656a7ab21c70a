/*
 * Fills the screen's module role, adding nothing beyond the contract.
 */
package com.sysator.cicada.lawcase.create.project.customfields

class CustomFieldsModul: CustomFieldsContract.Module
