/*
 * Serializable holder for one label string, which stays null until setLabel is called.
 */
package com.velradex.wild.animal.photoframes.exitpage_new;

import java.io.Serializable;

public class ExitAdLabel implements Serializable{

    String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
