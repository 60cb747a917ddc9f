/*
 * Pairs a display name with an int value and a selection flag; the flag starts false and changes
 * only through setSelected.
 */
package com.velradex.wild.animal.photoframes.data;

public class FrameOption {

    private String name;
    private int value;
    private boolean selected;

    public FrameOption(String name,int value){
        this.name = name;
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
