/*
 * Defines a generic contract for adding, removing, counting and listing checked items, plus a
 * holder through which a component receives that contract.
 */
package com.sysator.cicada.lawcase.file.upload.local;

import java.util.Collection;

public interface ChoiceInterface<T> {

    boolean addCheckedFile(T bean);

    boolean removeCheckedFile(T bean);

    int getCheckedCount();

    Collection<T> getCheckedFiles();

    interface ChoiceInterfaceHolder<T> {

        void setChoiceInterface(ChoiceInterface<T> choiceInterface);
    }

}
