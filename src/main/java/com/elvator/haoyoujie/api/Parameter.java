/*
 * Holds one name/value pair, used for query parameters and, in file lists, as a form part name
 * paired with a local file path. Equality and ordering both compare the name first and then the
 * value.
 */
package com.elvator.haoyoujie.api;

import java.io.Serializable;

public class Parameter implements Serializable, Comparable {

    private static final long serialVersionUID = 5164951358145483848L;
    String mName;
    String mValue;

    public Parameter(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public boolean equals(Object arg0) {
        boolean result;
        if (arg0 == null) {
            result = false;
        } else {
            if (this == arg0) {
                result = true;
            } else {
                if (arg0 instanceof Parameter) {
                    Parameter target = (Parameter) arg0;
                    // Both fields must be non-null here, because equals is called on them
                    // directly.
                    result = mName.equals(target.mName)
                            && mValue.equals(target.mValue);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Sorts by name and uses the value only to break ties, so (a,2) comes before (b,1) and (a,1)
     * before (a,2). An argument that is not a Parameter fails the cast.
     */
    public int compareTo(Object arg0) {
        int result = 0;
        Parameter target = (Parameter) arg0;
        result = mName.compareTo(target.mName);
        if (result == 0) {
            result = mValue.compareTo(target.mValue);
        }
        return result;
    }
}
