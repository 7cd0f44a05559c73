package com.drarador.selfinspect.dataobjects;

// Describes a selectable option
public interface OptionInterface {
    /**
     * Both implementations return the description from toString.
     */
    String getIdentifier();
    String getDescription();
}
